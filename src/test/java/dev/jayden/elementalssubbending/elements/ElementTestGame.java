/*
 * Sets up each ability test. bender boots a new dedicated-server game, grants the element by
 * command and unlocks the given upgrades. turtle spawns targets into that game's level.
 */
package dev.jayden.elementalssubbending.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.saperate.elementals.data.Bender;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;

import standin.Launcher;

/** What the ability tests share: a new game whose player is granted an element and its upgrades, and turtles as targets. */
final class ElementTestGame {
    /**
     * Replaced by every bender call; tests read it through a static import, so they see whichever
     * game was booted last.
     */
    static Launcher.Game game;

    private ElementTestGame() {
    }

    static Bender bender(String element, String... upgrades) {
        game = Launcher.boot(Dist.DEDICATED_SERVER);
        // The grant command must report 1, and each unlock must return true, with the upgrade name
        // as the failure message.
        assertEquals(1, game.command("/subbending grant Dev " + element));
        Bender bender = Bender.getBender(game.player());
        for (String upgrade : upgrades) assertTrue(bender.plrData.unlock(upgrade), upgrade);
        return bender;
    }

    static LivingEntity turtle(double x, double y, double z) {
        // Spawns into the current game's level, so call this after bender.
        LivingEntity turtle = EntityType.TURTLE.create(game.level());
        turtle.setPos(x, y, z);
        game.level().addFreshEntity(turtle);
        return turtle;
    }
}
