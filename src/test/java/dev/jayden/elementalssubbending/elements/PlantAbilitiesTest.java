package dev.jayden.elementalssubbending.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.saperate.elementals.data.Bender;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J18-J20: the Plant abilities cast from their bound slots. */
class PlantAbilitiesTest {
    private static Launcher.Game game;

    private static Bender plantBender(String... upgrades) {
        game = Launcher.boot(Dist.DEDICATED_SERVER);
        assertEquals(1, game.command("/subbending grant Dev Plant"));
        Bender bender = Bender.getBender(game.player());
        for (String upgrade : upgrades) assertTrue(bender.plrData.unlock(upgrade), upgrade);
        return bender;
    }

    private static LivingEntity turtle(double x, double y, double z) {
        LivingEntity turtle = EntityType.TURTLE.create(game.level());
        turtle.setPos(x, y, z);
        game.level().addFreshEntity(turtle);
        return turtle;
    }

    @Test
    void vineWhipStrikesAndPullsTheTargetIn() {
        Bender bender = plantBender("vineWhip", "vineWhipRangeI");
        LivingEntity target = turtle(0.5, 65.3, 10.5);
        assertTrue(bender.castAbility(0));
        assertEquals(27f, target.getHealth());
        assertTrue(target.getDeltaMovement().z < -0.4, "pulled " + target.getDeltaMovement());
        assertEquals(88f, bender.plrData.chi);
        assertEquals(62, game.level().particleCounts.get(ParticleTypes.HAPPY_VILLAGER));
    }

    @Test
    void rootSnareHoldsEverythingAround() {
        Bender bender = plantBender("rootSnare", "rootSnareHoldI");
        LivingEntity near = turtle(2.5, 64, 0.5);
        LivingEntity far = turtle(6.5, 64, 0.5);
        assertTrue(bender.castAbility(1));
        assertEquals(80, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getDuration());
        assertEquals(5, near.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(near.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertNull(far.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertEquals(82f, bender.plrData.chi);
        assertEquals(60, game.level().particleCount());
    }

    @Test
    void plantHealingRegeneratesTheBender() {
        Bender bender = plantBender("plantHealing", "plantHealingPowerI");
        ServerPlayer player = game.player();
        player.setHealth(10f);
        assertTrue(bender.castAbility(2));
        assertEquals(160, player.getEffect(MobEffects.REGENERATION).getDuration());
        assertEquals(84f, bender.plrData.chi);
        assertEquals(28, game.level().particleCounts.get(ParticleTypes.HAPPY_VILLAGER));
        assertEquals(24, game.level().particleCounts.get(ParticleTypes.END_ROD));
        game.tick(60);
        assertTrue(player.getHealth() > 10f);
    }
}
