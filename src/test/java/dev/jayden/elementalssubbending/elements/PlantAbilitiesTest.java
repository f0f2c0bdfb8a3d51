/*
 * Checks the three Plant abilities on slots 0 to 2 against exact damage, pull, effects, chi costs
 * and particle counts. It also shows that the Plant skill tree reports incomplete until its last
 * three leaves are unlocked, and complete once they are.
 */
package dev.jayden.elementalssubbending.elements;

import static dev.jayden.elementalssubbending.elements.ElementTestGame.bender;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.game;
import static dev.jayden.elementalssubbending.elements.ElementTestGame.turtle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;


/** J18-J20: the Plant abilities cast from their bound slots. */
class PlantAbilitiesTest {
    @Test
    void vineWhipStrikesAndPullsTheTargetIn() {
        Bender bender = bender("Plant", "vineWhip", "vineWhipRangeI");
        // The target stands 10 blocks ahead, within reach once vineWhipRangeI is unlocked.
        LivingEntity target = turtle(0.5, 65.3, 10.5);
        assertTrue(bender.castAbility(0));
        // 30 - 3 = 27 from the whip.
        assertEquals(27f, target.getHealth());
        // Negative z velocity means the target is pulled back toward the bender.
        assertTrue(target.getDeltaMovement().z < -0.4, "pulled " + target.getDeltaMovement());
        // The whip costs 12 chi.
        assertEquals(88f, bender.plrData.chi);
        assertEquals(62, game.level().particleCounts.get(ParticleTypes.HAPPY_VILLAGER));
    }

    @Test
    void rootSnareHoldsEverythingAround() {
        Bender bender = bender("Plant", "rootSnare", "rootSnareHoldI");
        // The near turtle is 2 blocks away and gets held; the far one, 6 blocks away, is outside
        // the snare.
        LivingEntity near = turtle(2.5, 64, 0.5);
        LivingEntity far = turtle(6.5, 64, 0.5);
        assertTrue(bender.castAbility(1));
        // The hold lasts 80 ticks at Slowness amplifier 5, with Mining Fatigue added.
        assertEquals(80, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(5, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(near.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // Root snare costs 18 chi and shows 60 particles.
        assertEquals(82f, bender.plrData.chi);
        assertEquals(60, game.level().particleCount());
    }

    @Test
    void theTreeIsCompleteOnlyWithEveryUpgrade() {
        Bender bender = bender("Plant", "vineWhip", "vineWhipRangeI", "vineWhipRangeII", "rootSnare", "rootSnareHoldI",
                "rootSnareHoldII", "plantHealing", "plantHealingPowerI", "plantHealingPowerII", "plantMastery");
        // Water is added as a second element; the tree still reports incomplete until the three
        // leaves below are unlocked.
        bender.addElement(Element.getElement("Water"), false);
        Element plant = Element.getElement("Plant");
        assertFalse(plant.isSkillTreeComplete(bender), "three leaves are still locked");
        for (String leaf : new String[]{"vineWhipPowerI", "rootSnareRadiusI", "plantHealingEfficiencyI"}) {
            bender.plrData.unlock(leaf);
        }
        assertTrue(plant.isSkillTreeComplete(bender));
    }

    @Test
    void plantHealingRegeneratesTheBender() {
        Bender bender = bender("Plant", "plantHealing", "plantHealingPowerI");
        ServerPlayer player = game.player();
        // Health is lowered to 10 first so the regeneration has room to show.
        player.setHealth(10f);
        assertTrue(bender.castAbility(2));
        // The cast grants 160 ticks of Regeneration and costs 16 chi.
        assertEquals(160, player.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(84f, bender.plrData.chi);
        assertEquals(28, game.level().particleCounts.get(ParticleTypes.HAPPY_VILLAGER));
        assertEquals(24, game.level().particleCounts.get(ParticleTypes.END_ROD));
        // After 60 ticks the regeneration has raised health above 10.
        game.tick(60);
        assertTrue(player.getHealth() > 10f);
    }
}
