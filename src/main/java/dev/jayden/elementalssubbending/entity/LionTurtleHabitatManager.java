package dev.jayden.elementalssubbending.entity;

import dev.jayden.elementalssubbending.ElementalsSubbending;
import dev.jayden.elementalssubbending.config.LionTurtleConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Server coordinator for the modeled lion turtle island: stored shell blocks, shell-local/world
 * transforms, movable collision and terrain clearing.
 */
public final class LionTurtleHabitatManager {

    /** Vertical offset from the turtle position to the shell's local origin. */
    public static final double SHELL_Y_OFFSET = 26.35D;
    /** Vertical drop applied to the shell origin while the turtle is stationary. */
    public static final double STATIONARY_SHELL_DROP = 1.125D;
    /** Horizontal shift applied to shell-local coordinates before rotation. */
    public static final double SHELL_GRID_OFFSET_X = -0.5D;
    public static final double SHELL_GRID_OFFSET_Z = -0.5D;
    /** Build-island bounds in shell-local block coordinates. */
    public static final int BUILD_RADIUS_X = 27;
    public static final int BUILD_RADIUS_Z = 27;
    public static final int MIN_BUILD_Y = 0;
    /**
     * Y bounds are inclusive, giving 25 layers.
     */
    public static final int MAX_BUILD_Y = 24;
    /**
     * Layer just below the model's walkable top; its collision box ends at local Y zero so movable
     * collision follows the on-screen island.
     */
    public static final int MODEL_SURFACE_Y = -1;

    private static boolean registered;

    private LionTurtleHabitatManager() {
    }

    public static void register() {
        // Makes registration idempotent, so repeated calls register the server networking once.
        if (registered) {
            return;
        }
        registered = true;
        LionTurtleShellNetworking.registerServer();
    }

    public static void beginDeployment(LionTurtleEntity turtle) {
        if (!(turtle.level() instanceof ServerLevel world)) {
            return;
        }
        // initializeHabitat may already deploy when stationary; deployStoredBlocks then runs
        // regardless of state.
        initializeHabitat(world, turtle);
        deployStoredBlocks(world, turtle);
        turtle.setHabitatDeployed(true);
        turtle.setHabitatReady(true);
        // The clear runs after placement. Its range tops out 11 above the turtle, under the island
        // base: turtle Y 37.775 clears up to 48, while the island starts at 63.
        clearSettlementSpace(world, turtle);
        // A null player sends the sound to every nearby listener.
        world.playSound(null, turtle.blockPosition(), SoundEvents.ELDER_GUARDIAN_AMBIENT,
                SoundSource.NEUTRAL, 3.0F, 0.45F);
    }

    /**
     * Marks the habitat deployed and ready, drops stored blocks outside the build bounds and redeploys
     * the stored blocks when the turtle is stationary. Always returns true.
     */
    public static boolean initializeHabitat(ServerLevel world, LionTurtleEntity turtle) {
        turtle.setHabitatDeployed(true);
        turtle.setHabitatReady(true);
        boolean changed = false;
        // Iterates over a copy because entries are removed inside the loop.
        for (BlockPos relative : List.copyOf(turtle.getShellBlockStorage().entries().keySet())) {
            if (!isValidRelativePosition(relative)) {
                turtle.getShellBlockStorage().remove(relative);
                changed = true;
            }
        }
        if (changed) {
            LionTurtleShellNetworking.sync(turtle);
        }
        if (turtle.isStationary()) {
            deployStoredBlocks(world, turtle);
        }
        // Callers cannot use the result to detect a change.
        return true;
    }

    public static void refreshAttachments(ServerLevel world, LionTurtleEntity turtle) {
        // The stored shell blocks are the attached state; refreshing only resynchronizes them.
        LionTurtleShellNetworking.sync(turtle);
    }

    public static void invalidateSnapshot(LionTurtleEntity turtle) {
        LionTurtleShellNetworking.sync(turtle);
    }

