/*
 * Grows moon fruit plants on the sea floor around overworld players who stand in warm or lukewarm
 * ocean biomes. A server tick listener, added once by register, runs every 200 ticks. It samples
 * random columns around each such player and may place a waterlogged plant on the first coral,
 * sand or gravel floor under water.
 */
package dev.jayden.elementalssubbending.content;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MoonFruitReefManager {
    private static boolean registered;
    private MoonFruitReefManager() {}

    public static void register() {
        // The guard makes repeated register calls add only one listener.
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(MoonFruitReefManager::tick);
    }

    private static void tick(MinecraftServer server) {
        if (server.getTickCount() % 200 != 0) return; // roughly every 10 seconds
        ServerLevel world = server.getLevel(Level.OVERWORLD);
        if (world == null) return;
        // Players in other dimensions are never checked.
        for (ServerPlayer player : world.players()) {
            if (!isMoonFruitBiome(world, player.blockPosition())) continue;
            seedNear(world, player.blockPosition());
        }
    }

    private static boolean isMoonFruitBiome(ServerLevel world, BlockPos pos) {
        return world.getBiome(pos).is(Biomes.WARM_OCEAN)
                || world.getBiome(pos).is(Biomes.LUKEWARM_OCEAN)
                || world.getBiome(pos).is(Biomes.DEEP_LUKEWARM_OCEAN);
    }

    private static void seedNear(ServerLevel world, BlockPos center) {
        // At most 28 plants per player per run. With 1-in-3 odds that is about 9 when every column
        // finds a floor.
        for (int attempt = 0; attempt < 28; attempt++) {
            // Offsets span -64 to 64 inclusive, a square 129 blocks wide.
            int x = center.getX() + world.random.nextIntBetweenInclusive(-64, 64);
            int z = center.getZ() + world.random.nextIntBetweenInclusive(-64, 64);
            // Scanning starts no higher than sea level. For example, sea level 63 and a player at
            // y 40 give a startY of 56, scanned down to 22.
            int startY = Math.min(world.getSeaLevel(), center.getY() + 16);
            // At most 35 layers are scanned, and never within 5 blocks of the world bottom.
            for (int y = startY; y > world.getMinBuildHeight() + 5 && y > startY - 35; y--) {
                BlockPos floor = new BlockPos(x, y, z);
                BlockState floorState = world.getBlockState(floor);
                BlockPos plantPos = floor.above();
                // The space above must be plain water, so an existing plant, air or any other
                // block is never replaced.
                if (isReefFloor(floorState) && world.getBlockState(plantPos).is(Blocks.WATER)) {
                    if (world.random.nextInt(3) == 0) {
                        // Flag 3 updates neighbours and sends the change to clients, and the age
                        // starts at a random value from 0 to 3.
                        world.setBlock(plantPos, SubbendingContent.MOON_FRUIT_PLANT.get().defaultBlockState()
                                .setValue(MoonFruitPlantBlock.AGE, world.random.nextIntBetweenInclusive(0, 3))
                                .setValue(MoonFruitPlantBlock.WATERLOGGED, true), 3);
                    }
                    // The column ends at the first matching floor, whether or not the roll placed
                    // a plant.
                    break;
                }
            }
        }
    }

    private static boolean isReefFloor(BlockState state) {
        return state.is(BlockTags.CORAL_BLOCKS) || state.is(Blocks.SAND) || state.is(Blocks.GRAVEL);
    }
}
