/*
 * Follows one player from refusal to lesson. The lion turtle turns away a non-Avatar, then makes
 * an offer to the Avatar, holds them in place during the lesson and grants energybending on its
 * 100th tick. Each step is read from the player's last message, the accept command's result and
 * the turtle's teaching flag.
 */
package dev.jayden.elementalssubbending.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.EnergyBendingManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J33: the lion turtle teaches the current Avatar energybending, holding them before it for 100 ticks. */
class LionTurtleLessonTest {
    @Test
    void theAvatarAcceptsTheLessonAndLearnsEnergybending() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerPlayer player = game.player();
        // The turtle is placed at x -39.5 and settled with its island before any interaction.
        LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), game.level());
        turtle.moveTo(-39.5, 38.775, 0.5, 0.0F, 0.0F);
        game.level().addFreshEntity(turtle);
        turtle.settleSpawnedIsland();

        player.interactOn(turtle, InteractionHand.MAIN_HAND);
        assertEquals("[actionbar] The ancient lion turtle studies you, but its lesson is meant for the Avatar.", last(player));
        // Accepting with no offer pending returns 0.
        assertEquals(0, game.command("/energybending accept"));
        assertEquals("[actionbar] There is no active lion turtle offer.", last(player));

        // Once Dev is the Avatar, the same interaction produces an offer.
        assertEquals(1, game.command("/subbending avatar set Dev"));
        player.interactOn(turtle, InteractionHand.MAIN_HAND);
        assertEquals("[chat] The lion turtle offers to teach you the ancient art of energybending. [ACCEPT] [DECLINE]", last(player));
        assertEquals(1, game.command("/energybending accept"));
        assertEquals("[chat] The lion turtle begins bending the energy within you.", last(player));

        // After 99 ticks the player stays at that point facing the turtle and has not yet learned
        // energybending.
        game.tick(99);
        Vec3 beforeIt = turtle.position().add(0.0, 9.0, 35.0); // 35 blocks ahead of it (it faces south), 9 up
        assertTrue(player.position().distanceTo(beforeIt) < 1.0E-6, "held before the turtle: " + player.position());
        assertEquals(180.0F, player.getYRot(), 1.0E-3F);
        assertTrue(turtle.isTeaching());
        assertFalse(EnergyBendingManager.hasEnergyBending(player));
        // The 100th tick completes the lesson: energybending is granted and teaching stops.
        game.tick();
        assertTrue(EnergyBendingManager.hasEnergyBending(player));
        assertEquals("[chat] Energybending has awakened within you.", last(player));
        assertFalse(turtle.isTeaching());

        // A further visit is turned away because the player already has energybending.
        player.interactOn(turtle, InteractionHand.MAIN_HAND);
        assertEquals("[actionbar] The lion turtle senses that its lesson already lives within you.", last(player));
    }

    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }
}
