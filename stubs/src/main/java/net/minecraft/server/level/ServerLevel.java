// Stand-in for Minecraft: ServerLevel, the server's level: ticking, players, tracking events, particles and saved data, written for this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private BlockPos spawnPos;
    private float spawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false, seed);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dimension);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return Collections.unmodifiableList(players);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> predicate) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (predicate.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    public Entity getEntity(UUID uuid) {
        return entityByUuid(uuid);
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && !entity.isRemoved() && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    /** Counts the particles (count, at least 1) for tests; returns how many players are within 32 blocks. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // No packet reaches any client. The particle is only tallied in particleCounts, while the
        // game sends a particle packet to each player in range.
        particleCounts.merge(particle, Math.max(count, 1), Integer::sum);
        int seen = 0;
        for (ServerPlayer player : players) {
            if (player.distanceToSqr(x, y, z) < 32.0 * 32.0) {
                seen++;
            }
        }
        return seen;
    }

    /** The spawn point: the one set, or the top of the column at 0, 0. */
    public BlockPos getSharedSpawnPos() {
        return spawnPos != null ? spawnPos : new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    public float getSharedSpawnAngle() {
        return spawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        spawnPos = pos.immutable();
        spawnAngle = angle;
    }

    /** Host machinery: one game tick: time, every entity's tick(), then random block ticks. */
    public void tick() {
        advanceTime();
        // This ticks every entity that is not removed, with no chunk loading and no passengers
        // ticked through their vehicle as the game does.
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.tickCount++;
            entity.tick();
        }
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed > 0) {
            for (BlockPos pos : randomTickingBlocks()) {
                // Each block is tried on its own with odds of speed in 4096, where the game picks
                // speed random positions in each 16×16×16 section, which gives the same rate on
                // average.
                if (random.nextInt(4096) < speed) {
                    BlockState state = getBlockState(pos);
                    if (state.isRandomlyTicking()) {
                        state.randomTick(this, pos, random);
                    }
                }
            }
        }
    }

    /** A player joining sees every non-player entity; every entity added is seen by each player in the level. */
    @Override
    protected void onEntityAdded(Entity entity) {
        // Tracking here ignores distance and view range: every player in the level tracks every
        // entity at once, while the game starts tracking only when an entity comes into range.
        if (entity instanceof ServerPlayer player) {
            players.add(player);
            for (Entity other : getAllEntities()) {
                if (other != player && !(other instanceof Player)) {
                    EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, player);
                }
            }
        }
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player != entity) {
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
            }
        }
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        // This fires no STOP_TRACKING event, while Fabric fires one in the game when a tracked
        // entity is removed or leaves a player's view.
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
        }
    }
}
