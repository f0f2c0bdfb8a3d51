/*
 * Registers /dayofblacksun through the shared WorldEventCommand builder, wiring start, stop and
 * status to DayOfBlackSunManager.
 */
package dev.jayden.elementalssubbending.command;

import dev.jayden.elementalssubbending.comet.DayOfBlackSunManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/** /dayofblacksun start | stop | status. */
public final class DayOfBlackSunCommand {
    private DayOfBlackSunCommand() {
    }

    public static void register() {
        // Each time commands are registered, start and stop get their success lines here; a
        // refused start or stop replies with the status text.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                WorldEventCommand.build("dayofblacksun",
                        DayOfBlackSunManager::forceStart, "The Day of Black Sun has been called.",
                        DayOfBlackSunManager::forceStop, "The Day of Black Sun has been ended.",
                        DayOfBlackSunManager::status)));
    }
}
