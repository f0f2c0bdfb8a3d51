/*
 * Gives the player night vision and makes every other living entity within range glow for the same
 * duration, marking each one with a vertical ring of end-rod particles. A failed
 * AbilitySupport.spend ends the ability at once; otherwise it runs in one call and finishes.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public class ChiSenseAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.spend(bender, 10f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        var player = bender.player;
        // Range is the half-size added on each side of the player's bounding box: 8, 12 or 18
        // blocks, with RangeII taking priority over RangeI.
        double range = bender.plrData.canUseUpgrade("chiSenseRangeII") ? 18.0
                : bender.plrData.canUseUpgrade("chiSenseRangeI") ? 12.0 : 8.0;
        // The duration is in ticks, so 120 lasts 6 seconds and 220 lasts 11 seconds at the normal
        // 20 ticks per second.
        int duration = bender.plrData.canUseUpgrade("chiSenseDurationI") ? 220 : 120;
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, duration, 0));
        // The search area is a box, not a sphere, so entities near its corners are included even
        // though they are farther away than range.
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(range), entity -> entity != player && entity.isAlive())) {
            entity.addEffect(new MobEffectInstance(MobEffects.GLOWING, duration, 0));
            AbilitySupport.spawnVerticalRing(player.level(), entity.position().add(0, 1, 0), 0.55,
                    ParticleTypes.END_ROD, 14);
        }
        // The ring radius is capped at 6, so at range 18 it is still drawn with radius 6.
        AbilitySupport.spawnRing(player.level(), player.position().add(0, 0.2, 0), Math.min(range, 6),
                ParticleTypes.END_ROD, 48);
        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {
    }
}
