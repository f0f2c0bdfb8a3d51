/*
 * Plant healing: once the Plant ability is unlocked and 16 is spent, it gives the caster
 * Regeneration and a short Saturation, and spawns a ground ring and an upright particle ring
 * around them. Every path ends with finish.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class PlantHealAbility implements Ability {
    @Override
    public void onCall(Bender bender, long lastCallT) {
        if (!AbilitySupport.spendUnlocked(bender, "Plant", "plantHealing", 16f, "plantHealingEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        Player player = bender.player;
        int amplifier = bender.plrData.canUseUpgrade("plantHealingPowerII") ? 1 : 0;
        int duration = bender.plrData.canUseUpgrade("plantHealingPowerI") ? 160 : 100;
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, amplifier));
        // Saturation is fixed at 40 ticks, level I, whatever the upgrades.
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 40, 0));
        AbilitySupport.spawnRing(player.level(), player.position().add(0.0, 0.15, 0.0), 1.1, ParticleTypes.HAPPY_VILLAGER, 28);
        AbilitySupport.spawnVerticalRing(player.level(), player.position().add(0.0, 1.0, 0.0), 0.9, ParticleTypes.END_ROD, 24);
        AbilitySupport.finish(bender);
    }

    @Override
    public void onRemove(Bender bender) {
    }
}
