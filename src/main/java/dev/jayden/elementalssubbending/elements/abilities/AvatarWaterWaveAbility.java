/*
 * Avatar water wave. After the chi and state gate, it refuses unless the player is in water or at
 * least 16 water blocks are nearby. It then schedules 24 slices every two ticks from tick 14, each
 * 3.75 blocks further along the horizontal look direction. Each slice places temporary water that
 * reverts after 18 ticks, hits nearby entities, and at intervals explodes or breaks blocks. A
 * final strike at tick 64 breaks a long cone and launches the targets in it.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarGriefingRules;
import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.jayden.elementalssubbending.avatar.AvatarTimedAbilityScheduler;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;

public class AvatarWaterWaveAbility implements Ability {
    @Override
    public void onCall(Bender bender, long time) {
        ServerPlayer player = AvatarStateAttackSupport.activeAvatar(bender, 52.0f, "avatarWaterWave");
        if (player == null) {
            return;
        }

        ServerLevel world = player.serverLevel();
        // The block scan only runs when the player is not in water. It covers 24 blocks
        // horizontally, 8 below to 6 above, and stops at 16.
        if (!player.isInWater() && nearbyWaterBlocks(world, player.blockPosition(), 24, 16) < 16) {
            player.displayClientMessage(Component.literal("Avatar Water Wave needs a large body of water nearby."), true);
            AbilitySupport.finish(bender);
            return;
        }
        Vec3 lookDirection = AvatarStateAttackSupport.forward(player);
        // Flattening keeps the wave level. When looking straight up or down, the raw look vector
        // is used instead.
        Vec3 flatDirection = new Vec3(lookDirection.x, 0.0, lookDirection.z);
        if (flatDirection.lengthSqr() < 0.001) {
            flatDirection = lookDirection;
        }
        Vec3 waveDirection = flatDirection.normalize();
        Vec3 start = player.position().add(0.0, 0.35, 0.0).add(waveDirection.scale(2.0));

        world.playSound(null, player.blockPosition(), SoundEvents.GENERIC_SWIM, SoundSource.PLAYERS, 2.0f, 0.55f);
        AvatarStateAnimationSync.ability(player, 2, 96);
        for (int i = 1; i <= 24; i++) {
            int step = i;
            // Step i runs at tick 12 + 2i, from 14 to 60.
            AvatarTimedAbilityScheduler.schedule(player.getServer(), 12 + i * 2, () -> {
                if (!player.isAlive() || !AvatarStateManager.isActive(player)) {
                    return;
                }

                // At step 10: travel 37.5, radius 5.3, height 4. At step 24: travel 90, radius
                // 9.22, height 6. The 7.5 radius cap is not reached within 24 steps.
                double travel = step * 3.75;
                double radius = 2.5 + Math.min(7.5, step * 0.28);
                Vec3 center = start.add(waveDirection.scale(travel));
                placeWaterWaveSlice(world, player, center, waveDirection, radius, 2 + Mth.floor(Math.min(4.0, step * 0.2)), 18);
                // Every third step adds a 1.25-power explosion that breaks no blocks, skipped
                // within 8 blocks of the player.
                if (step % 3 == 0) {
                    AvatarStateAttackSupport.safeExplosion(world, player, center, 1.25f, false, 8.0);
                }
                if (step % 2 == 0) {
                    // Every second step carves a core at 35% of the slice radius.
                    AvatarStateAttackSupport.breakSphereArea(world, player, center, radius * 0.35, 25.0f, 140);
                }

                for (LivingEntity target : AvatarStateAttackSupport.targetsAround(world, player, center, radius + 2.5)) {
                    target.setAirSupply(0);
                    target.hurt(player.damageSources().playerAttack(player), 4.0f);
                    AvatarStateAttackSupport.launch(player, target, waveDirection, 2.2, 0.7);
                }

            });
        }

        // Runs after the last slice at tick 60. breakCone starts from the wave start along the
        // flat direction, while targetsInCone uses the eye and the raw look direction.
        AvatarTimedAbilityScheduler.schedule(player.getServer(), 64, () -> {
            if (!player.isAlive() || !AvatarStateManager.isActive(player)) {
                return;
            }

            AvatarStateAttackSupport.breakCone(world, player, start, waveDirection, 92.0, 2.8, 9.0, 25.0f, 2600);
            for (LivingEntity target : AvatarStateAttackSupport.targetsInCone(player, 92.0, 16.0)) {
                target.setAirSupply(0);
                target.hurt(player.damageSources().playerAttack(player), 14.0f);
                AvatarStateAttackSupport.launch(player, target, waveDirection, 5.8, 1.6);
                target.extinguishFire();
            }
        });

        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {
    }

    // Counts water blocks around the center, stopping early once stopAt is reached.
    private static int nearbyWaterBlocks(ServerLevel world, BlockPos center, int horizontalRadius, int stopAt) {
        int count = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Every loop checks count, so the scan ends as soon as stopAt is reached.
        for (int y = -8; y <= 6 && count < stopAt; y++) {
            for (int x = -horizontalRadius; x <= horizontalRadius && count < stopAt; x++) {
                for (int z = -horizontalRadius; z <= horizontalRadius && count < stopAt; z++) {
                    pos.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (world.getFluidState(pos).is(Fluids.WATER)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Columns are spaced two blocks apart across the width and shrink to 65% of waveHeight at the
     * edges. A sine crest shifts each block up to 0.35 forward or back, and two layers sit at
     * depth -1 and +1. With width 5.3, the edge column at s = 6 reaches height 2 for waveHeight 4.
     * placed stops one slice from scheduling the same block twice.
     */
    private static void placeWaterWaveSlice(ServerLevel world, ServerPlayer player, Vec3 center, Vec3 direction, double width, int waveHeight, int duration) {
        Vec3 side = AvatarStateAttackSupport.side(direction);
        Set<Long> placed = new HashSet<>();
        int half = Mth.ceil(width);
        for (int s = -half; s <= half; s += 2) {
            double curve = Math.abs(s) / Math.max(1.0, width);
            int maxY = Math.max(1, Mth.floor(waveHeight * (1.0 - curve * 0.35)));
            for (int y = 0; y <= maxY; y++) {
                double crest = Math.sin((s + y) * 0.65) * 0.35;
                for (int depth = -1; depth <= 1; depth += 2) {
                    Vec3 pos = center.add(side.scale(s)).add(direction.scale(depth + crest)).add(0.0, y, 0.0);
                    BlockPos block = BlockPos.containing(pos);
                    if (placed.add(block.asLong())) {
                        placeTemporaryWater(world, player, block, duration);
                    }
                }
            }
        }
    }

    private static void placeTemporaryWater(ServerLevel world, ServerPlayer player, BlockPos pos, int duration) {
        if (!AvatarGriefingRules.canDamageBlocks(world)) {
            return;
        }
        if (!world.isInWorldBounds(pos)) {
            return;
        }

        BlockState previous = world.getBlockState(pos);
        // Only air is replaced, and its previous state is captured for restoring.
        if (previous.is(Blocks.WATER) || !previous.isAir()) {
            return;
        }

        world.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
        AvatarTimedAbilityScheduler.schedule(player.getServer(), duration, () -> {
            // The block is restored only if it is still water, so anything placed there since is
            // left alone. Flag 3 sends block updates and notifies clients.
            if (world.getBlockState(pos).is(Blocks.WATER)) {
                world.setBlock(pos, previous, 3);
            }
        });
    }

}
