/*
 * Runs the lion turtle's spawning and habitat behaviour through the game's tick loop. The first
 * test shows that no turtle appears without deep water and that one appears once an ocean is
 * filled around the player. That turtle settles with an island on the surface, clears blocks from
 * its space with drops set by LionTurtleConfig, and no second turtle follows. The second test
 * loads an awake turtle from NBT far from spawn; it swims toward the Avatar before settling. water
 * builds the oceans both tests need.
 */
package dev.jayden.elementalssubbending.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.config.LionTurtleConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J30: the lion turtle appears in deep water near a player and settles; it clears its space and seeks the Avatar. */
class LionTurtleManagerTest {
    @Test
    void appearsInDeepWaterNearThePlayerAndSettlesWithItsIsland() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerLevel level = game.level();
        // 600 ticks on the dry starting world spawn no turtle.
        game.tick(600);
        assertTrue(turtles(level).isEmpty(), "no deep water, no lion turtle");

        water(level, 80, 54, 63, 0); // an ocean ten blocks deep (the manager asks for ten) around the player
        // Allows up to eight more 600-tick spans and stops as soon as a turtle exists, so the test
        // does not depend on which span it appears in.
        for (int i = 0; i < 8 && turtles(level).isEmpty(); i++) {
            game.tick(600);
        }
        assertEquals(1, turtles(level).size());
        LionTurtleEntity turtle = turtles(level).get(0);
        assertTrue(turtle.isStationary());
        // The island origin sits at y 64, one above the water's top layer at 63, with grass on it
        // and water below.
        BlockPos origin = LionTurtleHabitatManager.stationaryWorldBlockOrigin(turtle);
        assertEquals(64, origin.getY(), "the island lies on the water surface");
        assertTrue(level.getBlockState(origin.below()).is(Blocks.WATER));
        assertTrue(level.getBlockState(origin).is(Blocks.GRASS_BLOCK));
        // The shell is stored as 2289 blocks.
        assertEquals(2289, turtle.getShellBlockStorage().size());

        // Settled, it breaks what stands in its space every 40 ticks, dropping it only as LionTurtleConfig says.
        LionTurtleConfig.get().dropBrokenCollisionBlocks = false;
        // A stone block 5 blocks east of the turtle stands in its space. One cycle breaks it, and
        // with drops off no item appears within 30 blocks.
        BlockPos kept = turtle.blockPosition().offset(5, 0, 0);
        level.setBlock(kept, Blocks.STONE.defaultBlockState(), 3);
        game.tick(40);
        assertTrue(level.getBlockState(kept).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(kept).inflate(30)).isEmpty());
        // With drops on, the next break leaves a stone item nearby.
        LionTurtleConfig.get().dropBrokenCollisionBlocks = true;
        level.setBlock(kept, Blocks.STONE.defaultBlockState(), 3);
        game.tick(40);
        assertTrue(level.getBlockState(kept).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(kept).inflate(30)).get(0).getItem().is(Items.STONE));

        // A further 600 ticks spawn no second turtle while this one is loaded.
        game.tick(600);
        assertEquals(1, turtles(level).size(), "no second turtle while one is loaded");
    }

    @Test
    void anAwakeTurtleSeeksTheAvatarThenSettlesInDeepWater() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerLevel level = game.level();
        // A smaller ocean, 41 blocks square and 34 deep from y 30 to 63, centred on x -300, far
        // from the player.
        water(level, 20, 30, 63, -300);
        // These tags make the turtle load as already initialized and seeking the Avatar; they are
        // loaded before the turtle is placed and added.
        CompoundTag awake = new CompoundTag();
        awake.putBoolean("SeeksAvatar", true);
        awake.putBoolean("HabitatInitialized", true);
        awake.putInt("IslandModelVersion", 8);
        LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), level);
        turtle.load(awake);
        turtle.moveTo(-299.5, 38.775, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(turtle);
        assertEquals(1, game.command("/subbending avatar set Dev"));

        // After 40 ticks the turtle is moving. Its x has grown from -299.5 toward the Avatar near
        // x 0, its yaw has turned below -10 toward the east, and its z is unchanged.
        game.tick(40);
        assertFalse(turtle.isStationary());
        assertTrue(turtle.getX() > -299.2 && turtle.getYRot() < -10.0F, "it swims toward the Avatar: " + turtle.getX());
        assertEquals(0.5, turtle.getZ(), 1.0E-6);

        // After 360 more ticks in open water it is stationary, with its island's grass at the
        // origin.
        game.tick(360); // 360 ticks in a large body of water
        assertTrue(turtle.isStationary());
        assertTrue(level.getBlockState(LionTurtleHabitatManager.stationaryWorldBlockOrigin(turtle)).is(Blocks.GRASS_BLOCK));
    }

    /**
     * Every loaded lion turtle in the level; the predicate accepts all of them.
     */
    private static List<? extends LionTurtleEntity> turtles(ServerLevel level) {
        return level.getEntities(SubbendingEntities.LION_TURTLE.get(), entity -> true);
    }

    /** Water in the air of a square of the given half-width around (centerX, 0), from minY to maxY. */
    static void water(ServerLevel level, int half, int minY, int maxY, int centerX) {
        // betweenClosed includes both corners, so half 80 gives 161 by 161 columns; only air is
        // replaced, so existing blocks stay.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(centerX - half, minY, -half), new BlockPos(centerX + half, maxY, half))) {
            if (level.getBlockState(pos).isAir()) {
                level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
            }
        }
    }
}