    /**
     * Places the stored shell blocks into the world at the stationary origin, filling in a default
     * island first if storage is empty. Cells holding a different non-replaceable block are left alone.
     */
    public static void deployStoredBlocks(ServerLevel world, LionTurtleEntity turtle) {
        ensureDefaultIsland(turtle);
        for (Map.Entry<BlockPos, StoredShellBlock> entry : turtle.getShellBlockStorage().entries().entrySet()) {
            BlockPos relative = entry.getKey();
            var stored = entry.getValue();
            // Entries outside the bounds or holding air are skipped, even if storage still has
            // them.
            if (!isValidRelativePosition(relative) || stored.state().isAir()) {
                continue;
            }
            BlockPos worldPos = stationaryWorldBlockPos(turtle, relative);
            BlockState current = world.getBlockState(worldPos);
            // Only empty, replaceable or same-block cells are overwritten; flag 3 updates
            // neighbours and sends the change to clients.
            if (current.isAir() || current.canBeReplaced() || current.is(stored.state().getBlock())) {
                world.setBlock(worldPos, stored.state(), 3);
                BlockEntity blockEntity = world.getBlockEntity(worldPos);
                // Stored block-entity data is applied only when the placed block has a block
                // entity and data was stored.
                if (blockEntity != null && stored.blockEntityNbt() != null) {
                    blockEntity.loadWithComponents(stored.blockEntityNbt(), world.registryAccess());
                }
            }
        }
        // Syncs even when nothing was placed.
        LionTurtleShellNetworking.sync(turtle);
    }

