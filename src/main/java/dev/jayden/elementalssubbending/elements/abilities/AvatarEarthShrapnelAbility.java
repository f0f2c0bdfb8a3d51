/*
 * Fires the Avatar earth ring as shrapnel. It spends up to 12 ring balls and splits each ball into
 * 12 fragments. Each fragment's impact is scheduled on the server after a staggered delay, and a
 * wide cone blast follows at 82 ticks. Range grows with the number of balls spent. Delay,
 * direction and distance come from fixed formulas over ball and shard indices, so the same ball
 * count always gives the same pattern. Each scheduled task first checks that the player is alive
 * and still in Avatar state, so leaving the state cancels any pending impacts.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.AvatarTimedAbilityScheduler;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class AvatarEarthShrapnelAbility implements Ability {
    private static final int EARTH_BALLS_PER_SHOT = 12;
    private static final int EARTH_FRAGMENTS_PER_BALL = 12;
    private static final int EARTH_FRAGMENT_FLIGHT_TICKS = 22;

    @Override
    public void onCall(Bender bender, long deltaT) {
        // The gate charges no chi here. Chi is taken later, after the ring is known to hold balls,
        // so an empty ring costs nothing.
        ServerPlayer player = AvatarStateAttackSupport.activeAvatar(bender, 0f, "avatarEarthShrapnel");
        if (player == null) return;

        int availableEarthBalls = AvatarStateManager.earthRingBalls(player);
        if (availableEarthBalls <= 0) {
            player.displayClientMessage(Component.literal("Your Avatar earth ring is empty."), true);
            AbilitySupport.finish(bender);
            return;
        }
        // If chi cannot be paid, the ability ends before any ring balls are spent.
        if (!bender.reduceChi(58f)) {
            AbilitySupport.finish(bender);
            return;
        }

        ServerLevel world = player.serverLevel();
        Vec3 forward = AvatarStateAttackSupport.forward(player);
        Vec3 side = AvatarStateAttackSupport.side(forward);
        // up is perpendicular to both side and forward, giving a frame for the fragment fan.
        Vec3 up = side.cross(forward).normalize();
        Vec3 start = player.getEyePosition().add(0, -0.45, 0).add(forward.scale(2.0));

        // Fewer than 12 balls may be spent if the ring holds fewer. The remaining count is read
        // after spending so the animation sync shows the new total.
        int spentEarthBalls = AvatarStateManager.spendEarthRingForShrapnel(player, EARTH_BALLS_PER_SHOT);
        int remainingEarthBalls = AvatarStateManager.earthRingBalls(player);
        // Range runs from 90 up to 200. Twelve balls give 200, and six give 90 + 110 × 0.5 = 145.
        double range = 90.0 + 110.0 * Math.min(1.0, spentEarthBalls / (double) EARTH_BALLS_PER_SHOT);
        world.playSound(null, player.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 2f, 0.55f);
        world.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.55f, 0.78f);
        AvatarStateAnimationSync.ability(player, 1, 96, remainingEarthBalls, spentEarthBalls);

        // Twelve balls give 144 fragments. Zero balls schedule no fragments, but the cone blast
        // below still runs.
        int fragments = spentEarthBalls * EARTH_FRAGMENTS_PER_BALL;
        for (int fragment = 0; fragment < fragments; fragment++) {
            // Copied into a fresh local so the lambda can capture it.
            int fragmentIndex = fragment;
            int ballIndex = fragment / EARTH_FRAGMENTS_PER_BALL;
            int shardIndex = fragment % EARTH_FRAGMENTS_PER_BALL;
            // Every fragment also waits the fixed flight time. Ball 0, shard 0 with 12 balls lands
            // at 14 + 7 + 0 + 22 = 43 ticks.
            int delay = earthFragmentDelay(ballIndex, shardIndex, spentEarthBalls) + EARTH_FRAGMENT_FLIGHT_TICKS;
            Vec3 direction = earthFragmentDirection(forward, side, up, ballIndex, shardIndex, spentEarthBalls);
            double distance = earthFragmentDistance(ballIndex, shardIndex, range);
            // progress is how far the fragment travels as a fraction of range, capped at 1. It
            // scales the blast size, damage and knockback of that impact.
            double progress = Math.min(1.0, distance / Math.max(1.0, range));
            Vec3 end = start.add(direction.scale(distance));

            AvatarTimedAbilityScheduler.schedule(player.getServer(), delay, () -> {
                if (!player.isAlive() || !AvatarStateManager.isActive(player)) return;

                Vec3 impact = shrapnelImpact(world, player, start, end);
                // Every third fragment makes a larger crater and explosion; the rest are lighter.
                if (fragmentIndex % 3 == 0) {
                    AvatarStateAttackSupport.breakSphereArea(world, player, impact, 4.2 + progress * 4.4, 65f, 980);
                    AvatarStateAttackSupport.safeExplosion(world, player, impact, 5.8f + (float) (progress * 3.0), false, 0);
                } else {
                    AvatarStateAttackSupport.breakSphereArea(world, player, impact, 2.2 + progress * 3.4, 65f, 360);
                    AvatarStateAttackSupport.safeExplosion(world, player, impact, 3.1f + (float) (progress * 2.1), false, 0);
                }
                for (LivingEntity target : AvatarStateAttackSupport.targetsAround(world, player, impact, 4.0 + progress * 8.5)) {
                    target.hurt(player.damageSources().explosion(player, player), 5.0f + (float) (progress * 6.0));
                    AvatarStateAttackSupport.launch(player, target, direction, 1.8 + progress * 3.5, 0.35 + progress * 0.9);
                }
            });
        }

        // Fixed 82-tick delay for the finishing cone over the full range, with a 42 cone setting
        // for targets.
        AvatarTimedAbilityScheduler.schedule(player.getServer(), 82, () -> {
            if (!player.isAlive() || !AvatarStateManager.isActive(player)) return;
            AvatarStateAttackSupport.breakCone(world, player, start, forward, range, 4.0, 22.0, 65f, 12000);
            for (LivingEntity target : AvatarStateAttackSupport.targetsInCone(player, range, 42.0)) {
                target.hurt(player.damageSources().explosion(player, player), 36f);
                AvatarStateAttackSupport.launch(player, target, forward, 8.2, 2.4);
            }
        });

        AbilitySupport.finish(bender);
    }

    /**
     * Splits the balls into two volleys. The first half fires from tick 14 and the second from
     * tick 30, each ball 2 ticks after the previous one. With 12 balls, half is 6, so ball 5 is at
     * tick 24 and ball 6 at tick 30.
     */
    private static int earthVolleyDelay(int index, int total) {
        int half = Math.max(1, (total + 1) / 2);
        return index < half ? 14 + index * 2 : 30 + (index - half) * 2;
    }

    /**
     * Adds 7 ticks plus the shard index, so the shards of one ball land one tick apart.
     */
    private static int earthFragmentDelay(int ballIndex, int shardIndex, int totalBalls) {
        return earthVolleyDelay(ballIndex, totalBalls) + 7 + shardIndex;
    }

    private static Vec3 earthFragmentDirection(Vec3 forward, Vec3 side, Vec3 up, int ballIndex, int shardIndex, int totalBalls) {
        // ballFan runs from -0.5 to 0.5 across the balls and is 0 with a single ball. shardFan
        // runs from -1 to 1 across the 12 shards. The sin and cos terms add a fixed jitter taken
        // from the indices.
        double ballFan = (ballIndex - (totalBalls - 1) * 0.5) / Math.max(1.0, totalBalls - 1.0);
        double shardFan = (shardIndex - (EARTH_FRAGMENTS_PER_BALL - 1) * 0.5) / ((EARTH_FRAGMENTS_PER_BALL - 1) * 0.5);
        double sideSpread = ballFan * 0.74 + shardFan * 0.50 + Math.sin((ballIndex + 1) * (shardIndex + 2) * 0.73) * 0.14;
        double verticalSpread = Math.cos((ballIndex + 3) * (shardIndex + 1) * 0.61) * 0.42 + ((shardIndex % 3) - 1) * 0.12;
        return forward.add(side.scale(sideSpread)).add(up.scale(verticalSpread)).normalize();
    }

    private static double earthFragmentDistance(int ballIndex, int shardIndex, double range) {
        // A pseudo-random fraction from 0 to 0.99 built from the indices. Ball 0, shard 0 gives
        // 11/100 = 0.11, so at range 200 the distance is 42 + 0.11 × 158 = 59.38.
        double hash = ((ballIndex * 37 + shardIndex * 17 + 11) % 100) / 100.0;
        return 42.0 + hash * Math.max(28.0, range - 42.0);
    }

    /**
     * Picks the impact nearest to start among the first block hit and every entity box crossed by
     * the segment. Squared distances are compared. If nothing is hit, it falls back to the ground
     * below end.
     */
    private static Vec3 shrapnelImpact(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 end) {
        Vec3 impact = null;
        double bestDistance = Double.MAX_VALUE;

        BlockHitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) {
            impact = blockHit.getLocation();
            bestDistance = start.distanceToSqr(impact);
        }

        // A broad box along the path, widened by 1.35, selects candidates. Each candidate's own
        // box, widened by 0.85, is then ray-tested exactly.
        AABB path = new AABB(start, end).inflate(1.35);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, path, entity ->
                entity.isAlive() && entity != player
        )) {
            Optional<Vec3> hit = target.getBoundingBox().inflate(0.85).clip(start, end);
            if (hit.isEmpty()) continue;
            double distance = start.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                impact = hit.get();
                bestDistance = distance;
            }
        }

        return impact == null ? groundImpact(world, end) : impact;
    }

    /**
     * Scans straight down from pos, at most 160 blocks and never below the world's minimum build
     * height. It returns a point 0.65 above the centre of the first non-air block, or pos itself
     * if none is found.
     */
    private static Vec3 groundImpact(ServerLevel world, Vec3 pos) {
        BlockPos base = BlockPos.containing(pos);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(base.getX(), base.getY(), base.getZ());
        int minY = Math.max(world.getMinBuildHeight(), mutable.getY() - 160);
        for (int y = mutable.getY(); y >= minY; y--) {
            mutable.set(base.getX(), y, base.getZ());
            if (!world.getBlockState(mutable).isAir()) {
                return Vec3.atCenterOf(mutable).add(0, 0.65, 0);
            }
        }
        return pos;
    }

    public void onRemove(Bender bender) {}
}
