/*
 * Vine whip: after the unlock check and a cost of 12, it draws a particle line and helix along the
 * caster's view for the upgraded range. It then hits the first entity that targetsInFront returns,
 * draws a line back from it to the caster, deals damage and pushes it with a negative strength.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class VineWhipAbility implements Ability {
    @Override
    public void onCall(Bender bender, long lastCallT) {
        if (!AbilitySupport.spendUnlocked(bender, "Plant", "vineWhip", 12f, "plantHealingEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        Player player = bender.player;
        // Range II wins over Range I, giving 15, 11 or 8 blocks. The same range sets the particle
        // length and the target search.
        double range = bender.plrData.canUseUpgrade("vineWhipRangeII") ? 15.0 : (bender.plrData.canUseUpgrade("vineWhipRangeI") ? 11.0 : 8.0);
        // Deals 5 damage with the power upgrade, otherwise 3.
        float damage = bender.plrData.canUseUpgrade("vineWhipPowerI") ? 5.0f : 3.0f;
        AbilitySupport.spawnLine(player.level(), player.getEyePosition(), player.getLookAngle(), range, ParticleTypes.HAPPY_VILLAGER, 20);
        AbilitySupport.spawnHelix(player.level(), player.getEyePosition(), player.getLookAngle(), range, 0.18, ParticleTypes.HAPPY_VILLAGER, 26);
        // Only the first target in front is struck and pulled in
        for (LivingEntity living : AbilitySupport.targetsInFront(player, range, 1.3)) {
            // The direction runs from the target toward the caster's eyes, and the length is their
            // distance, so the line ends at the caster.
            AbilitySupport.spawnLine(player.level(), living.position().add(0.0, 0.8, 0.0), player.getEyePosition().subtract(living.position()).normalize(), living.distanceTo(player), ParticleTypes.HAPPY_VILLAGER, 16);
            // Uses a player-attack damage source, so the hit is credited to the caster.
            living.hurt(player.damageSources().playerAttack(player), damage);
            AbilitySupport.pushAway(player, living, -0.45, 0.15);
            break;
        }
        AbilitySupport.finish(bender);
    }

    @Override
    public void onRemove(Bender bender) {
    }
}
