/*
 * Fires an instant flame beam along the player's look direction, drawing a line and a helix of
 * particles along its full length. Every entity returned by AbilitySupport.targetsInFront takes
 * explosion damage, is set on fire and is knocked back. The call gate and finish work the same way
 * as in the other single-call abilities.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class CombustionBeamAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.spendUnlocked(bender, "Combustion", "combustionBeam", 18f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        var player = bender.player;
        // Range and damage are chosen separately, so a player can hold a range upgrade and a power
        // upgrade in any combination, for example a 22-block beam that deals 5 damage.
        double range = bender.plrData.canUseUpgrade("combustionBeamRangeII") ? 22.0
                : bender.plrData.canUseUpgrade("combustionBeamRangeI") ? 17.0 : 12.0;
        float damage = bender.plrData.canUseUpgrade("combustionBeamPowerII") ? 10f
                : bender.plrData.canUseUpgrade("combustionBeamPowerI") ? 7f : 5f;
        Vec3 dir = player.getLookAngle();
        AbilitySupport.spawnLine(player.level(), player.getEyePosition(), dir, range, ParticleTypes.FLAME, 28);
        AbilitySupport.spawnHelix(player.level(), player.getEyePosition(), dir, range, 0.16, ParticleTypes.CLOUD, 34);
        // The width argument of 1.2 and the range passed here set which entities are hit, so they
        // should stay in step with the particle beam drawn above.
        for (LivingEntity entity : AbilitySupport.targetsInFront(player, range, 1.2)) {
            // An explosion damage source attributed to the player is used, so damage reductions
            // for explosions apply to the beam.
            entity.hurt(player.damageSources().explosion(player, player), damage);
            entity.igniteForSeconds(3f);
            AbilitySupport.pushAway(player, entity, 0.9, 0.20);
        }
        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {
    }
}
