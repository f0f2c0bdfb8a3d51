/*
 * Builds a start, stop and status command tree for a world event, so each event command supplies
 * only its name, actions and messages. start and stop need permission level 2 and pass through
 * run. run turns the action's boolean into a success message or a failure that carries the status
 * text. status is open to every source and always succeeds.
 */
package dev.jayden.elementalssubbending.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/** start | stop | status for a world event; a refused start or stop answers with the status line. */
final class WorldEventCommand {
    private WorldEventCommand() {
    }

    /**
     * The start and stop predicates receive the level of the command source and return whether
     * they took effect.
     */
    static LiteralArgumentBuilder<CommandSourceStack> build(String name, Predicate<ServerLevel> start, String started,
            Predicate<ServerLevel> stop, String stopped, Function<ServerLevel, String> status) {
        return Commands.literal(name)
                .then(Commands.literal("start").requires(source -> source.hasPermission(2))
                        .executes(context -> run(context.getSource(), start, started, status)))
                .then(Commands.literal("stop").requires(source -> source.hasPermission(2))
                        .executes(context -> run(context.getSource(), stop, stopped, status)))
                .then(Commands.literal("status").executes(context -> {
                    // false keeps the status reply from being broadcast to operators; the command
                    // result is always 1.
                    context.getSource().sendSuccess(() -> Component.literal(status.apply(context.getSource().getLevel())), false);
                    return 1;
                }));
    }

    private static int run(CommandSourceStack source, Predicate<ServerLevel> action, String done, Function<ServerLevel, String> status) {
        // Success returns 1 and broadcasts the message to operators.
        if (action.test(source.getLevel())) {
            source.sendSuccess(() -> Component.literal(done), true);
            return 1;
        }
        // On refusal the status text becomes the failure message, and the command result is 0.
        source.sendFailure(Component.literal(status.apply(source.getLevel())));
        return 0;
    }
}
