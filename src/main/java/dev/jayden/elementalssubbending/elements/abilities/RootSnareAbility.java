/*
 * Root snare: after the unlock check and a cost of 18, it rings the caster with particles and
 * roots every other living entity nearby. It does this with heavy Slowness and Mining Fatigue
 * whose length depends on the upgrades. Every path ends with finish.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class RootSnareAbility implements Ability {
    @Override
    public void onCall(Bender bender, long lastCallT) {
        if (!AbilitySupport.spendUnlocked(bender, "Plant", "rootSnare", 18f, "plantHealingEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        Player player = bender.player;
        double radius = bender.plrData.canUseUpgrade("rootSnareRadiusI") ? 4.0 : 2.5;
        // Hold II wins over Hold I, giving 120, 80 or 45 ticks.
        int duration = bender.plrData.canUseUpgrade("rootSnareHoldII") ? 120 : (bender.plrData.canUseUpgrade("rootSnareHoldI") ? 80 : 45);
        AbilitySupport.spawnRing(player.level(), player.position().add(0.0, 0.1, 0.0), radius, ParticleTypes.HAPPY_VILLAGER, 42);
        // The search box is the caster's bounding box grown by the radius on every axis. It is a
        // box rather than the drawn circle, so its corners reach beyond the ring. The caster and
        // dead entities are excluded.
        for (var living : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius), entity -> entity != player && entity.isAlive())) {
            AbilitySupport.spawnVerticalRing(player.level(), living.position().add(0.0, 0.8, 0.0), 0.7, ParticleTypes.HAPPY_VILLAGER, 18);
            // Amplifier 5 is Slowness VI, which all but stops movement. Mining Fatigue II comes
            // with it.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 5));
            living.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, duration, 1));
        }
        AbilitySupport.finish(bender);
    }

    @Override
    public void onRemove(Bender bender) {
    }
}
