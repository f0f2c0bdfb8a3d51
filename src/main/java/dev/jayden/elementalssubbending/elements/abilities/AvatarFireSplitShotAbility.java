/*
 * Fires five fire shots whose impacts are scheduled 8 ticks apart, starting 44 ticks after the
 * cast. Targets in a 160-block cone are picked once at cast time and handed out round-robin. A
 * point fanned out ahead is stored for each shot as a fallback, and both lists go to the animation
 * sync. At impact time a shot whose target has died searches a wider cone again. If that also
 * finds nothing, it flies straight ahead toward its fallback point. Each impact breaks blocks,
 * explodes with fire, and burns, damages and knocks back nearby entities.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.AvatarTimedAbilityScheduler;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class AvatarFireSplitShotAbility implements Ability {
    private static final int FIRE_SPLIT_IMPACT_START_TICKS = 44;

    @Override
    public void onCall(Bender bender, long deltaT) {
        ServerPlayer player = AvatarStateAttackSupport.activeAvatar(bender, 66f, "avatarFireSplitShot");
        if (player == null) return;

        ServerLevel world = player.serverLevel();
        Vec3 forward = AvatarStateAttackSupport.forward(player);
        Vec3 side = AvatarStateAttackSupport.side(forward);
        Vec3 up = side.cross(forward).normalize();
        List<LivingEntity> targets = AvatarStateAttackSupport.targetsInCone(player, 160, 35);
        List<LivingEntity> shotTargets = new ArrayList<>();
        List<Vec3> fallbackTargets = new ArrayList<>();

        for (int i = 0; i < 5; i++) {
            // Round-robin: with two targets A and B, the shots go to A, B, A, B, A.
            LivingEntity target = targets.isEmpty() ? null : targets.get(i % targets.size());
            shotTargets.add(target);
            // With no target, the fallback is 82 + 6i blocks ahead, offset (i - 2) × 7 blocks
            // sideways, so from -14 to 14. With a target, it is at 55 percent of the target's
            // height.
            fallbackTargets.add(target == null
                    ? player.getEyePosition().add(forward.scale(82 + i * 6.0)).add(side.scale((i - 2) * 7.0))
                    : target.position().add(0, target.getBbHeight() * .55, 0));
        }

        world.playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 2f, 0.42f);
        AvatarStateAnimationSync.ability(player, 3, 96, -1, 0, shotTargets, fallbackTargets);
        for (int i = 0; i < 5; i++) {
            int shot = i;
            LivingEntity selectedTarget = shotTargets.get(i);
            Vec3 fallbackTarget = fallbackTargets.get(i);
            // Impacts land at ticks 44, 52, 60, 68 and 76.
            AvatarTimedAbilityScheduler.schedule(player.getServer(), FIRE_SPLIT_IMPACT_START_TICKS + i * 8, () -> {
                if (!player.isAlive() || !AvatarStateManager.isActive(player)) return;

                // Shot 2 leaves from the centre. The outer shots are offset up to 2.3 blocks
                // sideways and raised 0.25 for each step away from the centre.
                double spread = (shot - 2) * 1.15;
                Vec3 source = player.getEyePosition().add(forward.scale(2.2)).add(side.scale(spread)).add(up.scale(Math.abs(shot - 2) * .25));
                LivingEntity target = selectedTarget != null && selectedTarget.isAlive() && selectedTarget != player ? selectedTarget : null;
                if (target == null) {
                    List<LivingEntity> freshTargets = AvatarStateAttackSupport.targetsInCone(player, 170, 45);
                    // The fresh search is wider than at cast time, 170 blocks with a 45 setting,
                    // and again picks its target by shot index modulo the list size.
                    if (!freshTargets.isEmpty()) target = freshTargets.get(shot % freshTargets.size());
                }
                Vec3 direction = target == null
                        ? forward.add(side.scale((shot - 2) * .18)).add(up.scale(.04)).normalize()
                        : target.getEyePosition().subtract(source).normalize();
                Vec3 impact = target == null
                        ? fallbackTarget.add(direction.scale(3.0))
                        : target.position().add(0, target.getBbHeight() * .55, 0);
                // 144 is 12 squared. A fallback impact closer than 12 blocks to the player's
                // current position is moved to 24 blocks along the shot direction from its source.
                if (target == null && impact.distanceToSqr(player.position()) < 144.0) {
                    impact = source.add(direction.scale(24.0));
                }

                AvatarStateAttackSupport.breakSphereArea(world, player, impact, 2.4, 35f, 180);
                AvatarStateAttackSupport.safeExplosion(world, player, impact, 5.2f, true, 0);
                for (LivingEntity hit : AvatarStateAttackSupport.targetsAround(world, player, impact, 8.0)) {
                    hit.igniteForSeconds(8f);
                    hit.hurt(player.damageSources().playerAttack(player), 18f);
                    // Knockback points from the impact toward each hit entity.
                    AvatarStateAttackSupport.launch(player, hit, hit.position().subtract(impact), 2.6, .8);
                }
            });
        }

        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {}
}
