/*
 * Spawns a lion turtle in the overworld on a fixed timer. A guarded end-of-tick hook checks every
 * 600 ticks whether one already exists. If none does, it takes the players in turn, searches
 * random columns around each for water at least 10 blocks deep, and spawns a single turtle at the
 * first spot it finds, then settles its island.
 */
package dev.jayden.elementalssubbending.entity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LionTurtleManager {
    /**
     * At 20 ticks per second, 600 ticks is one check every 30 seconds.
     */
    private static final int SPAWN_CHECK_INTERVAL = 600;
    /**
     * Guards register so that repeated calls hook the tick handler only once.
     */
    private static boolean registered;

    private LionTurtleManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(LionTurtleManager::tick);
    }

    private static void tick(MinecraftServer server) {
        if (server.getTickCount() % SPAWN_CHECK_INTERVAL != 0) {
            return;
        }

        ServerLevel world = server.getLevel(Level.OVERWORLD);
        // Any lion turtle the overworld returns here blocks spawning, so the world holds at most
        // one turtle spawned this way.
        if (world == null || !world.getEntities(SubbendingEntities.LION_TURTLE.get(), entity -> true).isEmpty()) {
            return;
        }

        for (ServerPlayer player : world.players()) {
            BlockPos spawn = findDeepWater(world, player.blockPosition());
            if (spawn == null) {
                continue;
            }

            LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), world);
            // The turtle is centred on the water block, with its height taken from the surface Y
            // through the habitat manager and a random facing.
            turtle.moveTo(spawn.getX() + 0.5, LionTurtleHabitatManager.turtleYForStationaryIslandSurface(spawn.getY()), spawn.getZ() + 0.5, world.random.nextFloat() * 360f, 0f);
            turtle.setSeeksAvatar(world.random.nextBoolean());
            // The island is settled only if the world accepted the entity.
            if (world.addFreshEntity(turtle)) {
                turtle.settleSpawnedIsland();
            }
            // Stops after the first player with a usable spot, whether or not the add succeeded,
            // so each check spawns at most one turtle.
            return;
        }
    }

    private static BlockPos findDeepWater(ServerLevel world, BlockPos center) {
        // Tries up to 96 random columns within 384 blocks of the player on each horizontal axis.
        for (int attempt = 0; attempt < 96; attempt++) {
            int x = center.getX() + world.random.nextIntBetweenInclusive(-384, 384);
            int z = center.getZ() + world.random.nextIntBetweenInclusive(-384, 384);
            // The heightmap gives the first free Y, so subtracting 1 gives the top block of the
            // column, which must be water.
            int topY = world.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
            BlockPos surface = new BlockPos(x, topY, z);
            if (!world.getBlockState(surface).is(Blocks.WATER)) {
                continue;
            }

            int depth = 0;
            BlockPos.MutableBlockPos cursor = surface.mutable();
            // Counts water blocks downward and stops at 18. For example, 12 water blocks give a
            // depth of 12 and are accepted, while 9 are rejected by the check below.
            while (depth < 18 && world.getBlockState(cursor).is(Blocks.WATER)) {
                depth++;
                cursor.move(0, -1, 0);
            }
            if (depth >= 10) {
                return surface;
            }
        }
        return null;
    }
}
