/*
 * Registers /energybending with accept, decline and request subcommands, each handing the calling
 * player to EnergyBendingManager.
 */
package dev.jayden.elementalssubbending.command;

import dev.jayden.elementalssubbending.avatar.EnergyBendingManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;

/** /energybending accept | decline | request: the lion turtle's lesson. */
public final class EnergyBendingCommand {
    private EnergyBendingCommand() {
    }

    public static void register() {
        // getPlayerOrException fails the command when the source is not a player, as from the
        // console; otherwise the manager's int return is the command result. No permission level
        // is required.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("energybending")
                        .then(Commands.literal("accept").executes(context ->
                                EnergyBendingManager.acceptLionTurtleOffer(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("decline").executes(context ->
                                EnergyBendingManager.declineLionTurtleOffer(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("request").executes(context ->
                                EnergyBendingManager.requestNearestLionTurtleTeaching(context.getSource().getPlayerOrException())))));
    }
}
