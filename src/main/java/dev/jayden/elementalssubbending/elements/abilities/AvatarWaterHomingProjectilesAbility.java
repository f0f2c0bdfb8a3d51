/*
 * Water-bending attacks for the Avatar state. onCall fills five shot slots: incoming projectiles
 * come first, then living entities in a forward cone or a surrounding sphere, then fixed points
 * ahead. It hands the slots to the animation sync and schedules one hit per slot. tickPassiveGuard
 * marks the nearest incoming projectile and discards it shortly after, limited by a per-player
 * cooldown held in a static map. Both paths share incomingProjectiles. Every scheduled task
 * rechecks that the player is alive and still in Avatar state, since either can change during the
 * delay.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.AvatarTimedAbilityScheduler;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AvatarWaterHomingProjectilesAbility implements Ability {
    private static final int SHOT_COUNT = 5;
    /**
     * Visual id passed to the animation sync for the guard. onCall uses id 4.
     */
    private static final int PASSIVE_GUARD_VISUAL_ID = 5;
    /**
     * Maps a player UUID to the game time before which the guard stays idle.
     */
    private static final Map<UUID, Long> PASSIVE_GUARD_COOLDOWN_UNTIL = new HashMap<>();

    @Override
    public void onCall(Bender bender, long time) {
        ServerPlayer player = AvatarStateAttackSupport.activeAvatar(bender, 44.0f, "avatarWaterHomingProjectiles");
        if (player == null) {
            return;
        }

        ServerLevel world = player.serverLevel();
        Vec3 forward = AvatarStateAttackSupport.forward(player);
        Vec3 side = AvatarStateAttackSupport.side(forward);
        List<Entity> targets = new ArrayList<>();
        List<Vec3> targetPos = new ArrayList<>();

        // Incoming projectiles are intercepted first; remaining shots go to enemies or empty points ahead.
        List<Projectile> incomingProjectiles = incomingProjectiles(world, player);
        // The projectiles arrive nearest first, so the closest ones are claimed before the cap of
        // five.
        for (Projectile projectile : incomingProjectiles) {
            if (targets.size() >= SHOT_COUNT) {
                break;
            }
            targets.add(projectile);
            targetPos.add(projectile.position());
        }

        if (targets.size() < SHOT_COUNT) {
            // The cone is 120 long and 38 wide. If it is empty, a sphere of radius 72 is used, and
            // it is sorted here because targetsAround returns an unsorted list.
            List<LivingEntity> hostiles = AvatarStateAttackSupport.targetsInCone(player, 120.0, 38.0);
            if (hostiles.isEmpty()) {
                hostiles = AvatarStateAttackSupport.targetsAround(world, player, player.position(), 72.0);
                hostiles.sort(Comparator.comparingDouble(target -> target.distanceToSqr(player)));
            }
            int index = 0;
            while (targets.size() < SHOT_COUNT) {
                // index cycles through the hostiles. With two hostiles and five open slots the
                // order is A, B, A, B, A. It starts at 0 regardless of how many slots projectiles
                // took.
                LivingEntity hostile = hostiles.isEmpty() ? null : hostiles.get(index % hostiles.size());
                if (hostile == null) {
                    // The point uses the list size after the add. With no targets at all, sizes 1
                    // to 5 put points 46, 54, 62, 70 and 78 blocks ahead, offset sideways by -5.8,
                    // 0, 5.8, 11.6 and 17.4, and raised 1.3.
                    targets.add(null);
                    targetPos.add(player.getEyePosition()
                            .add(forward.scale(38.0 + targets.size() * 8.0))
                            .add(side.scale((targets.size() - 2) * 5.8))
                            .add(0.0, 1.3, 0.0));
                } else {
                    targets.add(hostile);
                    // Aims at 58% of the entity's height.
                    targetPos.add(hostile.position().add(0.0, hostile.getBbHeight() * 0.58, 0.0));
                }
                index++;
            }
        }

        world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.85f, 0.72f);
        world.playSound(null, player.blockPosition(), SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.PLAYERS, 1.35f, 0.58f);
        // targets and targetPos are parallel lists, so index i describes the same shot in both.
        AvatarStateAnimationSync.ability(player, 4, 72, -1, 0, targets, targetPos);
        for (int i = 0; i < SHOT_COUNT; i++) {
            int shotIndex = i;
            Entity target = targets.get(i);
            Vec3 fallbackPos = targetPos.get(i);
            // Shots land at 28, 33, 38, 43 and 48 ticks. Target and fallback are captured now, and
            // hitTarget re-reads a live target's position when it runs.
            AvatarTimedAbilityScheduler.schedule(player.getServer(), 28 + i * 5, () -> hitTarget(player, world, target, fallbackPos, shotIndex, forward, side));
        }

        AbilitySupport.finish(bender);
    }

    public static void tickPassiveGuard(ServerPlayer player) {
        Bender bender = Bender.getBender(player);
        // isUnlocked is used rather than activeAvatar, so no chi is charged and finish is not
        // called.
        if (!AvatarStateManager.isActive(player) || !AbilitySupport.isUnlocked(bender, "Avatar", "avatarWaterProjectileGuard")) {
            return;
        }
        ServerLevel world = player.serverLevel();
        long now = world.getGameTime();
        long nextUseAt = PASSIVE_GUARD_COOLDOWN_UNTIL.getOrDefault(player.getUUID(), 0L);
        if (nextUseAt > now) {
            return;
        }

        List<Projectile> incomingProjectiles = incomingProjectiles(world, player);
        if (incomingProjectiles.isEmpty()) {
            return;
        }

        Projectile projectile = incomingProjectiles.get(0);
        // The cooldown is set before the discard runs, so the same projectile is not claimed again
        // within 8 ticks.
        PASSIVE_GUARD_COOLDOWN_UNTIL.put(player.getUUID(), now + 8L);
        Vec3 impact = projectile.getBoundingBox().getCenter();
        AvatarStateAnimationSync.ability(player, PASSIVE_GUARD_VISUAL_ID, 34, -1, 1, List.of(projectile), List.of(impact));
        world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 0.9f, 1.35f);
        AvatarTimedAbilityScheduler.schedule(player.getServer(), 6, () -> {
            // The projectile may already have hit or despawned during the 6-tick delay.
            if (!player.isAlive() || !AvatarStateManager.isActive(player) || !projectile.isAlive()) {
                return;
            }
            projectile.discard();
            world.playSound(null, projectile.blockPosition(), SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.PLAYERS, 1.0f, 1.55f);
        });
    }

    // Moving projectiles not owned by the player whose path passes close to the player.
    private static List<Projectile> incomingProjectiles(ServerLevel world, ServerPlayer player) {
        Vec3 center = player.getBoundingBox().getCenter();
        AABB box = player.getBoundingBox().inflate(72.0);
        List<Projectile> projectiles = new ArrayList<>(world.getEntitiesOfClass(Projectile.class, box, projectile -> {
            if (!projectile.isAlive() || projectile.getOwner() == player) {
                return false;
            }
            Vec3 velocity = projectile.getDeltaMovement();
            // Projectiles slower than 0.05 blocks per tick (0.0025 squared) are ignored.
            if (velocity.lengthSqr() < 0.0025) {
                return false;
            }
            Vec3 toPlayer = center.subtract(projectile.position());
            Vec3 direction = velocity.normalize();
            // along is the distance along the flight path to the point closest to the player.
            // Projectiles already past the player or more than 86 away are skipped.
            double along = toPlayer.dot(direction);
            if (along <= 0.0 || along > 86.0) {
                return false;
            }
            double miss = toPlayer.subtract(direction.scale(along)).length();
            // miss is the closest-approach distance, capped at 8.5. The dot product above 0.62
            // keeps only headings within about 52 degrees of the player.
            return miss <= 8.5 && direction.dot(toPlayer.normalize()) > 0.62;
        }));
        projectiles.sort(Comparator.comparingDouble(projectile -> projectile.distanceToSqr(player)));
        return projectiles;
    }

    private static void hitTarget(ServerPlayer player, ServerLevel world, Entity target, Vec3 fallbackPos, int shotIndex, Vec3 forward, Vec3 side) {
        if (!player.isAlive() || !AvatarStateManager.isActive(player)) {
            return;
        }

        // A live target is hit at its current center, and anything else at the stored fallback
        // point.
        Vec3 hitPos = target != null && target.isAlive() ? target.getBoundingBox().getCenter() : fallbackPos;
        if (target instanceof Projectile projectile && projectile.isAlive()) {
            projectile.discard();
            world.playSound(null, projectile.blockPosition(), SoundEvents.GENERIC_SPLASH, SoundSource.PLAYERS, 1.4f, 1.2f);
        } else if (target instanceof LivingEntity livingTarget && livingTarget.isAlive()) {
            // Total direct damage is 15 here plus the fixed 10 inside launch, pushed away from the
            // player.
            livingTarget.setAirSupply(0);
            livingTarget.hurt(player.damageSources().playerAttack(player), 15.0f);
            AvatarStateAttackSupport.launch(player, livingTarget, livingTarget.position().subtract(player.position()).normalize(), 2.7, 0.85);
            livingTarget.extinguishFire();
        } else {
            // For a vanished target or an empty point, the impacts spread sideways from -0.9 to
            // 0.9 by shot index and shift 0.9 forward.
            hitPos = fallbackPos.add(side.scale((shotIndex - 2) * 0.45)).add(forward.scale(0.9));
        }

        AvatarStateAttackSupport.breakSphereArea(world, player, hitPos, 1.8, 35.0f, 96);
        // hitPos is the struck target's own center, so that target falls inside this radius too,
        // and this launch replaces its earlier velocity.
        for (LivingEntity nearby : AvatarStateAttackSupport.targetsAround(world, player, hitPos, 4.2)) {
            nearby.setAirSupply(0);
            nearby.hurt(player.damageSources().playerAttack(player), 6.0f);
            AvatarStateAttackSupport.launch(player, nearby, nearby.position().subtract(hitPos), 1.8, 0.4);
        }

    }

    public void onRemove(Bender bender) {
    }
}
