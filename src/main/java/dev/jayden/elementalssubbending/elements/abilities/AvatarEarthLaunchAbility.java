/*
 * Runs a charged earth move for a player in the Avatar state: a press starts a charge, a release
 * tears three chunks of bendable ground from behind the player, flings the player forward and
 * keeps the ripped blocks floating behind them, and a second press hurls the three chunks along
 * fanned rays where each one explodes. All state is static and shared by every instance: CHARGING
 * and CARRIED are keyed by player UUID, and THROWN_CHUNKS holds one entry per thrown group. A
 * single end-of-server-tick handler, installed by register, prunes charges, steers or expires
 * carried blocks and then resolves thrown chunks, so register must run before any of that state
 * can advance.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarGriefingRules;
import dev.jayden.elementalssubbending.avatar.AvatarStateAnimationSync;
import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Instances hold no state of their own; handleAction on any instance acts on the static
 * collections below.
 */
public class AvatarEarthLaunchAbility implements Ability {
    /**
     * Action codes accepted by handleAction; any other value does nothing after the unlock check.
     */
    private static final int ACTION_PRESS = 0;
    private static final int ACTION_RELEASE = 1;
    /**
     * Visual ids passed to AvatarStateAnimationSync for the carry and throw animations.
     */
    private static final int VISUAL_CARRY = 6;
    private static final int VISUAL_THROW = 7;
    /**
     * 6000 ticks, five minutes at 20 ticks per second; used as the carry animation length and as
     * the age after which tickServer discards blocks that were never thrown.
     */
    private static final int CARRIED_TICKS = 20 * 300;
    /**
     * Holds an entry only between a press and its release; the value records the world time of the
     * press.
     */
    private static final Map<UUID, ChargeState> CHARGING = new HashMap<>();
    /**
     * One carried set per player; its presence is what turns the next press into a throw.
     */
    private static final Map<UUID, CarriedState> CARRIED = new HashMap<>();
    /**
     * Thrown groups awaiting detonation; tickThrownChunks removes each entry once it explodes or
     * its caster is gone.
     */
    private static final List<ThrownChunk> THROWN_CHUNKS = new ArrayList<>();
    /**
     * Guards register so repeated calls add the tick handler only once.
     */
    private static boolean registered;

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(AvatarEarthLaunchAbility::tickServer);
    }

    @Override
    public void onCall(Bender bender, long deltaT) {
        // Only a server-side player can charge; finish runs in every case, so the ability ends at
        // once and the charge lives on in CHARGING instead.
        if (bender.player instanceof ServerPlayer player) {
            handleAction(player, ACTION_PRESS);
        }
        AbilitySupport.finish(bender);
    }

    public void handleAction(ServerPlayer player, int action) {
        Bender bender = Bender.getBender(player);
        // A locked ability also cancels a pending charge, so a later release finds nothing to
        // spend.
        if (!AbilitySupport.requireUnlocked(bender, "Avatar", "avatarEarthLaunch")) {
            CHARGING.remove(player.getUUID());
            return;
        }
        if (action == ACTION_PRESS) {
            // A press while blocks are carried throws them instead of starting a new charge.
            if (CARRIED.containsKey(player.getUUID())) {
                throwChunks(player);
            } else {
                startCharge(player);
            }
        } else if (action == ACTION_RELEASE) {
            releaseCharge(player);
        }
    }

    private static void startCharge(ServerPlayer player) {
        if (!AvatarStateManager.isActive(player)) {
            return;
        }
        // Checked only at press time; the player may leave the ground while holding.
        if (!player.onGround()) {
            player.displayClientMessage(Component.literal("Avatar Earth Launch needs solid ground."), true);
            return;
        }
        UUID uuid = player.getUUID();
        // A repeated press keeps the first start time, so pressing again cannot reset the charge
        // length.
        if (CHARGING.containsKey(uuid)) {
            return;
        }
        CHARGING.put(uuid, new ChargeState(player.serverLevel().getGameTime()));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.DEEPSLATE_PLACE, SoundSource.PLAYERS, 1.1F, 0.55F);
        player.displayClientMessage(Component.literal("Charging Avatar Earth Launch..."), true);
    }

    private static void releaseCharge(ServerPlayer player) {
        // Removed first, so a release always ends the charge, even when the Avatar state has
        // lapsed or chi runs short.
        ChargeState charge = CHARGING.remove(player.getUUID());
        if (charge == null) {
            return;
        }
        if (!AvatarStateManager.isActive(player)) {
            return;
        }

        ServerLevel world = player.serverLevel();
        // At least one tick, so an instant release still maps to the smallest chunk. Example:
        // press at world time 1000 and release at 1075 gives 75 ticks, size 8, costing 70 chi.
        int heldTicks = (int) Math.max(1, world.getGameTime() - charge.startedWorldTime());
        int chunkSize = chunkSizeForCharge(heldTicks);
        Bender bender = Bender.getBender(player);
        float chiCost = switch (chunkSize) {
            case 16 -> 92.0F;
            case 8 -> 70.0F;
            default -> 48.0F;
        };
        // Without enough chi the release is spent: nothing is ripped and the player is not
        // launched.
        if (!bender.reduceChi(chiCost)) {
            AbilitySupport.finish(bender);
            return;
        }

        Vec3 look = AvatarStateAttackSupport.forward(player);
        // Flattened to the horizontal plane so chunks are pulled level behind the player; looking
        // almost straight up or down leaves a near-zero vector, so +Z is used instead of
        // normalizing it.
        Vec3 forward = new Vec3(look.x, 0.0, look.z);
        if (forward.lengthSqr() < 0.001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 side = AvatarStateAttackSupport.side(forward);

        // Chunk centers go to the animation as source points, while the floating block entities of
        // all three chunks are pooled into one carried set; each block keeps its chunk index as
        // its group.
        List<RippedChunk> rippedChunks = pullGroundChunks(world, player, forward, side, chunkSize);
        List<Vec3> rippedChunkSources = new ArrayList<>();
        List<CarriedBlock> carriedBlocks = new ArrayList<>();
        for (RippedChunk chunk : rippedChunks) {
            rippedChunkSources.add(chunk.center());
            carriedBlocks.addAll(chunk.blocks());
        }
        launchAvatar(player, forward, chunkSize);
        // The creation time starts both the wobble clock in carriedBlockTarget and the
        // CARRIED_TICKS timeout in tickServer.
        CARRIED.put(player.getUUID(), new CarriedState(chunkSize, world.getGameTime(), carriedBlocks));
        world.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1.55F, 0.58F);
        world.playSound(null, player.blockPosition(), SoundEvents.ROOTED_DIRT_BREAK, SoundSource.PLAYERS, 1.85F, 0.62F);
        AvatarStateAnimationSync.ability(player, VISUAL_CARRY, CARRIED_TICKS, -1, chunkSize, List.of(), rippedChunkSources);
        AbilitySupport.finish(bender);
    }

    private static void throwChunks(ServerPlayer player) {
        CarriedState carried = CARRIED.remove(player.getUUID());
        if (carried == null) {
            return;
        }
        if (!AvatarStateManager.isActive(player)) {
            discardBlocks(carried.blocks());
            return;
        }

        ServerLevel world = player.serverLevel();
        // Unlike the release, the throw uses the full look vector, so pitch aims the shots.
        Vec3 forward = AvatarStateAttackSupport.forward(player);
        Vec3 side = AvatarStateAttackSupport.side(forward);
        // Perpendicular to both forward and side; used to tilt the three shots.
        Vec3 up = side.cross(forward).normalize();
        // Shots start three blocks ahead of the eyes and slightly lower.
        Vec3 start = player.getEyePosition().add(forward.scale(3.0)).add(0.0, -0.35, 0.0);
        int chunkSize = carried.chunkSize();
        double range = switch (chunkSize) {
            case 16 -> 130.0;
            case 8 -> 112.0;
            default -> 92.0;
        };
        int flightTicks = switch (chunkSize) {
            case 16 -> 44;
            case 8 -> 34;
            default -> 26;
        };
        List<Vec3> impacts = new ArrayList<>();
        // Three rays fan out: shot 0 leans 0.13 toward negative side and 0.035 up, shot 1 goes
        // straight, shot 2 leans 0.13 toward positive side and 0.035 down. Each impact index
        // matches the carried group of the same number.
        for (int shot = 0; shot < 3; shot++) {
            Vec3 direction = forward
                    .add(side.scale((shot - 1) * 0.13))
                    .add(up.scale((1 - shot) * 0.035))
                    .normalize();
            impacts.add(chunkImpact(world, player, start, start.add(direction.scale(range))));
        }
        world.playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.45F, chunkSize == 16 ? 0.48F : 0.66F);
        world.playSound(null, player.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.6F, 0.55F);
        // The throw animation runs 56 ticks past the flight time.
        AvatarStateAnimationSync.ability(player, VISUAL_THROW, flightTicks + 56, -1, chunkSize, List.of(), impacts);
        // Blocks are set moving before the ThrownChunk entries are queued; tickThrownChunks then
        // watches each group.
        throwCarriedBlocks(carried, impacts, forward, side, up, flightTicks);
        for (int impactIndex = 0; impactIndex < impacts.size(); impactIndex++) {
            Vec3 impact = impacts.get(impactIndex);
            List<CarriedBlock> groupBlocks = blocksInGroup(carried, impactIndex);
            // The deadline is 36 ticks past the expected flight; a size 8 throw at world time 5000
            // must explode by 5070.
            THROWN_CHUNKS.add(new ThrownChunk(player.getUUID(), world, groupBlocks, impact, forward, chunkSize, impactIndex,
                    world.getGameTime() + flightTicks + 36L));
        }
    }

    /**
     * Smaller chunks launch harder: size 4 gives 2.65 forward and 1.16 up, size 16 only 1.48 and
     * 0.82. Setting hurtMarked makes the server send the new velocity to the client, and clearing
     * fallDistance drops any fall gathered before the launch.
     */
    private static void launchAvatar(ServerPlayer player, Vec3 forward, int chunkSize) {
        double forwardStrength = switch (chunkSize) {
            case 16 -> 1.48;
            case 8 -> 2.05;
            default -> 2.65;
        };
        double lift = switch (chunkSize) {
            case 16 -> 0.82;
            case 8 -> 1.0;
            default -> 1.16;
        };
        player.setDeltaMovement(forward.scale(forwardStrength).add(0.0, lift, 0.0));
        player.hurtMarked = true;
        player.fallDistance = 0.0F;
    }

    /**
     * Maps hold time to chunk edge length: 200 ticks or more (ten seconds) gives 16, 60 to 199
     * gives 8, anything shorter gives 4. Every size switch in this class treats any value other
     * than 16 and 8 as the size 4 case.
     */
    private static int chunkSizeForCharge(int heldTicks) {
        if (heldTicks >= 200) {
            return 16;
        }
        if (heldTicks >= 60) {
            return 8;
        }
        return 4;
    }

    /**
     * Returns one chunk per group index, 0 to 2, in that order.
     */
    private static List<RippedChunk> pullGroundChunks(ServerLevel world, ServerPlayer player, Vec3 forward, Vec3 side,
                                                      int chunkSize) {
        List<RippedChunk> chunks = new ArrayList<>();
        // When block damage is off, nothing is dug: each chunk is just a ground point under its
        // pull center at the player's height, with no blocks, so a later throw carries nothing and
        // each group explodes only at its deadline.
        if (!AvatarGriefingRules.canDamageBlocks(world)) {
            for (int chunk = 0; chunk < 3; chunk++) {
                Vec3 center = chunkPullCenter(player, forward, side, chunk, chunkSize);
                chunks.add(new RippedChunk(groundImpact(world, center.add(0.0, player.getY() - center.y, 0.0)), List.of()));
            }
            return chunks;
        }

        // Each chunk is a chunkSize-wide square of columns dug chunkSize blocks deep. For size 4,
        // half is 2, so columns run from centerX - 2 to centerX + 1.
        int half = chunkSize / 2;
        int depth = chunkSize;
        for (int chunk = 0; chunk < 3; chunk++) {
            Vec3 center = chunkPullCenter(player, forward, side, chunk, chunkSize);
            int centerX = (int) Math.floor(center.x);
            int centerZ = (int) Math.floor(center.z);
            int startX = centerX - half;
            int startZ = centerZ - half;
            int chunkBroken = 0;
            Vec3 sum = Vec3.ZERO;
            List<PulledBlock> pulledBlocks = new ArrayList<>();
            for (int x = startX; x < startX + chunkSize; x++) {
                for (int z = startZ; z < startZ + chunkSize; z++) {
                    // Each column uses its own top bendable block, searched from three above to
                    // ten below the player's feet, so the dug shape follows uneven terrain;
                    // columns with none are skipped.
                    int groundY = findTopEarth(world, x, z, player.getBlockY() + 3, player.getBlockY() - 10);
                    if (groundY == Integer.MIN_VALUE) {
                        continue;
                    }
                    for (int y = groundY; y > groundY - depth; y--) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!world.isInWorldBounds(pos)) {
                            continue;
                        }
                        BlockState state = world.getBlockState(pos);
                        if (!AvatarStateManager.isEarthBendableBlock(state)) {
                            continue;
                        }
                        // Every bendable block counts toward the chunk center, whether it is
                        // carried or simply removed.
                        chunkBroken++;
                        sum = sum.add(Vec3.atCenterOf(pos));
                        if (shouldCarryVisibleBlock(chunkSize, x - startX, groundY - y, z - startZ)) {
                            pulledBlocks.add(new PulledBlock(pos.immutable(), Vec3.atCenterOf(pos), state));
                        } else {
                            // Blocks not kept for display are removed outright; kept ones stay in
                            // place here and are turned into entities by spawnCarriedBlocks.
                            world.removeBlock(pos, false);
                        }
                    }
                }
            }
            if (chunkBroken > 0) {
                // Centroid of all counted blocks, raised 0.4; carried blocks store offsets from
                // it, so the chunk keeps its shape while floating.
                Vec3 chunkCenter = sum.scale(1.0 / chunkBroken).add(0.0, 0.4, 0.0);
                chunks.add(new RippedChunk(chunkCenter, spawnCarriedBlocks(world, chunk, chunkCenter, pulledBlocks)));
            } else {
                chunks.add(new RippedChunk(groundImpact(world, center.add(0.0, player.getY() - center.y, 0.0)),
                        List.of()));
            }
        }
        while (chunks.size() < 3) {
            chunks.add(new RippedChunk(player.position().subtract(forward.scale(3.0 + chunks.size() * 2.2)).add(0.0, -0.35, 0.0),
                    List.of()));
        }
        return chunks;
    }

    /**
     * Thins carried blocks as chunks grow, using coordinates local to the chunk, with Y as depth
     * below the column's ground. Size 4 keeps every block; size 8 keeps only the outer shell, 512
     * minus 216 interior, so at most 296; size 16 keeps shell blocks lying on an edge (two or more
     * boundary coordinates) plus face blocks whose coordinate sum is divisible by 3. Example at
     * size 16: (0, 5, 7) sums to 12 and is kept; (0, 5, 6) sums to 11 and is removed.
     */
    private static boolean shouldCarryVisibleBlock(int chunkSize, int localX, int localY, int localZ) {
        if (chunkSize <= 4) {
            return true;
        }
        boolean surface = localX == 0 || localX == chunkSize - 1
                || localY == 0 || localY == chunkSize - 1
                || localZ == 0 || localZ == chunkSize - 1;
        if (!surface) {
            return false;
        }
        if (chunkSize < 16) {
            return true;
        }
        boolean edge = ((localX == 0 || localX == chunkSize - 1) ? 1 : 0)
                + ((localY == 0 || localY == chunkSize - 1) ? 1 : 0)
                + ((localZ == 0 || localZ == chunkSize - 1) ? 1 : 0) >= 2;
        return edge || Math.floorMod(localX + localY + localZ, 3) == 0;
    }

    /**
     * Places the three chunks behind the player: groups 0 and 2 to either side by sideSpacing,
     * group 1 centered and pushed further back. Example for size 8: spacing 8 + max(4, 2.8) = 12,
     * back offset 4 + 4.4 = 8.4, and group 1 adds 5.76 for 14.16.
     */
    private static Vec3 chunkPullCenter(ServerPlayer player, Vec3 forward, Vec3 side, int chunk, int chunkSize) {
        double sideSpacing = chunkSize + Math.max(4.0, chunkSize * 0.35);
        double backOffset = 4.0 + chunkSize * 0.55 + (chunk == 1 ? chunkSize * 0.72 : 0.0);
        double sideOffset = (chunk - 1) * sideSpacing;
        return player.position().subtract(forward.scale(backOffset)).add(side.scale(sideOffset));
    }

    /**
     * Each kept block becomes a falling-block entity that floats without gravity, drops no item,
     * passes through terrain and drifts up slowly until tickCarriedBlocks takes over. group is the
     * chunk index; offset is the block's place relative to the chunk centroid.
     */
    private static List<CarriedBlock> spawnCarriedBlocks(ServerLevel world, int group, Vec3 chunkCenter,
                                                         List<PulledBlock> pulledBlocks) {
        List<CarriedBlock> blocks = new ArrayList<>();
        for (PulledBlock pulled : pulledBlocks) {
            var entity = FallingBlockEntity.fall(world, pulled.blockPos(), pulled.state());
            entity.setNoGravity(true);
            entity.disableDrop();
            entity.setHurtsEntities(4.0F, 16);
            entity.noPhysics = true;
            // Keeps the entity's age counter at 1; tickCarriedBlocks repeats this every tick.
            entity.time = 1;
            entity.setDeltaMovement(0.0, 0.18, 0.0);
            entity.hurtMarked = true;
            blocks.add(new CarriedBlock(entity, group, pulled.pos().subtract(chunkCenter), blockSeed(pulled.blockPos())));
        }
        return blocks;
    }

    /**
     * Scrambles the packed block position with shifts, xor and a multiply so neighbouring blocks
     * get unrelated seeds, then keeps the low 32 bits; the seed only shifts wobble phase.
     */
    private static int blockSeed(BlockPos pos) {
        long value = pos.asLong();
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        return (int) value;
    }

    /**
     * Scans down from the clamped top and returns the first bendable block's Y, even when
     * unbendable blocks lie above it; Integer.MIN_VALUE means none was found. The clamps keep the
     * scan inside build height.
     */
    private static int findTopEarth(ServerLevel world, int x, int z, int maxY, int minY) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int top = Math.min(world.getMaxBuildHeight() - 1, maxY);
        int bottom = Math.max(world.getMinBuildHeight(), minY);
        for (int y = top; y >= bottom; y--) {
            mutable.set(x, y, z);
            BlockState state = world.getBlockState(mutable);
            if (AvatarStateManager.isEarthBendableBlock(state)) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Picks the nearest hit along the ray: a block collider hit sets the first candidate, then any
     * living entity other than the caster whose box, grown by 1.15, meets the segment replaces it
     * if closer by squared distance. Entities are searched in the segment's bounds grown by 2.4.
     * With no hit at all, the ground below the ray's far end is used.
     */
    private static Vec3 chunkImpact(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 end) {
        Vec3 impact = null;
        double bestDistance = Double.MAX_VALUE;
        BlockHitResult blockHit = world.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        if (blockHit.getType() != HitResult.Type.MISS) {
            impact = blockHit.getLocation();
            bestDistance = start.distanceToSqr(impact);
        }

        AABB path = new AABB(start, end).inflate(2.4);
        for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, path, entity -> entity.isAlive() && entity != player)) {
            Optional<Vec3> hit = target.getBoundingBox().inflate(1.15).clip(start, end);
            if (hit.isEmpty()) {
                continue;
            }
            double distance = start.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                impact = hit.get();
                bestDistance = distance;
            }
        }
        return impact == null ? groundImpact(world, end) : impact;
    }

    /**
     * Walks down from pos at most 180 blocks and not below the world bottom, stops at the first
     * non-air block (fluids count, since only air is skipped) and returns a point 0.7 above its
     * center; if all is air, pos comes back unchanged.
     */
    private static Vec3 groundImpact(ServerLevel world, Vec3 pos) {
        BlockPos base = BlockPos.containing(pos);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(base.getX(), base.getY(), base.getZ());
        int minY = Math.max(world.getMinBuildHeight(), base.getY() - 180);
        for (int y = base.getY(); y >= minY; y--) {
            mutable.set(base.getX(), y, base.getZ());
            if (!world.getBlockState(mutable).isAir()) {
                return Vec3.atCenterOf(mutable).add(0.0, 0.7, 0.0);
            }
        }
        return pos;
    }

    /**
     * Each live block is aimed at its group's impact, with groups 0 and 2 pushed 0.22 to opposite
     * sides and tilted 0.08 in opposite vertical directions. Speed is distance over max(10,
     * flightTicks * 0.55), clamped to 1.25 to 3.4 blocks per tick. Example: size 8 has 34 flight
     * ticks, divisor 18.7, so a block 60 away moves 3.21 per tick; a size 4 block 92 away would
     * need 6.43 and is capped at 3.4.
     */
    private static void throwCarriedBlocks(CarriedState carried, List<Vec3> impacts, Vec3 forward, Vec3 side, Vec3 up,
                                           int flightTicks) {
        for (CarriedBlock block : carried.blocks()) {
            var entity = block.entity();
            if (!entity.isAlive()) {
                continue;
            }
            // The clamp sends any group index past the last impact to the final target.
            Vec3 target = impacts.get(Math.min(block.group(), impacts.size() - 1));
            Vec3 spread = side.scale((block.group() - 1) * 0.22).add(up.scale((1 - block.group()) * 0.08));
            Vec3 direction = target.subtract(entity.position()).normalize().add(spread).normalize();
            double speed = Math.max(1.25, Math.min(3.4, entity.position().distanceTo(target) / Math.max(10.0, flightTicks * 0.55)));
            // Physics and gravity return so blocks can hit ground and collide, which
            // landedBlockPosition watches for.
            entity.noPhysics = false;
            entity.setNoGravity(false);
            entity.setDeltaMovement(direction.scale(speed).add(forward.scale(0.22)));
            entity.hurtMarked = true;
            entity.fallDistance = 0.0F;
        }
    }

    private static List<CarriedBlock> blocksInGroup(CarriedState carried, int group) {
        List<CarriedBlock> blocks = new ArrayList<>();
        for (CarriedBlock block : carried.blocks()) {
            if (block.group() == group) {
                blocks.add(block);
            }
        }
        return blocks;
    }

    /**
     * The blast centers on where the group's surviving blocks are, using the given point only when
     * none is alive; that center is read before the discard, because discarding leaves none alive.
     * Blocks vanish even when the caster has died, but then no blast happens.
     */
    private static void explodeChunk(ServerPlayer player, ServerLevel world, Vec3 predictedImpact, Vec3 forward,
                                     int chunkSize, int index, List<CarriedBlock> groupBlocks) {
        Vec3 impact = liveBlockCenter(groupBlocks).orElse(predictedImpact);
        if (!player.isAlive()) {
            discardBlocks(groupBlocks);
            return;
        }
        discardBlocks(groupBlocks);
        double radius = switch (chunkSize) {
            case 16 -> 15.0;
            case 8 -> 8.0;
            default -> 4.8;
        };
        float power = switch (chunkSize) {
            case 16 -> 12.5F;
            case 8 -> 8.0F;
            default -> 5.5F;
        };
        // Radius, explosion power and the cap on broken blocks all grow with chunk size.
        int maxBlocks = switch (chunkSize) {
            case 16 -> 6200;
            case 8 -> 1900;
            default -> 720;
        };
        AvatarStateAttackSupport.breakSphereArea(world, player, impact, radius, 90.0F, maxBlocks);
        AvatarStateAttackSupport.safeExplosion(world, player, impact, power, false, 0.0);
        // Targets reach five blocks beyond the blast radius. Damage is 12 plus 1.35 per edge
        // block, 33.6 for size 16; the push aims along the throw direction plus away from the
        // impact, its first strength is 3 + 0.28 * size and the second value rises by 0.18 per
        // group index.
        for (LivingEntity target : AvatarStateAttackSupport.targetsAround(world, player, impact, radius + 5.0)) {
            target.hurt(player.damageSources().explosion(player, player), 12.0F + chunkSize * 1.35F);
            AvatarStateAttackSupport.launch(player, target, forward.add(target.position().subtract(impact).normalize()),
                    3.0 + chunkSize * 0.28, 0.8 + index * 0.18);
        }
        world.playSound(null, BlockPos.containing(impact), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 2.0F, chunkSize == 16 ? 0.48F : 0.68F);
    }

    /**
     * Mean position of the live block entities; empty when none is alive.
     */
    private static Optional<Vec3> liveBlockCenter(List<CarriedBlock> blocks) {
        Vec3 sum = Vec3.ZERO;
        int count = 0;
        for (CarriedBlock block : blocks) {
            var entity = block.entity();
            if (!entity.isAlive()) {
                continue;
            }
            sum = sum.add(entity.position());
            count++;
        }
        if (count == 0) {
            return Optional.empty();
        }
        return Optional.of(sum.scale(1.0 / count));
    }

    /**
     * Already-removed entities are skipped.
     */
    private static void discardBlocks(List<CarriedBlock> blocks) {
        for (CarriedBlock block : blocks) {
            var entity = block.entity();
            if (entity.isAlive()) {
                entity.discard();
            }
        }
    }

    /**
     * Charges have no time limit here; they end silently when the player leaves or drops out of
     * the Avatar state. Carried sets face the same checks plus the CARRIED_TICKS limit, and their
     * blocks are discarded on removal so no floating entities remain. Surviving sets are steered,
     * then thrown chunks are resolved. Iterator removal allows deleting entries while walking the
     * maps.
     */
    private static void tickServer(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ChargeState>> chargeIterator = CHARGING.entrySet().iterator();
        while (chargeIterator.hasNext()) {
            Map.Entry<UUID, ChargeState> entry = chargeIterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !AvatarStateManager.isActive(player)) {
                chargeIterator.remove();
            }
        }

        Iterator<Map.Entry<UUID, CarriedState>> carriedIterator = CARRIED.entrySet().iterator();
        while (carriedIterator.hasNext()) {
            Map.Entry<UUID, CarriedState> entry = carriedIterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null || !AvatarStateManager.isActive(player)) {
                discardBlocks(entry.getValue().blocks());
                carriedIterator.remove();
                continue;
            }
            // Age is measured in the player's current level time.
            if (player.serverLevel().getGameTime() - entry.getValue().createdWorldTime() > CARRIED_TICKS) {
                discardBlocks(entry.getValue().blocks());
                carriedIterator.remove();
                continue;
            }
            tickCarriedBlocks(player, entry.getValue());
        }
        tickThrownChunks(server);
    }

    /**
     * Entries whose level belongs to another server are skipped. Each tick the live centroid is
     * saved as lastKnown, then three triggers are tried in order: a block on the ground or
     * colliding, any block no longer alive once a position is saved, and the deadline. At the
     * deadline the blast point falls back from live centroid to lastKnown to the predicted impact.
     * A caster who is offline or dead cancels the group with no blast.
     */
    private static void tickThrownChunks(MinecraftServer server) {
        Iterator<ThrownChunk> iterator = THROWN_CHUNKS.iterator();
        while (iterator.hasNext()) {
            ThrownChunk chunk = iterator.next();
            if (chunk.world().getServer() != server) {
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(chunk.playerUuid());
            if (player == null || !player.isAlive()) {
                discardBlocks(chunk.blocks());
                iterator.remove();
                continue;
            }

            Optional<Vec3> liveCenter = liveBlockCenter(chunk.blocks());
            liveCenter.ifPresent(chunk::setLastKnown);
            Optional<Vec3> landing = landedBlockPosition(chunk.blocks());
            if (landing.isPresent()) {
                explodeChunk(player, chunk.world(), landing.get(), chunk.forward(), chunk.chunkSize(), chunk.index(),
                        chunk.blocks());
                iterator.remove();
                continue;
            }
            // Without a saved position the group waits for its deadline instead.
            if (hasDeadThrownBlock(chunk.blocks()) && chunk.lastKnown() != null) {
                explodeChunk(player, chunk.world(), chunk.lastKnown(), chunk.forward(), chunk.chunkSize(), chunk.index(),
                        chunk.blocks());
                iterator.remove();
                continue;
            }
            if (chunk.world().getGameTime() >= chunk.deadlineWorldTime()) {
                Vec3 fallback = liveCenter.orElse(chunk.lastKnown() == null ? chunk.predictedImpact() : chunk.lastKnown());
                explodeChunk(player, chunk.world(), fallback, chunk.forward(), chunk.chunkSize(), chunk.index(),
                        chunk.blocks());
                iterator.remove();
            }
        }
    }

    /**
     * Position of the first live block that is on the ground or collided; explodeChunk still
     * prefers the group centroid.
     */
    private static Optional<Vec3> landedBlockPosition(List<CarriedBlock> blocks) {
        for (CarriedBlock block : blocks) {
            var entity = block.entity();
            if (!entity.isAlive()) {
                continue;
            }
            if (entity.onGround() || entity.verticalCollision || entity.horizontalCollision) {
                return Optional.of(entity.position());
            }
        }
        return Optional.empty();
    }

    /**
     * A single block that is no longer alive is enough to set the whole group off.
     */
    private static boolean hasDeadThrownBlock(List<CarriedBlock> blocks) {
        for (CarriedBlock block : blocks) {
            if (!block.entity().isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes a level forward vector every tick, so carried groups swing round as the player
     * turns. A block more than 14 blocks (196 squared) from its target is teleported there;
     * otherwise its velocity becomes 0.62 of the old plus 0.18 of the gap, a damped pull. Example:
     * at rest 5 blocks away, it moves 0.9 next tick.
     */
    private static void tickCarriedBlocks(ServerPlayer player, CarriedState carried) {
        Vec3 look = AvatarStateAttackSupport.forward(player);
        Vec3 forward = new Vec3(look.x, 0.0, look.z);
        if (forward.lengthSqr() < 0.001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        forward = forward.normalize();
        Vec3 side = AvatarStateAttackSupport.side(forward);
        long age = player.serverLevel().getGameTime() - carried.createdWorldTime();
        for (CarriedBlock block : carried.blocks()) {
            var entity = block.entity();
            if (!entity.isAlive()) {
                continue;
            }
            Vec3 target = carriedBlockTarget(player, carried.chunkSize(), block, forward, side, age);
            Vec3 delta = target.subtract(entity.position());
            if (delta.lengthSqr() > 196.0) {
                entity.teleportTo(target.x, target.y, target.z);
                entity.setDeltaMovement(Vec3.ZERO);
            } else {
                entity.setDeltaMovement(entity.getDeltaMovement().scale(0.62).add(delta.scale(0.18)));
            }
            // Re-set each tick so carried blocks keep floating through terrain, keep their age
            // counter at 1 and build up no fall distance.
            entity.noPhysics = true;
            entity.setNoGravity(true);
            entity.time = 1;
            entity.hurtMarked = true;
            entity.fallDistance = 0.0F;
        }
    }

    /**
     * Group centers sit behind the player: groups 0 and 2 go to opposite sides by (group - 1) *
     * (size * 0.46 + 1.2), later groups sit further back by group * (size * 0.26 + 1.7), and all
     * bob on sines of a phase that advances 0.08 per tick and is offset 2.25 per group, so groups
     * move out of step. Example for size 8, group 2: 10.96 back and 4.88 to the side before
     * wobble, 1.25 above the feet.
     */
    private static Vec3 carriedBlockTarget(ServerPlayer player, int chunkSize, CarriedBlock block, Vec3 forward,
                                           Vec3 side, long age) {
        Vec3 up = side.cross(forward).normalize();
        if (up.lengthSqr() < 0.001) {
            up = new Vec3(0.0, 1.0, 0.0);
        }
        int group = block.group();
        double phase = age * 0.08 + group * 2.25;
        Vec3 groupCenter = player.position()
                .add(0.0, 1.25 + Math.sin(phase * 0.75) * 0.55, 0.0)
                .subtract(forward.scale(3.4 + group * (chunkSize * 0.26 + 1.7) + Math.sin(phase) * 0.5))
                .add(side.scale((group - 1) * (chunkSize * 0.46 + 1.2) + Math.cos(phase * 1.1) * 0.65))
                .add(up.scale((group - 1) * 0.28));
        // Each block adds a small wobble of 0.035 plus 0.003 per size (0.083 at size 16), phased
        // by its seed so neighbours jitter independently around their stored offset.
        double seed = block.seed() * 0.013;
        double looseness = 0.035 + chunkSize * 0.003;
        Vec3 looseOffset = block.offset()
                .add(side.scale(Math.sin(age * 0.11 + seed) * looseness))
                .add(up.scale(Math.cos(age * 0.095 + seed * 1.7) * looseness * 0.8))
                .add(forward.scale(Math.sin(age * 0.073 + seed * 0.6) * looseness * 0.55));
        return groupCenter.add(looseOffset);
    }

    public void onRemove(Bender bender) {
    }

    /**
     * World time of the press.
     */
    private record ChargeState(long startedWorldTime) {
    }

    /**
     * center is the chunk's source point for the carry animation.
     */
    private record RippedChunk(Vec3 center, List<CarriedBlock> blocks) {
    }

    /**
     * blockPos is where the block stood; pos is its center point, used for offsets.
     */
    private record PulledBlock(BlockPos blockPos, Vec3 pos, BlockState state) {
    }

    private record CarriedState(int chunkSize, long createdWorldTime, List<CarriedBlock> blocks) {
    }

    /**
     * group is the source chunk index, 0 to 2; offset is relative to that chunk's centroid.
     */
    private record CarriedBlock(FallingBlockEntity entity, int group, Vec3 offset, int seed) {
    }

    /**
     * Only lastKnown changes; it stays null until tickThrownChunks sees a live block in the group.
     */
    private static final class ThrownChunk {
        private final UUID playerUuid;
        private final ServerLevel world;
        private final List<CarriedBlock> blocks;
        private final Vec3 predictedImpact;
        private final Vec3 forward;
        private final int chunkSize;
        private final int index;
        /**
         * Absolute world time at which the group explodes even if it never lands.
         */
        private final long deadlineWorldTime;
        private Vec3 lastKnown;

        private ThrownChunk(UUID playerUuid, ServerLevel world, List<CarriedBlock> blocks, Vec3 predictedImpact,
                            Vec3 forward, int chunkSize, int index, long deadlineWorldTime) {
            this.playerUuid = playerUuid;
            this.world = world;
            this.blocks = blocks;
            this.predictedImpact = predictedImpact;
            this.forward = forward;
            this.chunkSize = chunkSize;
            this.index = index;
            this.deadlineWorldTime = deadlineWorldTime;
        }

        private UUID playerUuid() {
            return playerUuid;
        }

        private ServerLevel world() {
            return world;
        }

        private List<CarriedBlock> blocks() {
            return blocks;
        }

        private Vec3 predictedImpact() {
            return predictedImpact;
        }

        private Vec3 forward() {
            return forward;
        }

        private int chunkSize() {
            return chunkSize;
        }

        private int index() {
            return index;
        }

        private long deadlineWorldTime() {
            return deadlineWorldTime;
        }

        private Vec3 lastKnown() {
            return lastKnown;
        }

        private void setLastKnown(Vec3 lastKnown) {
            this.lastKnown = lastKnown;
        }
    }
}
