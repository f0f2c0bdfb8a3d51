/*
 * Drives the three Combustion abilities, each in a fresh game, and checks their exact effects on
 * turtle targets, chi and particle counts. It then walks one bender through the three refusals.
 * Each test calls ElementTestGame.bender first. That call boots the game and sets the shared game
 * field, which turtle, the level and the player all read, so it must come before any turtle is
 * spawned. Turtles start at 30 health, so any target asserted at 30 was left untouched.
 */
package dev.jayden.elementalssubbending.elements;

import static dev.jayden.elementalssubbending.elements.ElementTestGame.bender;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.game;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.turtle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.saperate.elementals.data.Bender;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;


/** J9-J11 (Combustion) and the refusals every ability shares: missing element or upgrade, too little chi. */
class CombustionAbilitiesTest {
    @Test
    void combustionBeamBurnsAndPushesWhatIsInFront() {
        Bender bender = bender("Combustion", "combustionBeam");
        // The turtle at z 6.5 is ahead of the bender and the one at z -4.5 is behind it; only the
        // first lies in the beam's path.
        LivingEntity inFront = turtle(0.5, 65.3, 6.5);
        LivingEntity behind = turtle(0.5, 65.3, -4.5);
        assertTrue(bender.castAbility(0));
        // 30 health less 5 from the beam leaves 25.
        assertEquals(25f, inFront.getHealth());
        assertEquals(60, inFront.getRemainingFireTicks());
        assertTrue(inFront.getDeltaMovement().z > 0.8 && inFront.getDeltaMovement().y > 0.1);
        assertEquals(30f, behind.getHealth());
        // Chi starts at 100, so 82 means the beam costs 18.
        assertEquals(82f, bender.plrData.chi);
        assertEquals(28, game.level().particleCounts.get(ParticleTypes.FLAME));
        assertEquals(34, game.level().particleCounts.get(ParticleTypes.CLOUD));
        // The beam resolves within the cast, so no ability is left in progress.
        assertEquals(null, bender.currAbility);
    }

    @Test
    void concussiveBlastHurtsAndThrowsBackEverythingAround() {
        Bender bender = bender("Combustion", "concussiveBlast", "concussiveRadiusI");
        // The near turtle stands 4 blocks west and the far one 7 blocks east; with
        // concussiveRadiusI only the near one falls inside the blast.
        LivingEntity near = turtle(-3.5, 64, 0.5);
        LivingEntity far = turtle(7.5, 64, 0.5);
        assertTrue(bender.castAbility(1));
        assertEquals(26f, near.getHealth());
        // Knockback points away from the bender, which is negative x for a target to the west,
        // with a fixed upward part of exactly 0.45.
        assertTrue(near.getDeltaMovement().x < -1.3 && near.getDeltaMovement().y == 0.45);
        assertEquals(30f, far.getHealth());
        // 100 - 22 = 78, so the blast costs 22.
        assertEquals(78f, bender.plrData.chi);
        assertEquals(80, game.level().particleCount());
    }

    @Test
    void burstStepLaunchesThePlayerForward() {
        Bender bender = bender("Combustion", "burstStep", "burstStepEfficiencyI");
        ServerPlayer player = game.player();
        assertTrue(bender.castAbility(2));
        // burstStepEfficiencyI scales the base cost of 12 by 0.65, giving 7.8, so chi ends at
        // 92.2; the 1e-4 tolerance absorbs float rounding.
        assertEquals(100f - 12f * 0.65f, bender.plrData.chi, 1e-4);
        assertEquals(54, game.level().particleCount());
        // The launch moves the player only once the game ticks.
        game.tick();
        assertTrue(player.getZ() > 1.5, "moved to " + player.position());
    }

    @Test
    void abilitiesRefuseWithoutElementUpgradeOrChi() {
        Bender bender = bender("Combustion");
        LivingEntity target = turtle(0.5, 65.3, 4.5);
        // A refused cast still returns true; the refusal shows only as an action-bar message.
        assertTrue(bender.castAbility(0));
        assertEquals("[actionbar] You have not unlocked this Combustion ability.", last(game.player()));

        bender.plrData.unlock("combustionBeam");
        // 10 chi is below the beam's cost of 18, so the cast is refused and chi stays at 10.
        bender.plrData.chi = 10f;
        assertTrue(bender.castAbility(0));
        assertEquals(10f, bender.plrData.chi);
        assertEquals("[actionbar] Not enough chi.", last(game.player()));

        // Plant is granted before Combustion is removed, and the beam is then bound to slot 0 by
        // hand, so the bender casts an ability of an element it no longer holds.
        game.command("/subbending grant Dev Plant");
        bender.removeElement(CombustionElement.get(), true);
        bender.plrData.chi = 100f;
        bender.bindAbility(CombustionElement.get().getBindableAbility(0), 0);
        assertTrue(bender.castAbility(0));
        assertEquals("[actionbar] You have not unlocked this Combustion ability.", last(game.player()));
        // Nothing of the refused cast happens: no chi is spent, no damage is dealt, no particles
        // appear and no ability is left running.
        assertEquals(100f, bender.plrData.chi);
        assertEquals(30f, target.getHealth());
        assertEquals(0, game.level().particleCount());
        assertEquals(null, bender.currAbility);
    }

    /**
     * Returns the newest message the player received, as tagged text such as "[actionbar] ...";
     * get(-1) throws on an empty list.
     */
    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }
}
