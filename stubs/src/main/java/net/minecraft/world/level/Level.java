// Stand-in for Minecraft: Level, a dimension's blocks (a map, air where unset), entities, time, rules, biome and counters, written for this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    private static final RegistryAccess REGISTRY_ACCESS = new RegistryAccess() {};

    public final boolean isClientSide;
    public final RandomSource random;
    /** Counters for tests: particles spawned (sendParticles/addParticle) and sounds played. */
    public final Map<ParticleOptions, Integer> particleCounts = new LinkedHashMap<>();
    public int soundsPlayed;

    private final ResourceKey<Level> dimension;
    private final Level source;
    private final Map<BlockPos, BlockState> blocks;
    private final Set<BlockPos> randomTickingBlocks;
    private final Map<Integer, Entity> entitiesById;
    private final Map<UUID, Entity> entitiesByUuid;
    private final GameRules gameRules;
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;
    private long dayTime;
    private Holder<Biome> biome = biomeHolder(Biomes.PLAINS);

    /** A level of its own (the server's). */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
        this.source = null;
        this.blocks = new HashMap<>();
        this.randomTickingBlocks = new HashSet<>();
        this.entitiesById = new LinkedHashMap<>();
        this.entitiesByUuid = new HashMap<>();
        this.gameRules = new GameRules();
    }

    /** Host machinery: a client-side view that sees the source level's blocks, entities, time, rules and biome. */
    protected Level(Level source) {
        this.dimension = source.dimension;
        this.isClientSide = true;
        this.random = RandomSource.create();
        this.source = source;
        this.blocks = source.blocks;
        this.randomTickingBlocks = source.randomTickingBlocks;
        this.entitiesById = source.entitiesById;
        this.entitiesByUuid = source.entitiesByUuid;
        this.gameRules = source.gameRules;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return source != null ? source.getGameTime() : gameTime;
    }

    public long getDayTime() {
        return source != null ? source.getDayTime() : dayTime;
    }

    /** Host machinery: sets the game time (as a world saved at that time would start). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Host machinery: advances game time and day time by one tick. */
    protected void advanceTime() {
        // Day time always advances here; in the game it stands still while the doDaylightCycle
        // rule is off.
        gameTime++;
        dayTime++;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public RegistryAccess registryAccess() {
        return REGISTRY_ACCESS;
    }

    // ---- blocks ----

    /** No block here has a block entity. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean isInWorldBounds(BlockPos pos) {
        // Both ±30,000,000 pass here; the game allows x and z from −30,000,000 up to but not
        // including 30,000,000.
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) <= 30_000_000 && Math.abs(pos.getZ()) <= 30_000_000;
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /** Puts the state in the block map; false outside the world, when unchanged, or on a client view (blocks come from the server). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Flags and recursionLeft are ignored, so no neighbour updates, shape updates, onPlace or
        // onRemove run here, unlike the game.
        if (source != null || !isInWorldBounds(pos) || getBlockState(pos) == state) {
            return false;
        }
        BlockPos key = pos.immutable();
        if (state.isAir()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        if (state.isRandomlyTicking()) {
            randomTickingBlocks.add(key);
        } else {
            randomTickingBlocks.remove(key);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        return destroyBlock(pos, drop, breaker, 512);
    }

    /** Replaces the block with its fluid (or air), spawning its drops as item entities when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        // No break sound or particles are played here, unlike the game.
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        FluidState fluid = getFluidState(pos);
        if (drop) {
            Block.dropResources(state, this, pos, null, breaker, ItemStack.EMPTY);
        }
        return setBlock(pos, fluid.createLegacyBlock(), 3, recursionLeft);
    }

    /** Host machinery: the positions of randomly ticking blocks. */
    protected List<BlockPos> randomTickingBlocks() {
        return new ArrayList<>(randomTickingBlocks);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(cursor.set(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    @Override
    public int getSeaLevel() {
        // 63 in every dimension here; in the game it comes from the dimension's generator.
        return 63;
    }

    @Override
    public int getMinBuildHeight() {
        // The overworld's heights hold here for every dimension; in the game they come from the
        // dimension type, so the Nether, for one, builds from 0 to 256.
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return source != null ? source.getBiome(pos) : biome;
    }

    /** Host machinery: sets the one biome of the whole level. */
    public void setBiome(ResourceKey<Biome> key) {
        biome = biomeHolder(key);
    }

    private static Holder<Biome> biomeHolder(ResourceKey<Biome> key) {
        return new Holder.Reference<>(key, new Biome());
    }

    /** Walks the blocks along the ray and returns the first one the context stops at, or a miss at the end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / delta.x;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / delta.y;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / delta.z;
        double tMaxX = tDeltaX * (stepX > 0 ? 1.0 - (from.x - Mth.floor(from.x)) : from.x - Mth.floor(from.x));
        double tMaxY = tDeltaY * (stepY > 0 ? 1.0 - (from.y - Mth.floor(from.y)) : from.y - Mth.floor(from.y));
        double tMaxZ = tDeltaZ * (stepZ > 0 ? 1.0 - (from.z - Mth.floor(from.z)) : from.z - Mth.floor(from.z));
        Direction face = Direction.getNearest(-delta.x, -delta.y, -delta.z);
        boolean first = true;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            // Each stopping block counts as a full cube; the game clips the ray against the
            // block's own shape and fluid shape, so a ray passes the open part of a slab or fence.
            if (context.stopsAt(getBlockState(pos))) {
                if (first) {
                    return new BlockHitResult(from, face, pos, true);
                }
                Vec3 hit = new AABB(pos).clip(from, to).orElse(from);
                return new BlockHitResult(hit, face, pos, false);
            }
            first = false;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) {
                break;
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to.x, to.y, to.z));
    }

    // ---- entities ----

    public Entity getEntity(int id) {
        return entitiesById.get(id);
    }

    /** Host machinery: every entity in the level (a copy). */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entitiesById.values());
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Adds the entity to this level; a client view adds nothing (its entities come from the server). */
    public boolean addFreshEntity(Entity entity) {
        if (isClientSide || entity.isRemoved() || entitiesByUuid.containsKey(entity.getUUID())) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {
    }

    /** Host machinery: takes a removed entity out of the level. */
    public void removeEntity(Entity entity) {
        if (entitiesById.get(entity.getId()) == entity) {
            entitiesById.remove(entity.getId());
        }
        if (entitiesByUuid.get(entity.getUUID()) == entity) {
            entitiesByUuid.remove(entity.getUUID());
        }
        onEntityRemoved(entity);
    }

    protected void onEntityRemoved(Entity entity) {
    }

    protected Entity entityByUuid(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (predicate.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    /** The shapes of the entities that others collide with (boats, shulkers) in the box, as movement gathers them. */
    public List<VoxelShape> getEntityCollisions(Entity entity, AABB box) {
        // Unlike the game, spectators and entities riding the same vehicle as the mover are not
        // left out.
        return getEntities(entity, box, Entity::canBeCollidedWith).stream().map(other -> Shapes.create(other.getBoundingBox())).toList();
    }

    /** The nearest non-spectator player within maxDistance (any distance when negative). */
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : players()) {
            // Dead players are skipped here; the game's nearest-player search only leaves out
            // spectators.
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            double distance = player.distanceToSqr(entity);
            if ((maxDistance < 0.0 || distance < maxDistance * maxDistance) && distance < best) {
                best = distance;
                nearest = player;
            }
        }
        return nearest;
    }

    // ---- effects ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Only counts; no sound reaches any player here, whatever the arguments.
        soundsPlayed++;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource category, float volume, float pitch) {
        soundsPlayed++;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particleCounts.merge(particle, 1, Integer::sum);
    }

    /** Host machinery: all particles counted so far. */
    public int particleCount() {
        int total = 0;
        for (int count : particleCounts.values()) {
            total += count;
        }
        return total;
    }

    /** The boolean is fire (as in the game); blocks are removed unless the interaction is NONE. */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire, interaction);
        // A client view skips the explosion here; in the game Level.explode runs it on either
        // side.
        if (!isClientSide) {
            explosion.explode();
            explosion.finalizeExplosion();
        }
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }

    @Override
    public String toString() {
        return (this instanceof ServerLevel ? "ServerLevel[" : "Level[") + dimension.location() + "]";
    }
}
