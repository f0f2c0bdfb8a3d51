/*
 * Shared helpers for Avatar-state attacks. activeAvatar gates an ability on its unlock, an active
 * Avatar state and a chi payment. The geometry helpers derive a look axis and a sideways axis,
 * select living targets in a cone or a sphere, and push and damage them. Block destruction always
 * runs through breakSphere. The cone and tunnel variants call it repeatedly along a line with one
 * shared checked set and one shared block budget. Block breaking and explosions consult
 * AvatarGriefingRules before touching the world.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarGriefingRules;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.saperate.elementals.data.Bender;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class AvatarStateAttackSupport {
    private AvatarStateAttackSupport() {
    }

    /**
     * Returns the player only when the upgrade is unlocked, the bender's player is a ServerPlayer
     * in Avatar state, and reduceChi accepts the cost. Because of short-circuiting, chi is only
     * charged after the other checks pass. Every failure calls finish and returns null, so a
     * caller only needs a null check.
     */
    static ServerPlayer activeAvatar(Bender bender, float chiCost, String abilityUpgrade) {
        if (!AbilitySupport.requireUnlocked(bender, "Avatar", abilityUpgrade) || !(bender.player instanceof ServerPlayer player) || !AvatarStateManager.isActive(player)) {
            AbilitySupport.finish(bender);
            return null;
        }
        if (!bender.reduceChi(chiCost)) {
            AbilitySupport.finish(bender);
            return null;
        }
        return player;
    }

    static Vec3 forward(Player player) {
        Vec3 direction = player.getLookAngle().normalize();
        // A degenerate look vector (squared length under 0.001) falls back to +Z, so callers never
        // scale a zero direction.
        if (direction.lengthSqr() < 0.001) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        return direction;
    }

    static Vec3 side(Vec3 forward) {
        // Crossing with world up gives a horizontal axis perpendicular to forward. When looking
        // straight up or down the product collapses, so +X is used instead.
        Vec3 side = forward.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }
        return side.normalize();
    }

    /**
     * The search box spans eye to far point, inflated by width. The predicate trims it to a sphere
     * of radius range, and the removeIf then trims it to the cone.
     */
    static List<LivingEntity> targetsInCone(ServerPlayer player, double range, double width) {
        Vec3 eye = player.getEyePosition();
        Vec3 forward = forward(player);
        Vec3 point = eye.add(forward.scale(range));
        AABB searchBox = new AABB(eye, point).inflate(width);
        List<LivingEntity> targets = new ArrayList<>(player.serverLevel().getEntitiesOfClass(LivingEntity.class, searchBox,
                target -> target.isAlive() && target != player && target.distanceToSqr(eye) <= range * range));
        // The cone widens from 35% of the width at the eye to the full width at the far end.
        targets.removeIf(target -> {
            // Targets are measured from their mid-height. along is the projection onto forward,
            // and distance is the perpendicular offset from that axis. With range 120 and width
            // 38, a target 60 along may sit up to lerp(0.5, 13.3, 38) = 25.65 off-axis.
            Vec3 toTarget = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0).subtract(eye);
            double along = toTarget.dot(forward);
            // Anything behind the eye or past range is dropped.
            if (along <= 0.0 || along > range) {
                return true;
            }
            double distance = toTarget.subtract(forward.scale(along)).length();
            double allowedWidth = Mth.lerp(along / range, width * 0.35, width);
            return distance > allowedWidth;
        });
        // Sorted nearest first, so callers taking the front of the list get the closest targets.
        targets.sort(Comparator.comparingDouble(target -> target.distanceToSqr(eye)));
        return targets;
    }

    /**
     * Velocity is replaced, not added: the normalized direction times speed, plus lift upward.
     * hurtMarked makes the server send the new motion to the client. Every launch also deals a
     * fixed 10 damage on top of any damage the caller applied.
     */
    static void launch(ServerPlayer player, LivingEntity target, Vec3 direction, double speed, double lift) {
        Vec3 push = direction.normalize().scale(speed).add(0.0, lift, 0.0);
        target.setDeltaMovement(push);
        target.hurtMarked = true;
        target.hurt(player.damageSources().playerAttack(player), 10.0f);
    }

    static void explosion(ServerLevel world, ServerPlayer player, Vec3 center, float power, boolean breakBlocks) {
        // Blocks break only when the caller asks and the griefing rules allow it. The explosion
        // interaction type also comes from those rules.
        world.explode(player, center.x, center.y, center.z, power,
                breakBlocks && AvatarGriefingRules.canDamageBlocks(world), AvatarGriefingRules.explosionSourceType(world));
    }

    static boolean safeExplosion(ServerLevel world, ServerPlayer player, Vec3 center, float power, boolean breakBlocks, double minDistanceFromPlayer) {
        // Compared squared against the player's feet. A minDistance of 8 means centers closer than
        // 64 squared blocks are skipped and false is returned.
        if (center.distanceToSqr(player.position()) < minDistanceFromPlayer * minDistanceFromPlayer) {
            return false;
        }
        explosion(world, player, center, power, breakBlocks);
        return true;
    }

    static List<LivingEntity> targetsAround(ServerLevel world, ServerPlayer player, Vec3 center, double radius) {
        // A cubic query is narrowed to a sphere by the predicate. The player and dead entities are
        // excluded, and the result is unsorted.
        AABB box = new AABB(center, center).inflate(radius);
        return world.getEntitiesOfClass(LivingEntity.class, box,
                target -> target.isAlive() && target != player && target.distanceToSqr(center) <= radius * radius);
    }

    /**
     * Steps one block at a time from distance 1, breaking a sphere whose radius grows linearly.
     * With length 92, start 2.8 and end 9, the sphere at distance 46 has radius 5.9. Passing
     * maxBlocks - changed keeps the total within maxBlocks.
     */
    static int breakCone(ServerLevel world, ServerPlayer player, Vec3 origin, Vec3 forward, double length, double startWidth, double endWidth, float maxHardness, int maxBlocks) {
        Set<Long> checked = new HashSet<>();
        int changed = 0;
        for (double distance = 1.0; distance <= length && changed < maxBlocks; distance += 1.0) {
            double progress = distance / length;
            double width = Mth.lerp(progress, startWidth, endWidth);
            changed += breakSphere(world, player, origin.add(forward.scale(distance)), width, maxHardness, maxBlocks - changed, checked);
        }
        return changed;
    }

    static int breakLineTunnel(ServerLevel world, ServerPlayer player, Vec3 origin, Vec3 forward, double length, double radius, float maxHardness, int maxBlocks) {
        Set<Long> checked = new HashSet<>();
        int changed = 0;
        // Same as breakCone but with a fixed radius and a two-block step.
        for (double distance = 1.0; distance <= length && changed < maxBlocks; distance += 2.0) {
            changed += breakSphere(world, player, origin.add(forward.scale(distance)), radius, maxHardness, maxBlocks - changed, checked);
        }
        return changed;
    }

    static int breakSphereArea(ServerLevel world, ServerPlayer player, Vec3 center, double radius, float maxHardness, int maxBlocks) {
        return breakSphere(world, player, center, radius, maxHardness, maxBlocks, new HashSet<>());
    }

    static void spawnLine(ServerLevel world, Vec3 origin, Vec3 forward, double length, ParticleOptions particle, int steps, double spread, int count) {
    }

    static void spawnBlockSpray(ServerLevel world, Vec3 center, BlockState state, int count, double spread, double speed) {
    }

    /**
     * Scans the cube of half-size ceil(radius) around the block containing center and keeps blocks
     * whose centers lie within radius. checked.add both tests and records a position, so spheres
     * sharing the set never revisit it, even one that proved indestructible. Only successful
     * destroyBlock calls, which drop no items, count toward the budget.
     */
    private static int breakSphere(ServerLevel world, ServerPlayer player, Vec3 center, double radius, float maxHardness, int maxBlocks, Set<Long> checked) {
        if (!AvatarGriefingRules.canDamageBlocks(world)) {
            return 0;
        }
        int changed = 0;
        int reach = Mth.ceil(radius);
        BlockPos base = BlockPos.containing(center);
        double radiusSq = radius * radius;
        for (int x = -reach; x <= reach && changed < maxBlocks; x++) {
            for (int y = -reach; y <= reach && changed < maxBlocks; y++) {
                for (int z = -reach; z <= reach && changed < maxBlocks; z++) {
                    BlockPos pos = base.offset(x, y, z);
                    long key = pos.asLong();
                    if (Vec3.atCenterOf(pos).distanceToSqr(center) > radiusSq || !checked.add(key) || !canDestroy(world, pos, maxHardness)) {
                        continue;
                    }
                    if (world.destroyBlock(pos, false, player, 512)) {
                        changed++;
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Rejects positions outside the world, air, and the listed technical or portal blocks. A
     * negative hardness marks an unbreakable block and is also refused. With maxHardness 25,
     * obsidian (50) survives.
     */
    private static boolean canDestroy(ServerLevel world, BlockPos pos, float maxHardness) {
        if (!world.isInWorldBounds(pos)) {
            return false;
        }
        BlockState state = world.getBlockState(pos);
        if (state.isAir()
                || state.is(Blocks.BEDROCK)
                || state.is(Blocks.BARRIER)
                || state.is(Blocks.COMMAND_BLOCK)
                || state.is(Blocks.CHAIN_COMMAND_BLOCK)
                || state.is(Blocks.REPEATING_COMMAND_BLOCK)
                || state.is(Blocks.END_PORTAL)
                || state.is(Blocks.END_PORTAL_FRAME)) {
            return false;
        }
        float hardness = state.getDestroySpeed(world, pos);
        return hardness >= 0.0f && hardness <= maxHardness;
    }
}