    /**
     * Copies the non-air blocks currently inside the island footprint into the shell storage, up to the
     * configured limit, optionally replacing the source cells with air.
     */
    public static void snapshotRealIslandBlocks(ServerLevel world, LionTurtleEntity turtle, boolean removeWorldBlocks) {
        Map<BlockPos, StoredShellBlock> snapshot = new LinkedHashMap<>();
        int limit = LionTurtleConfig.get().maxAttachedBlocks();
        // Every loop level checks the limit, so filling stops as soon as the limit is reached.
        // Layers are taken bottom-up, so lower layers win. A limit of 0 stores an empty map.
        for (int y = MIN_BUILD_Y; y <= MAX_BUILD_Y && snapshot.size() < limit; y++) {
            for (int x = -BUILD_RADIUS_X; x <= BUILD_RADIUS_X && snapshot.size() < limit; x++) {
                for (int z = -BUILD_RADIUS_Z; z <= BUILD_RADIUS_Z && snapshot.size() < limit; z++) {
                    BlockPos relative = new BlockPos(x, y, z);
                    if (!isValidRelativePosition(relative)) {
                        continue;
                    }
                    BlockPos worldPos = stationaryWorldBlockPos(turtle, relative);
                    BlockState state = world.getBlockState(worldPos);
                    if (state.isAir()) {
                        continue;
                    }
                    // Only the block state is kept; no block-entity data is stored here.
                    snapshot.put(relative, new StoredShellBlock(state, null));
                    if (removeWorldBlocks) {
                        // Source cells become air without drops once their state is stored.
                        world.setBlock(worldPos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
        // Replaces the whole storage, not a merge.
        turtle.replaceShellBlocks(snapshot);
        LionTurtleShellNetworking.sync(turtle);
    }

    /** Moves the footprint blocks into shell storage, removing them from the world. */
    public static void stowRealIslandBlocks(ServerLevel world, LionTurtleEntity turtle) {
        snapshotRealIslandBlocks(world, turtle, true);
    }

    /**
     * Re-maps the stored blocks of a moving island onto the stationary grid, keeping each block's local
     * height. Storage is left unchanged if no block lands on a valid cell.
     */
    public static void prepareMovingIslandForSettlement(LionTurtleEntity turtle) {
        // Only a moving turtle with stored blocks needs remapping.
        if (turtle.isStationary() || turtle.getShellBlockStorage().isEmpty()) {
            return;
        }
        Map<BlockPos, StoredShellBlock> remapped = new LinkedHashMap<>();
        BlockPos origin = stationaryWorldBlockOrigin(turtle);
        for (Map.Entry<BlockPos, StoredShellBlock> entry : turtle.getShellBlockStorage().entries().entrySet()) {
            BlockPos relative = entry.getKey();
            var stored = entry.getValue();
            if (stored.state().isAir()) {
                continue;
            }
            // Use each cube's center so the rotated position rounds to a single cell, then make it
            // relative to the stationary origin.
            BlockPos movingWorldPos = BlockPos.containing(attachedBlockWorldCenter(turtle, relative));
            // Only X and Z are remapped through the current yaw; the local Y is kept as stored, so
            // layers stay in the same order.
            BlockPos settledRelative = new BlockPos(movingWorldPos.getX() - origin.getX(), relative.getY(),
                    movingWorldPos.getZ() - origin.getZ());
            // When two rotated blocks round into the same cell, the first in storage iteration
            // order keeps it and the other is dropped. Blocks landing outside the valid footprint
            // are dropped too.
            if (isValidRelativePosition(settledRelative) && !remapped.containsKey(settledRelative)) {
                remapped.put(settledRelative, stored);
            }
        }
        // If nothing survives the remap, the old storage is kept rather than emptying the island.
        if (!remapped.isEmpty()) {
            turtle.replaceShellBlocks(remapped);
        }
    }

    /** Fills empty storage with a flat circular island: grass inside, dirt near the rim. */
    private static void ensureDefaultIsland(LionTurtleEntity turtle) {
        if (!turtle.getShellBlockStorage().isEmpty()) {
            return;
        }
        for (int x = -BUILD_RADIUS_X; x <= BUILD_RADIUS_X; x++) {
            for (int z = -BUILD_RADIUS_Z; z <= BUILD_RADIUS_Z; z++) {
                if (!isInsideModelIsland(x, z)) {
                    continue;
                }
                double nx = x / (double) BUILD_RADIUS_X;
                double nz = z / (double) BUILD_RADIUS_Z;
                // Squared normalized radius. Example on the X axis: x = 24 gives 0.790, which is
                // grass; x = 25 gives 0.857, which is dirt.
                double edge = nx * nx + nz * nz;
                BlockState state = edge > 0.82D ? Blocks.DIRT.defaultBlockState()
                        : Blocks.GRASS_BLOCK.defaultBlockState();
                turtle.getShellBlockStorage().put(new BlockPos(x, 0, z), new StoredShellBlock(state, null));
            }
        }
    }

    public static boolean isValidRelativePosition(BlockPos relative) {
        if (relative.getY() < MIN_BUILD_Y || relative.getY() > MAX_BUILD_Y) {
            return false;
        }
        double x = relative.getX() / (double) BUILD_RADIUS_X;
        double z = relative.getZ() / (double) BUILD_RADIUS_Z;
        // Inclusive ellipse test. Example: (27, 0) and (19, 19) at 0.990 are valid; (20, 19) at
        // 1.044 is not.
        return x * x + z * z <= 1.0D;
    }

    public static int baseIslandSurfaceY(int x, int z) {
        // Integer.MIN_VALUE means the column has no model surface.
        return isInsideModelIsland(x, z) ? 0 : Integer.MIN_VALUE;
    }

    public static boolean isInsideModelIsland(int x, int z) {
        double nx = x / (double) BUILD_RADIUS_X;
        double nz = z / (double) BUILD_RADIUS_Z;
        double distance = nx * nx + nz * nz;
        if (distance > 1.0D) return false;
        return true;
    }

    /** Converts shell-local coordinates to world space using the shell transform. */
    public static Vec3 localToWorld(LionTurtleEntity turtle, Vec3 local) {
        return localToWorld(turtle.getShellTransformPosition(), getShellPlatformYaw(turtle), local);
    }

    public static float getShellPlatformYaw(LionTurtleEntity turtle) {
        return turtle.getShellPlatformYaw();
    }

    public static Vec3 localToWorld(Vec3 turtlePosition, float turtleYaw, Vec3 local) {
        double radians = Math.toRadians(turtleYaw);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double gridX = local.x + SHELL_GRID_OFFSET_X;
        double gridZ = local.z + SHELL_GRID_OFFSET_Z;
        // The grid offset is added before rotating, so at yaw 0 local (0, 0) maps to the turtle
        // position minus half a block on X and Z, and at other yaws it rotates with the shell.
        double x = gridX * cos - gridZ * sin;
        double z = gridX * sin + gridZ * cos;
        return new Vec3(turtlePosition.x + x,
                turtlePosition.y + SHELL_Y_OFFSET + local.y,
                turtlePosition.z + z);
    }

    public static Vec3 attachedBlockWorldOrigin(LionTurtleEntity turtle, BlockPos relative) {
        return attachedBlockTransform(turtle, relative).worldOrigin();
    }

    public static Vec3 attachedBlockWorldOrigin(Vec3 turtlePosition, float turtleYaw, BlockPos relative) {
        return attachedBlockTransform(turtlePosition, turtleYaw, relative).worldOrigin();
    }

    public static AttachedBlockTransform attachedBlockTransform(LionTurtleEntity turtle, BlockPos relative) {
        return attachedBlockTransform(turtle.getShellTransformPosition(), getShellPlatformYaw(turtle), relative);
    }

    /** World position of a shell cube's local corner, together with the yaw to render it with. */
    public static AttachedBlockTransform attachedBlockTransform(Vec3 turtlePosition, float turtleYaw,
                                                                BlockPos relative) {
        Vec3 worldOrigin = localToWorld(turtlePosition, turtleYaw,
                new Vec3(relative.getX(), relative.getY(), relative.getZ()));
        return new AttachedBlockTransform(worldOrigin, -turtleYaw);
    }

    /** The center of a shell cube in world space at any rotation of the body. */
    public static Vec3 attachedBlockWorldCenter(LionTurtleEntity turtle, BlockPos relative) {
        return localToWorld(turtle, new Vec3(relative.getX() + 0.5D, relative.getY() + 0.5D, relative.getZ() + 0.5D));
    }

    /** The world block containing a shell cube's center. */
    public static BlockPos attachedWorldBlockPos(LionTurtleEntity turtle, BlockPos relative) {
        return BlockPos.containing(attachedBlockWorldCenter(turtle, relative));
    }

    /**
     * The stationary grid has no rotation, so local cells are a plain offset from the origin.
     */
    public static BlockPos stationaryWorldBlockPos(LionTurtleEntity turtle, BlockPos relative) {
        BlockPos origin = stationaryWorldBlockOrigin(turtle);
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public static BlockPos stationaryWorldBlockOrigin(LionTurtleEntity turtle) {
        // A stationary turtle uses its own Y lowered by the settle drop; a moving one uses the shell
        // transform. Horizontally the origin is the block under the turtle's position.
        double shellY = turtle.isStationary() ? turtle.getY() - STATIONARY_SHELL_DROP : turtle.getShellTransformPosition().y;
        return BlockPos.containing(turtle.getX(), shellY + SHELL_Y_OFFSET, turtle.getZ());
    }

    /**
     * Turtle Y at which {@link #stationaryWorldBlockOrigin(LionTurtleEntity)} puts the island's base
     * layer one block above the given surface block.
     */
    public static double turtleYForStationaryIslandSurface(int waterSurfaceBlockY) {
        // Inverse of the stationary branch of stationaryWorldBlockOrigin, so the island's base
        // layer sits one block above the surface block. Example: surface block 62 gives 62 + 1 +
        // 1.125 - 26.35 = 37.775, and that origin becomes floor(37.775 - 1.125 + 26.35) = 63.
        return waterSurfaceBlockY + 1.0D + STATIONARY_SHELL_DROP - SHELL_Y_OFFSET;
    }

    public static Vec3 attachedBlockWorldCenter(Vec3 turtlePosition, float turtleYaw, BlockPos relative) {
        return localToWorld(turtlePosition, turtleYaw,
                new Vec3(relative.getX() + 0.5D, relative.getY() + 0.5D, relative.getZ() + 0.5D));
    }

    /** World-to-local conversion using the shell transform. */
    public static Vec3 worldToLocal(LionTurtleEntity turtle, Vec3 world) {
        return worldToLocal(turtle.getShellTransformPosition(), getShellPlatformYaw(turtle), world);
    }

    public static Vec3 worldToLocal(Vec3 turtlePosition, float turtleYaw, Vec3 world) {
        double dx = world.x - turtlePosition.x;
        double dz = world.z - turtlePosition.z;
        double radians = Math.toRadians(turtleYaw);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Undo the grid offset after the inverse rotation, in local space.
        return new Vec3(dx * cos + dz * sin - SHELL_GRID_OFFSET_X,
                world.y - turtlePosition.y - SHELL_Y_OFFSET,
                -dx * sin + dz * cos - SHELL_GRID_OFFSET_Z);
    }

    /**
     * Returns the highest local solid surface within step range of {@code localFeet}, or negative
     * infinity if there is none.
     */
    public static double highestLocalSurface(LionTurtleEntity turtle, Vec3 localFeet) {
        // Floor, not truncation, so a local X of -0.3 maps to column -1.
        int x = Mth.floor(localFeet.x);
        int z = Mth.floor(localFeet.z);
        double best = Double.NEGATIVE_INFINITY;
        // Scan from the top down; the model floor only counts inside the island footprint.
        for (int y = MAX_BUILD_Y; y >= MIN_BUILD_Y; y--) {
            var mounted = turtle.getShellBlockStorage().get(new BlockPos(x, y, z));
            if (mounted == null || mounted.state().isAir()) {
                continue;
            }
            double top = y + 1.0D;
            // Accepts a top from 0.48 below to 0.22 above the feet. Scanning from the top and
            // breaking keeps the highest one. Example: feet at 3.9 accept a top of 4 but not 5.
            if (top <= localFeet.y + 0.22D && top >= localFeet.y - 0.48D) {
                best = top;
                break;
            }
        }
        // The model floor's top is local 0, since MODEL_SURFACE_Y is -1. It only counts inside the
        // island footprint and may raise the result above a stored-block top.
        if (isInsideModelIsland(x, z) && MODEL_SURFACE_Y + 1.0D <= localFeet.y + 0.22D
                && MODEL_SURFACE_Y + 1.0D >= localFeet.y - 0.48D) {
            best = Math.max(best, MODEL_SURFACE_Y + 1.0D);
        }
        return best;
    }

    /** Set while {@link #moveWithPlatform(Entity, Vec3)} is moving an entity. */
    private static final ThreadLocal<Boolean> PLATFORM_CARRY = ThreadLocal.withInitial(() -> false);

    public static boolean isApplyingPlatformCarry() {
        return PLATFORM_CARRY.get();
    }

    /** Moves an entity by the platform's displacement with the platform-carry flag set. */
    public static void moveWithPlatform(Entity entity, Vec3 movement) {
        // The flag is per thread, and finally resets it even if the move throws.
        PLATFORM_CARRY.set(true);
        try {
            entity.move(MoverType.SELF, movement);
        } finally {
            PLATFORM_CARRY.set(false);
        }
    }

    public static AABB shellCollisionBox(LionTurtleEntity turtle, BlockPos relative) {
        Vec3 a = attachedBlockWorldOrigin(turtle, relative);
        Vec3 b = localToWorld(turtle, new Vec3(relative.getX() + 1, relative.getY(), relative.getZ()));
        Vec3 c = localToWorld(turtle, new Vec3(relative.getX(), relative.getY(), relative.getZ() + 1));
        Vec3 d = localToWorld(turtle, new Vec3(relative.getX() + 1, relative.getY(), relative.getZ() + 1));
        double minX = Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x));
        double maxX = Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x));
        double minZ = Math.min(Math.min(a.z, b.z), Math.min(c.z, d.z));
        double maxZ = Math.max(Math.max(a.z, b.z), Math.max(c.z, d.z));
        // Axis-aligned bounds of the four rotated bottom corners, one block tall. Away from right
        // angles the box is wider than the cube: at 45 degrees each side is about 1.414.
        return new AABB(minX, a.y, minZ, maxX, a.y + 1.0D, maxZ);
    }

    public static AABB modelIslandCollisionBox(LionTurtleEntity turtle, int x, int z) {
        // With MODEL_SURFACE_Y at -1, this box spans local Y -1 to 0, so its top matches the
        // walkable model surface.
        return shellCollisionBox(turtle, new BlockPos(x, MODEL_SURFACE_Y, z));
    }

    /** Stores a block at a free, valid shell cell if the configured block limit allows it. */
    public static boolean placeBlock(LionTurtleEntity turtle, BlockPos relative, BlockState state,
                                     CompoundTag blockEntityNbt) {
        if (!isValidRelativePosition(relative)) {
            return false;
        }
        // Air and occupied cells are rejected. The limit test uses >=, so storage never grows past
        // the configured maximum through this method.
        if (state.isAir() || turtle.getShellBlockStorage().contains(relative)) {
            return false;
        }
        if (turtle.getShellBlockStorage().size() >= LionTurtleConfig.get().maxAttachedBlocks()) {
            return false;
        }
        turtle.getShellBlockStorage().put(relative, new StoredShellBlock(state, blockEntityNbt));
        LionTurtleShellNetworking.sync(turtle);
        logAttachedBlock("placed", turtle, relative);
        return true;
    }

    public static StoredShellBlock removeBlock(LionTurtleEntity turtle, BlockPos relative) {
        StoredShellBlock removed = turtle.getShellBlockStorage().remove(relative);
        // Syncs only when a block was actually removed.
        if (removed != null) {
            LionTurtleShellNetworking.sync(turtle);
        }
        return removed;
    }

    /** Shell-local position of the first stored block along the ray, or null. */
    public static BlockPos raycastMountedBlock(LionTurtleEntity turtle, Vec3 start, Vec3 end) {
        ShellBlockHit hit = raycastMountedBlockHit(turtle, start, end);
        return hit == null ? null : hit.relative();
    }

    /**
     * Steps the ray through shell-local space and returns the first stored block it enters, together
     * with the face crossed immediately before it.
     */
    public static ShellBlockHit raycastMountedBlockHit(LionTurtleEntity turtle, Vec3 start, Vec3 end) {
        // Interaction uses the shell's interaction pose rather than its transform pose.
        Vec3 posePosition = turtle.getShellInteractionPosition();
        float poseYaw = turtle.getShellInteractionYaw();
        Vec3 localStart = worldToLocal(posePosition, poseYaw, start);
        Vec3 localEnd = worldToLocal(posePosition, poseYaw, end);
        Vec3 localDelta = localEnd.subtract(localStart);
        // Samples at 32 per local block, with at least one step; steps + 1 samples include both
        // ends. Example: a 5-block ray takes 160 steps and 161 samples.
        int steps = Math.max(1, Mth.ceil(localDelta.length() * 32.0D));
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 local = localStart.add(localDelta.scale((double) i / steps));
            BlockPos relative = BlockPos.containing(local);
            // Test each sample directly against the stored cells in the local grid.
            boolean hitStoredBlock = turtle.getShellBlockStorage().contains(relative);
            // A hit is reported only when the samples enter a new cell. The first sample has no
            // previous cell, so a ray starting inside a stored block hits it at once, with the
            // face taken from the ray direction.
            if (!relative.equals(previous) && hitStoredBlock) {
                Direction face = faceFromTransition(relative, previous, localDelta);
                double distance = localStart.distanceToSqr(local);
                return new ShellBlockHit(relative, face, distance);
            }
            previous = relative;
        }
        return null;
    }

    /**
     * The cell next to the hit face of a stored block, or the model surface cell hit by the ray when no
     * stored block is hit. Returns null if that cell is invalid or already occupied.
     */
    public static BlockPos placementPosition(LionTurtleEntity turtle, Vec3 start, Vec3 end) {
        ShellBlockHit hit = raycastMountedBlockHit(turtle, start, end);
        BlockPos placement;
        if (hit == null) {
            placement = raycastModelSurface(turtle, start, end);
        } else {
            // Placement goes into the cell beyond the hit face.
            placement = hit.relative().relative(hit.face());
        }
        return placement != null && isValidRelativePosition(placement)
                && !turtle.getShellBlockStorage().contains(placement) ? placement : null;
    }

    private static BlockPos raycastModelSurface(LionTurtleEntity turtle, Vec3 start, Vec3 end) {
        Vec3 posePosition = turtle.getShellInteractionPosition();
        float poseYaw = turtle.getShellInteractionYaw();
        Vec3 localStart = worldToLocal(posePosition, poseYaw, start);
        Vec3 localEnd = worldToLocal(posePosition, poseYaw, end);
        double dy = localEnd.y - localStart.y;
        // A ray nearly parallel to the surface plane never crosses it.
        if (Math.abs(dy) < 1.0E-5D) return null;
        // Parameter where the segment crosses the local plane y = 0, the model surface. Crossings
        // before the start or past the end give no cell.
        double t = -localStart.y / dy;
        if (t < 0.0D || t > 1.0D) return null;
        Vec3 hit = localStart.lerp(localEnd, t);
        int x = Mth.floor(hit.x);
        int z = Mth.floor(hit.z);
        // A surface hit always places on layer 0.
        return isInsideModelIsland(x, z) ? new BlockPos(x, 0, z) : null;
    }

    private static Direction faceFromTransition(BlockPos hit, BlockPos previous, Vec3 ray) {
        if (previous != null) {
            // The cell delta matches a Direction only for a face-adjacent move. A diagonal move
            // between samples matches none and falls through to the ray-based face.
            int dx = previous.getX() - hit.getX();
            int dy = previous.getY() - hit.getY();
            int dz = previous.getZ() - hit.getZ();
            for (Direction direction : Direction.values()) {
                if (direction.getStepX() == dx && direction.getStepY() == dy && direction.getStepZ() == dz) {
                    return direction;
                }
            }
        }
        // The negated ray gives the face pointing back toward the ray start.
        return Direction.getNearest(-ray.x, -ray.y, -ray.z);
    }

    /** Highest shell support within a step of {@code feetY} at a world column, as a world Y. */
    public static double highestSurfaceAt(LionTurtleEntity turtle, double worldX, double worldZ, double feetY) {
        Vec3 local = worldToLocal(turtle, new Vec3(worldX, feetY, worldZ));
        int x = Mth.floor(local.x);
        int z = Mth.floor(local.z);
        double best = Double.NEGATIVE_INFINITY;
        for (Map.Entry<BlockPos, StoredShellBlock> entry : turtle.getShellBlockStorage().entries().entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.getX() != x || pos.getZ() != z || entry.getValue().state().isAir()) continue;
            // Yaw only rotates horizontally, so a world top is the transform Y plus offset plus
            // layer height. The accepted window is more than 2.25 below and at most 0.70 above the
            // feet.
            double top = turtle.getShellTransformPosition().y + SHELL_Y_OFFSET + pos.getY() + 1.0D;
            if (top <= feetY + 0.70D && top > feetY - 2.25D && top > best) {
                best = top;
            }
        }
        if (isInsideModelIsland(x, z)) {
            double top = turtle.getShellTransformPosition().y + SHELL_Y_OFFSET;
            if (top <= feetY + 0.70D && top > feetY - 2.25D) best = Math.max(best, top);
        }
        return best;
    }

