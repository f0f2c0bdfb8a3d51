/*
 * Registers /subbending for operators: granting a sub-bending element, managing the Avatar cycle
 * and reloading settings. grant matches the element name to a fixed list, adds it to the player's
 * bender, rebinds the defaults, syncs and marks saved data dirty. The avatar subcommands read and
 * change the server-wide AvatarCycleState: set assigns a player, and clear, break and repair go
 * through one shared helper. info prints the current Avatar, the cycle index, whether the cycle is
 * broken and the recorded lives.
 */
package dev.jayden.elementalssubbending.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.jayden.elementalssubbending.avatar.AvatarCycleEvents;
import dev.jayden.elementalssubbending.avatar.AvatarCycleState;
import dev.jayden.elementalssubbending.comet.SozinsCometManager;
import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.StateDataSaverAndLoader;
import dev.saperate.elementals.elements.Element;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** /subbending grant | avatar | reload. */
public final class SubbendingCommand {
    /**
     * The names grant accepts, matched without regard to case; the failure message lists them in
     * this order.
     */
    private static final List<String> GRANTABLE = List.of("Combustion", "Lava", "Plant", "Avatar", "Energy");

    private SubbendingCommand() {
    }

    public static void register() {
        // grant, every avatar subcommand including info, and reload all need permission level 2.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("subbending")
                        .then(Commands.literal("grant").requires(source -> source.hasPermission(2))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("element", StringArgumentType.word())
                                                .executes(SubbendingCommand::grant))))
                        .then(Commands.literal("avatar").requires(source -> source.hasPermission(2))
                                .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player())
                                        .executes(SubbendingCommand::setAvatar)))
                                .then(Commands.literal("clear").executes(context -> changeCycle(context,
                                        AvatarCycleState::clearCurrentAvatar, "The Avatar has been cleared.")))
                                .then(Commands.literal("break").executes(context -> changeCycle(context,
                                        AvatarCycleState::breakCycle, "The Avatar Cycle has been broken.")))
                                .then(Commands.literal("repair").executes(context -> changeCycle(context,
                                        AvatarCycleState::repairCycle, "The Avatar Cycle has been repaired.")))
                                .then(Commands.literal("info").executes(SubbendingCommand::info)))
                        .then(Commands.literal("reload").requires(source -> source.hasPermission(2)).executes(context -> {
                            // Only the Avatar gameplay settings are reloaded here; the comet state
                            // is then synced to the server.
                            AvatarGameplayConfig.reload();
                            SozinsCometManager.syncServer(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Component.literal("Elementals Subbending settings reloaded."), true);
                            return 1;
                        }))));
    }

    private static int grant(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String name = StringArgumentType.getString(context, "element");
        // The typed name is matched to a list entry ignoring case, and the list's spelling is what
        // is looked up, so "lava" resolves through "Lava"; if the lookup returns null, map gives
        // an empty result and element ends up null.
        Element element = GRANTABLE.stream().filter(name::equalsIgnoreCase).findFirst().map(Element::getElement).orElse(null);
        if (element == null) {
            context.getSource().sendFailure(Component.literal("Unknown sub-bending element: " + name + ". Use one of " + String.join(", ", GRANTABLE) + "."));
            return 0;
        }
        Bender bender = Bender.getBender(player);
        // Add the element, rebind the default abilities, sync to the client, then mark saved data
        // dirty so the change is written.
        bender.addElement(element, true);
        bender.bindDefaultAbilities();
        bender.syncElements();
        StateDataSaverAndLoader.getServerState(player.getServer()).setDirty();
        context.getSource().sendSuccess(() -> Component.literal("Granted " + element.getName() + " to " + player.getGameProfile().getName() + "."), true);
        return 1;
    }

    private static int setAvatar(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        AvatarCycleState state = AvatarCycleState.get(context.getSource().getServer());
        UUID current = state.getCurrentAvatar().orElse(null);
        // Refused only when another player is the Avatar, that player is offline and the config
        // forbids reassigning an offline Avatar; an online or absent Avatar is always replaced.
        if (current != null && !current.equals(player.getUUID())
                && context.getSource().getServer().getPlayerList().getPlayer(current) == null
                && !AvatarGameplayConfig.get().canReassignOfflineAvatar()) {
            context.getSource().sendFailure(Component.literal("The current Avatar is offline and can't be replaced."));
            return 0;
        }
        // The cycle state is updated first, then AvatarCycleEvents handles the newly assigned
        // player.
        state.setCurrentAvatar(player.getUUID());
        AvatarCycleEvents.assignAvatar(player, true);
        context.getSource().sendSuccess(() -> Component.literal(player.getGameProfile().getName() + " is now the Avatar."), true);
        return 1;
    }

    private static int changeCycle(CommandContext<CommandSourceStack> context, Consumer<AvatarCycleState> change, String message) {
        // The given change runs on the server-wide cycle state, and the reply always reports
        // success.
        change.accept(AvatarCycleState.get(context.getSource().getServer()));
        context.getSource().sendSuccess(() -> Component.literal(message), true);
        return 1;
    }

    private static int info(CommandContext<CommandSourceStack> context) {
        AvatarCycleState state = AvatarCycleState.get(context.getSource().getServer());
        String current = state.getCurrentAvatar().map(uuid -> {
            ServerPlayer online = context.getSource().getServer().getPlayerList().getPlayer(uuid);
            // An online Avatar is shown by name; an offline one by UUID followed by "(offline)".
            return online != null ? online.getGameProfile().getName() : uuid + " (offline)";
        }).orElse("none");
        StringBuilder lives = new StringBuilder();
        for (AvatarCycleState.AvatarLife life : state.getLives()) {
            // One line per recorded life, formatted as a newline, two spaces, "#", the life
            // number, a space and the name.
            lives.append("\n  #").append(life.number()).append(' ').append(life.name());
        }
        // For example "Avatar: Steve, cycle 2, broken, past lives: 3", followed by the life lines.
        String text = "Avatar: " + current + ", cycle " + state.getCycleIndex()
                + (state.isCycleBroken() ? ", broken" : "") + ", past lives: " + state.getPreviousAvatarCount() + lives;
        // false keeps this reply from being broadcast to other operators.
        context.getSource().sendSuccess(() -> Component.literal(text), false);
        return 1;
    }
}
