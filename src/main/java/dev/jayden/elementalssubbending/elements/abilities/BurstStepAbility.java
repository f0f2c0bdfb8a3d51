/*
 * Launches the player along their look direction with a small upward lift, then draws flame and
 * cloud particles trailing behind them and a flame ring at their feet. If
 * AbilitySupport.spendUnlocked returns false, nothing happens, and every path ends with
 * AbilitySupport.finish, so no state outlives the call.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public class BurstStepAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.spendUnlocked(bender, "Combustion", "burstStep", 12f, "burstStepEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        var player = bender.player;
        // The highest range upgrade wins: with burstStepRangeII the push has length 2.0 even if
        // RangeI is also held, with only RangeI it is 1.55, and with neither it is 1.1.
        double power = bender.plrData.canUseUpgrade("burstStepRangeII") ? 2.0
                : bender.plrData.canUseUpgrade("burstStepRangeI") ? 1.55 : 1.1;
        // Normalizing first makes the push length equal power; the fixed 0.18 added to y lifts the
        // player a little even when they look level.
        Vec3 velocity = player.getLookAngle().normalize().scale(power).add(0, 0.18, 0);
        player.push(velocity.x, velocity.y, velocity.z);
        // Setting hurtMarked makes the server send the new velocity to the client, so the push is
        // actually felt.
        player.hurtMarked = true;
        AbilitySupport.spawnLine(player.level(), player.position(), player.getLookAngle().scale(-1), 3,
                ParticleTypes.FLAME, 8);
        AbilitySupport.spawnHelix(player.level(), player.position().add(0, 0.35, 0),
                player.getLookAngle().scale(-1), 3.2, 0.28, ParticleTypes.CLOUD, 18);
        AbilitySupport.spawnRing(player.level(), player.position().add(0, 0.12, 0), 1.2, ParticleTypes.FLAME, 28);
        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {
    }
}