    /**
     * Breaks every solid, non-replaceable, non-water block in an elliptical area around the settled
     * turtle. Whether the broken blocks drop follows
     * {@link LionTurtleConfig#dropBrokenCollisionBlocks}.
     */
    public static void clearSettlementSpace(ServerLevel world, LionTurtleEntity turtle) {
        boolean drop = LionTurtleConfig.get().dropBrokenCollisionBlocks;
        BlockPos center = turtle.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The ellipse is narrower along X than along Z.
        for (int x = -22; x <= 22; x++) {
            for (int z = -27; z <= 27; z++) {
                double nx = x / 22.0D;
                double nz = z / 27.0D;
                if (nx * nx + nz * nz > 1.0D) continue;
                // From four blocks below the turtle up to eleven above it.
                for (int y = -4; y <= 11; y++) {
                    cursor.set(center.getX() + x, center.getY() + y, center.getZ() + z);
                    BlockState state = world.getBlockState(cursor);
                    // Air, water and replaceable blocks are kept; everything else is broken, with
                    // the turtle as the breaker.
                    if (state.isAir() || state.is(Blocks.WATER) || state.canBeReplaced()) continue;
                    world.destroyBlock(cursor, drop, turtle);
                }
            }
        }
    }

    /**
     * Every fourth tick while moving horizontally, breaks the solid, non-replaceable, non-water blocks
     * in a box ahead of the turtle in its direction of motion.
     */
    public static void clearTravelCollisions(ServerLevel world, LionTurtleEntity turtle, Vec3 motion) {
        // The squared threshold 1.0E-4 means at least 0.01 blocks of horizontal motion. It also
        // guarantees normalize below never sees a zero vector.
        if (motion.horizontalDistanceSqr() < 1.0E-4D || turtle.tickCount % 4 != 0) return;
        boolean drop = LionTurtleConfig.get().dropBrokenCollisionBlocks;
        Vec3 forward = motion.multiply(1.0D, 0.0D, 1.0D).normalize();
        // The box is centred 20 blocks ahead, extends 17 each way, and spans from 5 below to 38
        // above the turtle. That is 35 by 35 by 44 = 53,900 positions per pass.
        Vec3 center = turtle.position().add(forward.scale(20.0D));
        AABB front = new AABB(center.x - 17.0D, turtle.getY() - 5.0D, center.z - 17.0D,
                center.x + 17.0D, turtle.getY() + 38.0D, center.z + 17.0D);
        BlockPos.betweenClosed(BlockPos.containing(front.minX, front.minY, front.minZ),
                        BlockPos.containing(front.maxX, front.maxY, front.maxZ))
                .forEach(pos -> {
                    BlockState state = world.getBlockState(pos);
                    if (state.isAir() || state.is(Blocks.WATER) || state.canBeReplaced()) return;
                    world.destroyBlock(pos, drop, turtle);
                });
    }

