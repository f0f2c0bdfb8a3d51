/*
 * Damages every other living entity in a box around the player and knocks them outward, with a
 * flame ring and a cloud ring as the visual. The radius grows with upgrades, while the damage
 * stays fixed at 4.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;

public class ConcussiveBlastAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.spendUnlocked(bender, "Combustion", "concussiveBlast", 22f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        var player = bender.player;
        double radius = bender.plrData.canUseUpgrade("concussiveRadiusII") ? 6.0
                : bender.plrData.canUseUpgrade("concussiveRadiusI") ? 4.5 : 3.25;
        // The rings are drawn smaller than the hit area: at radius 4.5 the flame ring is 2.025
        // wide and the cloud ring 3.375.
        AbilitySupport.spawnRing(player.level(), player.position().add(0, 0.35, 0), radius * 0.45, ParticleTypes.FLAME, 36);
        AbilitySupport.spawnRing(player.level(), player.position().add(0, 0.75, 0), radius * 0.75, ParticleTypes.CLOUD, 44);
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(radius), entity -> entity != player && entity.isAlive())) {
            entity.hurt(player.damageSources().explosion(player, player), 4f);
            // The concussiveControlI upgrade lowers the knockback from 1.4 to 1.0 while the
            // vertical push stays at 0.45.
            AbilitySupport.pushAway(player, entity, bender.plrData.canUseUpgrade("concussiveControlI") ? 1.0 : 1.4, 0.45);
        }
        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {
    }
}
