/*
 * Registers /sozinscomet through the shared WorldEventCommand builder, wiring start, stop and
 * status to SozinsCometManager.
 */
package dev.jayden.elementalssubbending.command;

import dev.jayden.elementalssubbending.comet.SozinsCometManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** /sozinscomet start | stop | status. */
public final class SozinsCometCommand {
    private SozinsCometCommand() {
    }

    public static void register() {
        // A refused start or stop replies with the status text from SozinsCometManager.status.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                WorldEventCommand.build("sozinscomet",
                        SozinsCometManager::forceStart, "Sozin's Comet has been summoned.",
                        SozinsCometManager::forceStop, "Sozin's Comet has been sent away.",
                        SozinsCometManager::status)));
    }
}