    /**
     * Every fourth tick, breaks the solid, non-replaceable, non-water blocks in an elliptical column
     * around the turtle at its next Y.
     */
    public static void clearSubmergeCollisions(ServerLevel world, LionTurtleEntity turtle, double nextY) {
        // Unlike travel clearing, this runs every fourth tick with no motion check.
        if (turtle.tickCount % 4 != 0) return;
        boolean drop = LionTurtleConfig.get().dropBrokenCollisionBlocks;
        int centerX = Mth.floor(turtle.getX());
        int centerZ = Mth.floor(turtle.getZ());
        // Uses the next Y but the current X and Z, clearing from 7 below to 29 above that Y in an
        // 18 by 24 ellipse.
        int baseY = Mth.floor(nextY);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -18; x <= 18; x++) {
            for (int z = -24; z <= 24; z++) {
                double nx = x / 18.0D;
                double nz = z / 24.0D;
                if (nx * nx + nz * nz > 1.0D) continue;
                for (int y = -7; y <= 29; y++) {
                    cursor.set(centerX + x, baseY + y, centerZ + z);
                    BlockState state = world.getBlockState(cursor);
                    if (state.isAir() || state.is(Blocks.WATER) || state.canBeReplaced()) continue;
                    world.destroyBlock(cursor, drop, turtle);
                }
            }
        }
    }

    /** Breaks the deployed island blocks without drops when stationary, then clears the shell storage. */
    public static void destroyIsland(ServerLevel world, LionTurtleEntity turtle) {
        // World blocks are broken only when the island is deployed on the stationary grid; a
        // moving turtle only loses its storage.
        if (turtle.isStationary()) {
            for (BlockPos relative : List.copyOf(turtle.getShellBlockStorage().entries().keySet())) {
                BlockPos worldPos = stationaryWorldBlockPos(turtle, relative);
                BlockState state = world.getBlockState(worldPos);
                // Only cells still holding the stored block type are broken, without drops, so
                // blocks later placed by others survive.
                if (!state.isAir() && state.is(turtle.getShellBlockStorage().get(relative).state().getBlock())) {
                    world.destroyBlock(worldPos, false, turtle);
                }
            }
        }
        // Storage is cleared in both states.
        turtle.getShellBlockStorage().clear();
        LionTurtleShellNetworking.sync(turtle);
    }

    /**
     * distanceSquared is measured in shell-local units to the sample point where the cell was
     * entered.
     */
    public record ShellBlockHit(BlockPos relative, Direction face, double distanceSquared) {
    }

    /** World corner of a shell cube and the yaw to render it with. */
    public record AttachedBlockTransform(Vec3 worldOrigin, float renderYawDegrees) {
    }

    private static void logAttachedBlock(String action, LionTurtleEntity turtle, BlockPos relative) {
        if (!LionTurtleConfig.get().debugAttachedBlocks) {
            return;
        }
        AttachedBlockTransform transform = attachedBlockTransform(turtle, relative);
        Vec3 world = transform.worldOrigin();
        Vec3 center = attachedBlockWorldCenter(turtle, relative);
        ElementalsSubbending.LOGGER.info(
                "Lion turtle attached block {}: turtle={} local=({}, {}, {}) origin=({}, {}, {}) center=({}, {}, {}) renderYaw={}",
                action,
                turtle.getId(),
                relative.getX(),
                relative.getY(),
                relative.getZ(),
                String.format("%.3f", world.x),
                String.format("%.3f", world.y),
                String.format("%.3f", world.z),
                String.format("%.3f", center.x),
                String.format("%.3f", center.y),
                String.format("%.3f", center.z),
                String.format("%.2f", transform.renderYawDegrees()));
    }
}
