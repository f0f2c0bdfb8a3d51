/*
 * A large, persistent water mob carries a block island on its shell and switches between a
 * stationary island posture and a moving one. Each server tick, aiStep eases the shell's lift and
 * runs first-time habitat setup. It then dispatches to the teaching sequence, stationary rest, a
 * bonded player's movement command, or autonomous behavior and ocean wandering, and finally drags
 * standing entities along with the shell's motion. State that clients need (teaching, stationary,
 * command direction, platform yaw, behavior) lives in synched entity data, which the animation
 * controller reads. Island blocks are held in ShellBlockStorage, handed to
 * LionTurtleHabitatManager for stowing, settling, snapshotting and destruction, and saved under
 * the MountedShell tag.
 */
package dev.jayden.elementalssubbending.entity;

import dev.jayden.elementalssubbending.avatar.AvatarCycleState;
import dev.jayden.elementalssubbending.avatar.EnergyBendingManager;
import dev.jayden.elementalssubbending.content.LionTurtleInteractionHelper;
import dev.jayden.elementalssubbending.content.SubbendingContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LionTurtleEntity extends PathfinderMob implements GeoEntity {
    /**
     * True while a player is held in the teaching sequence; aiStep checks it before every other
     * behavior, and the animation controller gives it top priority.
     */
    private static final EntityDataAccessor<Boolean> TEACHING = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HABITAT_DEPLOYED = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HABITAT_READY = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STATIONARY = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * COMMAND_X and COMMAND_Z hold a Direction's horizontal unit steps, so each is -1, 0 or 1 when
     * set from a Direction, and both being zero means there is no movement command.
     */
    private static final EntityDataAccessor<Integer> COMMAND_X = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> COMMAND_Z = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.INT);
    /**
     * Rounded body yaw captured when the turtle leaves stationary posture; while moving, the shell
     * yaw is the body yaw minus this value, so the island starts near zero rotation and then turns
     * with the body.
     */
    private static final EntityDataAccessor<Integer> SHELL_PLATFORM_YAW = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.INT);
    /**
     * Holds one of the BEHAVIOR_* codes so the client animation controller can pick a matching
     * animation.
     */
    private static final EntityDataAccessor<Integer> BEHAVIOR = SynchedEntityData.defineId(LionTurtleEntity.class, EntityDataSerializers.INT);
    /**
     * Looping animations use thenLoop; TEACH, SCRATCH and STRETCH use thenPlay and run once.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.idle");
    private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.swim");
    private static final RawAnimation TEACH = RawAnimation.begin().thenPlay("animation.elementalssubbending.lion_turtle.teach");
    private static final RawAnimation STATIONARY_POSE = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.stationary");
    private static final RawAnimation REST = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.rest");
    private static final RawAnimation SLEEP = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.sleep");
    private static final RawAnimation OBSERVE = RawAnimation.begin().thenLoop("animation.elementalssubbending.lion_turtle.observe");
    private static final RawAnimation SCRATCH = RawAnimation.begin().thenPlay("animation.elementalssubbending.lion_turtle.scratch");
    private static final RawAnimation STRETCH = RawAnimation.begin().thenPlay("animation.elementalssubbending.lion_turtle.stretch");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Behavior codes stored in BEHAVIOR; TRAVEL is the default, and the other states last for
     * behaviorTicks before reverting to TRAVEL.
     */
    private static final int BEHAVIOR_TRAVEL = 0;
    private static final int BEHAVIOR_REST = 1;
    private static final int BEHAVIOR_SLEEP = 2;
    private static final int BEHAVIOR_OBSERVE = 3;
    private static final int BEHAVIOR_INVESTIGATE = 4;
    private static final int BEHAVIOR_SCRATCH = 5;
    private static final int BEHAVIOR_STRETCH = 6;

    /**
     * Only consulted by findAvatarTarget, which runs for untamed turtles in the wandering branch;
     * saved as SeeksAvatar.
     */
    private boolean seeksAvatar;
    private UUID teachingTarget;
    /**
     * A non-null value means tamed; it is set by bondWith or restored from the Owner tag.
     */
    private UUID ownerUuid;
    private int teachingTicks;
    /**
     * Consecutive ticks spent in a large body of water while untamed and moving; 360 ticks (18
     * seconds at 20 ticks per second) triggers automatic settlement.
     */
    private int deepWaterTicks;
    private Vec3 wanderTarget;
    /**
     * Countdown until longTravelTarget is re-rolled; setting it to 0 forces a new target on the
     * next wanderTarget call.
     */
    private int retargetTicks;
    private final ShellBlockStorage shellBlockStorage = new ShellBlockStorage();
    /**
     * Block origin of the island; it stays fixed once set and is moved only through
     * setHabitatOrigin or moveHabitatOrigin.
     */
    private BlockPos habitatAnchor;
    /**
     * Stays false until LionTurtleHabitatManager.initializeHabitat reports success, and aiStep
     * retries it every tick until then.
     */
    private boolean habitatInitialized;
    /**
     * Shell pose from the previous supportShellPassengers call, used to carry riders from the old
     * pose to the new one; a NaN yaw means no pose has been recorded yet.
     */
    private Vec3 previousPlatformPosition;
    private float previousPlatformYaw = Float.NaN;
    /**
     * Pose override used only on the client by the shell interaction getters; a null position or
     * NaN yaw falls back to the entity's own pose.
     */
    private Vec3 shellInteractionPosition;
    private float shellInteractionYaw = Float.NaN;
    /**
     * 0 means the shell is fully dropped (stationary) and 1 means fully raised; aiStep moves it by
     * at most 0.2 per tick, so a full transition takes 5 ticks.
     */
    private float shellLiftProgress = 1f;
    /**
     * Remaining ticks of the current non-travel behavior; tickLivingBehavior decrements it.
     */
    private int behaviorTicks;
    /**
     * Ticks the turtle waits after returning to travel or picking a wander target before it may
     * start a new passive or curious behavior.
     */
    private int reactionPauseTicks;
    /**
     * Countdowns in ticks for player curiosity, ambient calls and ecosystem spawns; the initial
     * values delay the first occurrence after load or spawn.
     */
    private int nextCuriosityTick = 700;
    private int nextAmbientCallTick = 2_400;
    private int ecosystemTick = 1_800;
    /**
     * A snapshot of a position taken when a behavior starts; it does not follow the observed
     * entity afterwards.
     */
    private Vec3 investigationTarget;
    private Vec3 longTravelTarget;
    /**
     * Per-player residence score, raised while the player stands on the shell and decayed
     * otherwise; scores above 9600 slow passive behaviors and commanded travel.
     */
    private final Map<UUID, Integer> familiarShellPlayers = new HashMap<>();

    /**
     * Persistence is required from construction, so the turtle is never despawned for distance or
     * idleness.
     */
    public LionTurtleEntity(EntityType<? extends LionTurtleEntity> type, Level world) {
        super(type, world);
        setPersistenceRequired();
    }

    /**
     * High health, armor and full knockback resistance make the turtle hard to move or kill, and
     * the 512-block follow range matches the avatar search radius in findAvatarTarget.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 6_000.0)
                .add(Attributes.MOVEMENT_SPEED, 0.055)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 40.0)
                .add(Attributes.FOLLOW_RANGE, 512.0);
    }

    /**
     * Deployed and ready both default to true; STATIONARY defaults to false until aiStep or a
     * command settles the turtle.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TEACHING, false);
        builder.define(HABITAT_DEPLOYED, true);
        builder.define(HABITAT_READY, true);
        builder.define(STATIONARY, false);
        builder.define(COMMAND_X, 0);
        builder.define(COMMAND_Z, 0);
        builder.define(SHELL_PLATFORM_YAW, 0);
        builder.define(BEHAVIOR, 0);
    }

    /**
     * Water-bound navigation; the class still sets its velocity directly instead of pathing.
     */
    @Override
    protected PathNavigation createNavigation(Level world) {
        return new WaterBoundPathNavigation(this, world);
    }

    /**
     * No goals are registered, so no vanilla goal competes with the velocity and yaw that aiStep
     * sets.
     */
    @Override
    protected void registerGoals() {
        // Movement is driven directly from aiStep.
    }

    public boolean seeksAvatar() {
        return seeksAvatar;
    }

    public void setSeeksAvatar(boolean seeksAvatar) {
        this.seeksAvatar = seeksAvatar;
    }

    public boolean isTeaching() {
        return entityData.get(TEACHING);
    }

    public boolean isHabitatDeployed() {
        return entityData.get(HABITAT_DEPLOYED);
    }

    /**
     * The anchor is filled in only the first time, from the current position raised by
     * SHELL_Y_OFFSET; later calls keep the existing anchor.
     */
    public void setHabitatDeployed(boolean deployed) {
        entityData.set(HABITAT_DEPLOYED, deployed);
        if (deployed && habitatAnchor == null) {
            habitatAnchor = BlockPos.containing(getX(), getY() + LionTurtleHabitatManager.SHELL_Y_OFFSET, getZ());
        }
    }

    public boolean isHabitatReady() {
        return entityData.get(HABITAT_READY);
    }

    public void setHabitatReady(boolean ready) {
        entityData.set(HABITAT_READY, ready);
    }

    public boolean isStationary() {
        return entityData.get(STATIONARY);
    }

    public boolean isTamed() {
        return ownerUuid != null;
    }

    public boolean isTamedBy(Player player) {
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    /**
     * Taming clears any command and drops the shell (lift 0) before deployment begins, so the
     * island appears lowered and rises from there; unlike settleSpawnedIsland, it leaves
     * habitatInitialized alone, so aiStep can still run initializeHabitat.
     */
    public void bondWith(Player player) {
        ownerUuid = player.getUUID();
        setPersistenceRequired();
        entityData.set(COMMAND_X, 0);
        entityData.set(COMMAND_Z, 0);
        entityData.set(STATIONARY, true);
        shellLiftProgress = 0f;
        LionTurtleHabitatManager.beginDeployment(this);
    }

    /**
     * Marks the habitat initialized so aiStep skips initializeHabitat, then settles exactly as
     * bondWith does, but without setting an owner.
     */
    public void settleSpawnedIsland() {
        entityData.set(COMMAND_X, 0);
        entityData.set(COMMAND_Z, 0);
        entityData.set(STATIONARY, true);
        shellLiftProgress = 0f;
        habitatInitialized = true;
        LionTurtleHabitatManager.beginDeployment(this);
    }

    public boolean hasMovementCommand() {
        return entityData.get(COMMAND_X) != 0 || entityData.get(COMMAND_Z) != 0;
    }

    /**
     * Compares the stored command with a Direction's steps; for example, NORTH has steps (0, -1),
     * so it matches only when COMMAND_X is 0 and COMMAND_Z is -1.
     */
    public boolean isCommandedToward(Direction direction) {
        return entityData.get(COMMAND_X) == direction.getStepX() && entityData.get(COMMAND_Z) == direction.getStepZ();
    }

    /**
     * Stationary islands report zero rotation; while moving, a body yaw of 95 with a captured
     * value of 90 gives 5 degrees.
     */
    public float getShellPlatformYaw() {
        return isStationary() ? 0f : Mth.wrapDegrees(getYRot() - entityData.get(SHELL_PLATFORM_YAW));
    }

    public int getBehaviorState() {
        return entityData.get(BEHAVIOR);
    }

    public ShellBlockStorage getShellBlockStorage() {
        return shellBlockStorage;
    }

    public void setShellInteractionPose(Vec3 position, float yaw) {
        shellInteractionPosition = position;
        shellInteractionYaw = yaw;
    }

    /**
     * The server always uses the real position; the client prefers an override set through
     * setShellInteractionPose.
     */
    public Vec3 getShellInteractionPosition() {
        return level().isClientSide && shellInteractionPosition != null ? shellInteractionPosition : position();
    }

    public float getShellInteractionYaw() {
        return level().isClientSide && !Float.isNaN(shellInteractionYaw) ? shellInteractionYaw : getYRot();
    }

    /**
     * Shell lowering is proportional to the missing lift: lift 0 gives the full
     * -STATIONARY_SHELL_DROP, lift 0.5 gives half of it, and lift 1 gives 0.
     */
    public double getShellAnimationYOffset() {
        return -LionTurtleHabitatManager.STATIONARY_SHELL_DROP * (1.0 - shellLiftProgress);
    }

    public Vec3 getShellTransformPosition() {
        return position().add(0.0, getShellAnimationYOffset(), 0.0);
    }

    /**
     * Transforms the eight corners of the query box into shell-local space, takes their local
     * bounds, widens them by one block on each side, clamps them to the build volume, and returns
     * the world boxes of every stored non-air block that intersects the query. While stationary,
     * the list is always empty.
     */
    public List<AABB> getShellCollisionBoxes(AABB query) {
        List<AABB> collisions = new ArrayList<>();
        Vec3[] corners = {
                new Vec3(query.minX, query.minY, query.minZ), new Vec3(query.minX, query.minY, query.maxZ),
                new Vec3(query.maxX, query.minY, query.minZ), new Vec3(query.maxX, query.minY, query.maxZ),
                new Vec3(query.minX, query.maxY, query.minZ), new Vec3(query.minX, query.maxY, query.maxZ),
                new Vec3(query.maxX, query.maxY, query.minZ), new Vec3(query.maxX, query.maxY, query.maxZ)
        };
        // Infinite starting values let the first corner set the bounds.
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        for (Vec3 corner : corners) {
            Vec3 local = LionTurtleHabitatManager.worldToLocal(this, corner);
            minX = Math.min(minX, local.x);  minY = Math.min(minY, local.y);  minZ = Math.min(minZ, local.z);
            maxX = Math.max(maxX, local.x);  maxY = Math.max(maxY, local.y);  maxZ = Math.max(maxZ, local.z);
        }
        // The one-block margin catches blocks whose box pokes into the query; for example, a local
        // minX of 2.3 starts the scan at floor(2.3) - 1 = 1.
        int startX = Math.max(-LionTurtleHabitatManager.BUILD_RADIUS_X, Mth.floor(minX) - 1);
        int endX = Math.min(LionTurtleHabitatManager.BUILD_RADIUS_X, Mth.floor(maxX) + 1);
        int startY = Math.max(LionTurtleHabitatManager.MIN_BUILD_Y, Mth.floor(minY) - 1);
        int endY = Math.min(LionTurtleHabitatManager.MAX_BUILD_Y, Mth.floor(maxY) + 1);
        int startZ = Math.max(-LionTurtleHabitatManager.BUILD_RADIUS_Z, Mth.floor(minZ) - 1);
        int endZ = Math.min(LionTurtleHabitatManager.BUILD_RADIUS_Z, Mth.floor(maxZ) + 1);
        if (!isStationary()) {
            for (int x = startX; x <= endX; x++) for (int y = startY; y <= endY; y++) for (int z = startZ; z <= endZ; z++) {
                BlockPos relative = new BlockPos(x, y, z);
                StoredShellBlock mounted = shellBlockStorage.get(relative);
                // Positions with no stored block, or only air, add no collision.
                if (mounted == null || mounted.state().isAir()) continue;
                AABB collision = LionTurtleHabitatManager.shellCollisionBox(this, relative);
                if (collision.intersects(query)) collisions.add(collision);
            }
        }
        return collisions;
    }

    public void replaceShellBlocks(Map<BlockPos, StoredShellBlock> blocks) {
        shellBlockStorage.replaceAll(blocks);
    }

    /**
     * Rejects players who are not the owner. Otherwise it records the shell pose before any
     * change, so supportShellPassengers at the end moves riders from the old pose to the new one.
     * If the turtle was stationary, it first locks the platform yaw and stows the island's real
     * blocks.
     */
    public void commandDirection(ServerPlayer player, Direction direction) {
        if (!isTamedBy(player)) {
            player.displayClientMessage(Component.literal("This lion turtle has not bonded with you."), true);
            return;
        }
        Vec3 oldShellPosition = getShellTransformPosition();
        float oldYaw = LionTurtleHabitatManager.getShellPlatformYaw(this);
        if (isStationary() && level() instanceof ServerLevel world) {
            // Once STATIONARY turns false below, getShellPlatformYaw returns the body yaw minus
            // this rounded value, which starts within half a degree of zero.
            entityData.set(SHELL_PLATFORM_YAW, Math.round(getYRot()));
            LionTurtleHabitatManager.stowRealIslandBlocks(world, this);
        }
        int x = direction.getStepX();
        int z = direction.getStepZ();
        // These must be taken from the pose captured before stowing and unsetting STATIONARY,
        // because both can change the shell transform.
        previousPlatformPosition = oldShellPosition;
        previousPlatformYaw = oldYaw;
        entityData.set(COMMAND_X, x);
        entityData.set(COMMAND_Z, z);
        entityData.set(STATIONARY, false);
        // Called right away so riders are shifted in the same tick that the posture changes.
        supportShellPassengers();
        player.displayClientMessage(Component.literal("The lion turtle turns toward " + direction.getName() + "."), true);
    }

    /**
     * Same transition as commandDirection but with a zero command; in aiStep, a tamed turtle
     * without a command runs passive behaviors while its velocity is held at zero.
     */
    public void commandAwaken(ServerPlayer player) {
        if (!isTamedBy(player)) {
            player.displayClientMessage(Component.literal("This lion turtle has not bonded with you."), true);
            return;
        }
        Vec3 oldShellPosition = getShellTransformPosition();
        float oldYaw = LionTurtleHabitatManager.getShellPlatformYaw(this);
        if (isStationary() && level() instanceof ServerLevel world) {
            entityData.set(SHELL_PLATFORM_YAW, Math.round(getYRot()));
            LionTurtleHabitatManager.stowRealIslandBlocks(world, this);
        }
        previousPlatformPosition = oldShellPosition;
        previousPlatformYaw = oldYaw;
        entityData.set(COMMAND_X, 0);
        entityData.set(COMMAND_Z, 0);
        entityData.set(STATIONARY, false);
        supportShellPassengers();
        player.displayClientMessage(Component.literal("The lion turtle leaves its stationary island posture."), true);
    }

    public void commandStationary(ServerPlayer player) {
        if (!isTamedBy(player)) {
            player.displayClientMessage(Component.literal("This lion turtle has not bonded with you."), true);
            return;
        }
        // The moving island is prepared before STATIONARY flips, while the shell is still in its
        // moving state.
        LionTurtleHabitatManager.prepareMovingIslandForSettlement(this);
        entityData.set(COMMAND_X, 0);
        entityData.set(COMMAND_Z, 0);
        entityData.set(STATIONARY, true);
        // Resetting the lift makes the shell drop instantly and then ease back as the stationary
        // animation offset.
        shellLiftProgress = 0f;
        LionTurtleHabitatManager.beginDeployment(this);
        player.displayClientMessage(Component.literal("The lion turtle settles into island posture."), true);
    }

    /**
     * Without an anchor, the origin is derived from the live position, so it moves with the turtle
     * until one is stored.
     */
    public BlockPos getHabitatOrigin() {
        return habitatAnchor != null ? habitatAnchor : BlockPos.containing(getX(), getY() + LionTurtleHabitatManager.SHELL_Y_OFFSET, getZ());
    }

    public void setHabitatOrigin(BlockPos origin) {
        habitatAnchor = origin.immutable();
    }

    /**
     * Shifts horizontally from the current origin; with no anchor yet, it first derives one from
     * the position.
     */
    public void moveHabitatOrigin(int offsetX, int offsetZ) {
        habitatAnchor = getHabitatOrigin().offset(offsetX, 0, offsetZ);
    }

    /**
     * Starts the 100-tick sequence that tickTeaching runs; it only takes effect on the server side
     * of aiStep.
     */
    public void beginTeaching(ServerPlayer player) {
        teachingTarget = player.getUUID();
        teachingTicks = 0;
        entityData.set(TEACHING, true);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * The order within each tick is lift easing, client passenger support, first-time habitat
     * setup, teaching, automatic settlement, then one movement branch, depth correction and
     * passenger support.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        float targetShellLift = isStationary() ? 0f : 1f;
        // Eases the lift toward its target; from 0 toward 1 it goes 0.2, 0.4, 0.6, 0.8, 1.0 over
        // five ticks.
        shellLiftProgress = Mth.clamp(shellLiftProgress + Mth.clamp(targetShellLift - shellLiftProgress, -0.2f, 0.2f), 0f, 1f);
        // The client only moves the local player with the shell; everything else is decided on the
        // server.
        if (level().isClientSide) {
            supportShellPassengers();
            return;
        }
        // Setup waits until at least the second tick and is retried every tick until
        // initializeHabitat returns true.
        if (!habitatInitialized && tickCount >= 2
                && level() instanceof ServerLevel world) {
            // Untamed turtles without a movement command settle into island posture on first initialization.
            if (!isStationary() && !isTamed() && !hasMovementCommand()) {
                entityData.set(STATIONARY, true);
                shellLiftProgress = 0f;
            }
            habitatInitialized = LionTurtleHabitatManager.initializeHabitat(world, this);
            // Only a stationary turtle starts deployment here; a moving one keeps its shell
            // raised.
            if (isStationary()) LionTurtleHabitatManager.beginDeployment(this);
        }
        // Teaching preempts movement, settlement and behavior, but riders are still carried.
        if (isTeaching()) {
            tickTeaching();
            supportShellPassengers();
            return;
        }
        // Runs before the stationary check, so a turtle that settles this tick takes the
        // stationary branch immediately.
        tickAutomaticSettlement();
        if (isStationary()) {
            // Keeps REST with at least 40 ticks left; behaviorTicks is not counted down in this
            // branch because tickLivingBehavior is not called.
            setBehavior(BEHAVIOR_REST, Math.max(behaviorTicks, 40));
            setDeltaMovement(Vec3.ZERO);
            // Space around the settled island is cleared every 40 ticks.
            if (level() instanceof ServerLevel world && tickCount % 40 == 0) {
                LionTurtleHabitatManager.clearSettlementSpace(world, this);
            }
        } else if (isTamed() && (entityData.get(COMMAND_X) != 0 || entityData.get(COMMAND_Z) != 0)) {
            tickCommandedMovement();
        } else if (isTamed()) {
            tickLivingBehavior();
            setDeltaMovement(Vec3.ZERO);
        } else {
            // Untamed turtles both choose behaviors and move by them.
            tickLivingBehavior();
            tickOceanMovement();
        }
        // Only a moving turtle has its height corrected toward the water surface.
        if (!isStationary()) adjustSubmergedDepth();
        supportShellPassengers();
    }

    /**
     * Settlement needs an untamed, moving turtle on the server that has stayed in large water for
     * 360 consecutive ticks; leaving large water resets the count.
     */
    private void tickAutomaticSettlement() {
        if (isStationary() || !(level() instanceof ServerLevel)) return;
        if (isTamed()) {
            // Tamed turtles only settle on an explicit command.
            deepWaterTicks = 0;
            return;
        }
        if (isInLargeBodyOfWater()) {
            deepWaterTicks++;
            if (deepWaterTicks >= 360) {
                LionTurtleHabitatManager.prepareMovingIslandForSettlement(this);
                entityData.set(STATIONARY, true);
                shellLiftProgress = 0f;
                LionTurtleHabitatManager.beginDeployment(this);
            }
        } else {
            deepWaterTicks = 0;
        }
    }

    /**
     * When a behavior's timer runs out, the turtle returns to TRAVEL with a pause of 20 to 64
     * ticks. New behaviors are only considered while traveling and unpaused. Sleep and the resting
     * states damp horizontal velocity without changing vertical velocity.
     */
    private void tickLivingBehavior() {
        if (!(level() instanceof ServerLevel world) || isTeaching()) return;
        rememberShellResidents();
        if (behaviorTicks > 0) behaviorTicks--;
        else if (getBehaviorState() != BEHAVIOR_TRAVEL) {
            setBehavior(BEHAVIOR_TRAVEL, 0);
            reactionPauseTicks = 20 + random.nextInt(45);
        }
        if (reactionPauseTicks > 0) reactionPauseTicks--;
        tickRareSounds(world);
        tickEcosystem(world);
        // All three choosers can run in one tick, and a later one overwrites a behavior set by an
        // earlier one.
        if (getBehaviorState() == BEHAVIOR_TRAVEL && reactionPauseTicks <= 0) {
            maybeChoosePassiveBehavior();
            maybeObservePlayer();
            maybeInvestigateNearbyEvent();
        }
        if (getBehaviorState() == BEHAVIOR_SLEEP) setDeltaMovement(getDeltaMovement().multiply(0.94, 1.0, 0.94));
        else if (getBehaviorState() == BEHAVIOR_REST || getBehaviorState() == BEHAVIOR_OBSERVE || getBehaviorState() == BEHAVIOR_STRETCH) {
            setDeltaMovement(getDeltaMovement().multiply(0.88, 1.0, 0.88));
        }
    }

    /**
     * Fires on average once per 3000 ticks, or once per 4600 with a long-term resident. Rolls 0 to
     * 41 rest for 1800 to 5580 ticks; 42 to 57 sleep; 58 to 77 scratch, but only in water;
     * anything else, including a scratch roll on land, stretches.
     */
    private void maybeChoosePassiveBehavior() {
        if (random.nextInt(hasLongTermResidents() ? 4_600 : 3_000) != 0) return;
        int roll = random.nextInt(100);
        if (roll < 42) setBehavior(BEHAVIOR_REST, 20 * (90 + random.nextInt(190)));
        else if (roll < 58) setBehavior(BEHAVIOR_SLEEP, 20 * (80 + random.nextInt(170)));
        else if (roll < 78 && isInWater()) setBehavior(BEHAVIOR_SCRATCH, 20 * (18 + random.nextInt(18)));
        else setBehavior(BEHAVIOR_STRETCH, 20 * (12 + random.nextInt(10)));
    }

    /**
     * Once the countdown reaches zero, each tick has a 1-in-5 chance to proceed, and the counter
     * keeps falling until then. The countdown resets to 900 to 2880 ticks before the player
     * search, so finding no player still waits a full interval.
     */
    private void maybeObservePlayer() {
        if (--nextCuriosityTick > 0 || random.nextInt(5) != 0) return;
        nextCuriosityTick = 20 * (45 + random.nextInt(100));
        Player player = level().getNearestPlayer(this, 80.0);
        if (player == null || player.isSpectator()) return;
        investigationTarget = player.position();
        setBehavior(BEHAVIOR_OBSERVE, 20 * (5 + random.nextInt(8)));
    }

    /**
     * A 1-in-900 chance per tick to look for any living entity wider than 1.5 blocks, or riding
     * something, within 96 blocks horizontally and 48 vertically; the first match in the returned
     * list is investigated for 700 to 1780 ticks.
     */
    private void maybeInvestigateNearbyEvent() {
        if (random.nextInt(900) != 0) return;
        Optional<Entity> interesting = level().getEntities(this, getBoundingBox().inflate(96.0, 48.0, 96.0),
                entity -> entity.isAlive() && (entity.getBbWidth() > 1.5F || entity.isPassenger())).stream().findFirst();
        interesting.ifPresent(entity -> {
            investigationTarget = entity.position();
            setBehavior(BEHAVIOR_INVESTIGATE, 20 * (35 + random.nextInt(55)));
        });
    }

    /**
     * Plays one of two calls every 1800 to 5980 ticks at volume 2.4 and a low pitch between 0.38
     * and 0.54.
     */
    private void tickRareSounds(ServerLevel world) {
        if (--nextAmbientCallTick > 0) return;
        nextAmbientCallTick = 20 * (90 + random.nextInt(210));
        SoundEvent sound = random.nextBoolean() ? SoundEvents.ELDER_GUARDIAN_AMBIENT : SoundEvents.DOLPHIN_AMBIENT_WATER;
        world.playSound(null, blockPosition(), sound, SoundSource.NEUTRAL, 2.4F, 0.38F + random.nextFloat() * 0.16F);
    }

    /**
     * When the countdown has expired but the turtle is out of water, it returns without resetting,
     * so the spawn is retried each tick until the turtle is back in water. Nothing spawns while
     * more than 18 cod, salmon, dolphins or turtles are within range.
     */
    private void tickEcosystem(ServerLevel world) {
        if (--ecosystemTick > 0 || !isInWater()) return;
        ecosystemTick = 20 * (80 + random.nextInt(160));
        int nearbyAnimals = world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(48.0, 24.0, 48.0),
                entity -> entity.getType() == EntityType.COD || entity.getType() == EntityType.SALMON
                        || entity.getType() == EntityType.DOLPHIN || entity.getType() == EntityType.TURTLE).size();
        if (nearbyAnimals > 18) return;
        // Roll 0 gives a dolphin, 1 a turtle, 2 a salmon, and 3 or 4 cod, so cod come up twice as
        // often.
        var type = switch (random.nextInt(5)) {
            case 0 -> EntityType.DOLPHIN; case 1 -> EntityType.TURTLE; case 2 -> EntityType.SALMON; default -> EntityType.COD;
        };
        Entity spawned = type.create(world);
        if (spawned == null) return;
        Vec3 offset = new Vec3(random.nextIntBetweenInclusive(-32, 32), random.nextIntBetweenInclusive(-3, 3),
                random.nextIntBetweenInclusive(-32, 32));
        // Spawns within 32 blocks horizontally of the turtle and 11 to 17 blocks above its Y, with
        // a random yaw.
        spawned.moveTo(getX() + offset.x, getY() + 14.0 + offset.y,
                getZ() + offset.z, random.nextFloat() * 360.0F, 0.0F);
        world.addFreshEntity(spawned);
    }

    /**
     * Runs every 40 ticks. Every score first decays by 20, floored at 0, then each live player
     * with shell surface under their feet gains 60. A steady resident gains a net 40 per check: 60
     * after the first check and above 9600 after 240 checks, which is 9600 ticks. Entries are
     * never removed.
     */
    private void rememberShellResidents() {
        if (tickCount % 40 != 0) return;
        familiarShellPlayers.replaceAll((uuid, ticks) -> Math.max(0, ticks - 20));
        for (Entity entity : level().getEntities(this, getBoundingBox().inflate(32.0, 48.0, 38.0),
                candidate -> candidate instanceof ServerPlayer && candidate.isAlive())) {
            Vec3 localFeet = LionTurtleHabitatManager.worldToLocal(this, entity.position());
            if (Double.isFinite(LionTurtleHabitatManager.highestLocalSurface(this, localFeet))) {
                familiarShellPlayers.merge(entity.getUUID(), 60, Integer::sum);
            }
        }
    }

    /**
     * True if any remembered player has passed the long-term threshold.
     */
    private boolean hasLongTermResidents() {
        for (int ticks : familiarShellPlayers.values()) if (ticks > 9_600) return true;
        return false;
    }

    /**
     * Writes the synched state and its duration together, so the client animation and the server
     * timer always change at the same time.
     */
    private void setBehavior(int behavior, int ticks) {
        entityData.set(BEHAVIOR, behavior);
        behaviorTicks = ticks;
    }

    /**
     * With damping of 0.90 and a per-tick push, horizontal speed approaches push / 0.1, which is
     * 0.16 blocks per tick or 0.11 with a long-term resident. Vertical velocity is zeroed in
     * water, where adjustSubmergedDepth controls height.
     */
    private void tickCommandedMovement() {
        int x = entityData.get(COMMAND_X);
        int z = entityData.get(COMMAND_Z);
        Vec3 direction = new Vec3(x, 0, z).normalize();
        Vec3 velocity = getDeltaMovement().scale(0.90).add(direction.scale(hasLongTermResidents() ? 0.011 : 0.016));
        setDeltaMovement(velocity.x, isInWater() ? 0 : velocity.y, velocity.z);
        // atan2 in degrees minus 90 converts the direction to Minecraft yaw; for example, south
        // (0, 1) gives 90 - 90 = 0. The turn is capped at 1.25 degrees per tick.
        smoothTurnToward((float) (Mth.atan2(direction.z, direction.x) * 57.295776) - 90.0F, 1.25F);
        // The velocity is passed on so the habitat manager can clear collisions along the path of
        // travel.
        if (level() instanceof ServerLevel world) LionTurtleHabitatManager.clearTravelCollisions(world, this, velocity);
    }

    /**
     * Does nothing until the habitat is ready and the turtle is in water; height moves by at most
     * 0.12 per tick and ignores gaps of 0.05 or less.
     */
    private void adjustSubmergedDepth() {
        if (!isHabitatReady() || !isInWater()) return;
        // Sink or rise so the habitat origin sits just above the water surface.
        double targetY = findWaterSurfaceY() - LionTurtleHabitatManager.SHELL_Y_OFFSET + 1.25;
        double difference = targetY - getY();
        if (Math.abs(difference) > 0.05) {
            double nextY = getY() + Mth.clamp(difference, -0.12, 0.12);
            // Collisions are cleared only while sinking, before the position is lowered.
            if (difference < 0.0 && level() instanceof ServerLevel world) {
                LionTurtleHabitatManager.clearSubmergeCollisions(world, this, nextY);
            }
            setPos(getX(), nextY, getZ());
        }
    }

    /**
     * Samples a 5 by 5 grid spaced 10 blocks apart within 20 blocks, scanning each column down
     * from the higher of the world surface and sea level plus 8 to sea level minus 20. A water
     * block with non-water above it gives a surface at y + 1, and the highest such surface wins;
     * with no hit, sea level + 1 is used.
     */
    private double findWaterSurfaceY() {
        int best = Integer.MIN_VALUE;
        int seaLevel = level().getSeaLevel();
        for (int x : new int[]{-20, -10, 0, 10, 20}) for (int z : new int[]{-20, -10, 0, 10, 20}) {
            int worldX = Mth.floor(getX()) + x;
            int worldZ = Mth.floor(getZ()) + z;
            int top = Math.max(level().getHeight(Heightmap.Types.WORLD_SURFACE, worldX, worldZ), seaLevel + 8);
            for (int y = top; y >= seaLevel - 20; y--) {
                BlockPos water = new BlockPos(worldX, y, worldZ);
                if (level().getBlockState(water).is(Blocks.WATER) && !level().getBlockState(water.above()).is(Blocks.WATER)) {
                    best = Math.max(best, y + 1);
                    break;
                }
            }
        }
        return best == Integer.MIN_VALUE ? seaLevel + 1.0 : best;
    }

    /**
     * Ends the sequence if the target is offline, dead or more than 70 blocks away (4900 is 70
     * squared). Otherwise it pins the player 35 blocks in front of the turtle and 9 blocks up,
     * facing back toward it, plays a sound at tick 25, and grants energy bending at tick 100.
     */
    private void tickTeaching() {
        if (!(level() instanceof ServerLevel world) || teachingTarget == null) {
            stopTeaching();
            return;
        }
        ServerPlayer player = world.getServer().getPlayerList().getPlayer(teachingTarget);
        if (player == null || !player.isAlive() || player.distanceToSqr(this) > 4_900.0D) {
            stopTeaching();
            return;
        }

        setDeltaMovement(Vec3.ZERO);
        Vec3 forward = getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        // A look vector pointing straight up or down flattens to near zero, so +Z is used instead.
        if (forward.lengthSqr() < 0.01D) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 teachingPos = position().add(forward.scale(35.0D)).add(0.0, 9.0, 0.0);
        player.teleportTo(teachingPos.x, teachingPos.y, teachingPos.z);
        player.setDeltaMovement(Vec3.ZERO);
        // Marks the player's motion as changed so the zeroed velocity reaches the client.
        player.hurtMarked = true;
        player.setYRot(getYRot() + 180.0F);

        teachingTicks++;
        if (teachingTicks == 25) {
            world.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE, getSoundSource(), 2.5F, 0.55F);
        }

        if (teachingTicks >= 100) {
            EnergyBendingManager.grantEnergyBending(player);
            stopTeaching();
        }
    }

    /**
     * Clears all teaching state so isTeaching turns false on both sides.
     */
    private void stopTeaching() {
        entityData.set(TEACHING, false);
        teachingTarget = null;
        teachingTicks = 0;
    }

    /**
     * Resting states only damp and, for REST, sway by at most about 0.08 degrees per tick. OBSERVE
     * only turns toward its target, while INVESTIGATE and SCRATCH creep toward it. Everything else
     * heads for the avatar or a wander target.
     */
    private void tickOceanMovement() {
        int behavior = getBehaviorState();
        if (behavior == BEHAVIOR_SLEEP || behavior == BEHAVIOR_REST || behavior == BEHAVIOR_STRETCH) {
            setDeltaMovement(getDeltaMovement().multiply(0.92, 1.0, 0.92));
            if (behavior == BEHAVIOR_REST) smoothTurnToward(getYRot() + Mth.sin(tickCount * 0.01F) * 0.08F, 0.15F);
            return;
        }
        if (behavior == BEHAVIOR_OBSERVE && investigationTarget != null) {
            facePointSlowly(investigationTarget, 0.65F);
            return;
        }
        if ((behavior == BEHAVIOR_INVESTIGATE || behavior == BEHAVIOR_SCRATCH) && investigationTarget != null) {
            moveToward(investigationTarget, behavior == BEHAVIOR_SCRATCH ? 0.004D : 0.0055D, 0.75F);
            return;
        }
        Vec3 target = findAvatarTarget().orElseGet(this::wanderTarget);
        // Arriving within 8 blocks zeroes retargetTicks, so the next wanderTarget call rolls a
        // fresh destination.
        if (!moveToward(target, 0.006D, 0.55F)) {
            retargetTicks = 0;
        }
    }

    /**
     * Returns false and damps velocity once within 8 blocks horizontally (64 is 8 squared).
     * Otherwise it pushes toward the target and turns to face it. In water, vertical speed is
     * 0.0016 times the height gap, clamped to between -0.01 and 0.016; a target 5 blocks below
     * gives -0.008.
     */
    private boolean moveToward(Vec3 target, double acceleration, float turnSpeed) {
        Vec3 delta = target.subtract(position());
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
        if (horizontal.lengthSqr() <= 64.0D) {
            setDeltaMovement(getDeltaMovement().multiply(0.94D, 1.0D, 0.94D));
            return false;
        }
        Vec3 direction = horizontal.normalize();
        Vec3 velocity = getDeltaMovement().scale(0.94D).add(direction.scale(acceleration));
        double y = isInWater() ? Mth.clamp(delta.y * 0.0016D, -0.01D, 0.016D) : velocity.y;
        setDeltaMovement(velocity.x, y, velocity.z);
        smoothTurnToward((float) (Mth.atan2(direction.z, direction.x) * 57.295776D) - 90.0F, turnSpeed);
        return true;
    }

    private void facePointSlowly(Vec3 point, float turnSpeed) {
        Vec3 delta = point.subtract(position());
        // Points within one block horizontally are skipped because the angle to them is unstable.
        if (delta.horizontalDistanceSqr() > 1.0) {
            smoothTurnToward((float) (Mth.atan2(delta.z, delta.x) * 57.295776D) - 90.0F, turnSpeed);
        }
    }

    /**
     * wrapDegrees picks the short way round; turning from 170 to -170 is a 20-degree step, not
     * -340. Body yaw is set too so the model turns with the head.
     */
    private void smoothTurnToward(float targetYaw, float maxStep) {
        float delta = Mth.wrapDegrees(targetYaw - getYRot());
        float next = getYRot() + Mth.clamp(delta, -maxStep, maxStep);
        this.setYRot(next);
        this.yBodyRot = next;
    }

    /**
     * Returns the avatar's position only when this turtle seeks the avatar, an avatar is recorded,
     * and that player is online in the same level and within 512 blocks.
     */
    private Optional<Vec3> findAvatarTarget() {
        if (!seeksAvatar || !(level() instanceof ServerLevel world)) return Optional.empty();
        Optional<UUID> avatarUuid = AvatarCycleState.get(world.getServer()).getCurrentAvatar();
        if (avatarUuid.isEmpty()) return Optional.empty();
        ServerPlayer avatar = world.getServer().getPlayerList().getPlayer(avatarUuid.get());
        if (avatar == null || avatar.serverLevel() != world || distanceToSqr(avatar) > 512.0 * 512.0) return Optional.empty();
        return Optional.of(avatar.position());
    }

    /**
     * Re-rolls when there is no target, when the countdown has run out, or when the turtle is
     * within about 11.3 blocks of it (128 squared distance). A new target lies up to 520 blocks
     * away horizontally and 5 vertically, lasts 3600 to 9180 ticks, and adds a short reaction
     * pause. The countdown is decremented only when a target already exists.
     */
    private Vec3 wanderTarget() {
        if (longTravelTarget == null || retargetTicks-- <= 0 || distanceToSqr(longTravelTarget) < 128.0) {
            retargetTicks = 20 * (180 + random.nextInt(280));
            longTravelTarget = position().add(random.nextIntBetweenInclusive(-520, 520),
                    random.nextIntBetweenInclusive(-5, 5), random.nextIntBetweenInclusive(-520, 520));
            reactionPauseTicks = 20 + random.nextInt(60);
        }
        return longTravelTarget;
    }

    /**
     * Samples a 5 by 5 grid spaced 8 blocks apart within 16 blocks at the turtle's block height,
     * counting water straight down to at most 12. Columns with 7 or more water blocks count, and
     * at least 9 of the 25 must qualify.
     */
    private boolean isInLargeBodyOfWater() {
        if (!isInWater()) return false;
        BlockPos center = blockPosition();
        int waterColumns = 0;
        for (int x = -16; x <= 16; x += 8) for (int z = -16; z <= 16; z += 8) {
            BlockPos surface = center.offset(x, 0, z);
            int depth = 0;
            BlockPos.MutableBlockPos cursor = surface.mutable();
            while (depth < 12 && level().getBlockState(cursor).is(Blocks.WATER)) {
                depth++;
                cursor.move(0, -1, 0);
            }
            if (depth >= 7) waterColumns++;
        }
        return waterColumns >= 9;
    }

    /**
     * The first call only records the pose. Later calls compare it with the previous tick's pose
     * and, when it moved, carry each entity standing on shell surface by mapping its feet from the
     * old local frame to the new world frame. Entities rising faster than 0.08, such as jumpers,
     * are left alone, and the client only moves its local player.
     */
    private void supportShellPassengers() {
        Vec3 current = getShellTransformPosition();
        float currentYaw = LionTurtleHabitatManager.getShellPlatformYaw(this);
        if (previousPlatformPosition == null || Float.isNaN(previousPlatformYaw)) {
            previousPlatformPosition = current;
            previousPlatformYaw = currentYaw;
            return;
        }
        Vec3 previous = previousPlatformPosition;
        float previousYaw = previousPlatformYaw;
        // The stored pose is updated before the no-change test, so each comparison spans exactly
        // one call.
        previousPlatformPosition = current;
        previousPlatformYaw = currentYaw;
        // Movement below 1e-8 squared distance and 0.001 degrees of yaw counts as no change.
        if (current.distanceToSqr(previous) < 1.0E-8
                && Math.abs(Mth.wrapDegrees(currentYaw - previousYaw)) < 0.001F) return;

        for (Entity entity : level().getEntities(this,
                getBoundingBox().inflate(32.0, 48.0, 38.0),
                candidate -> candidate.isAlive() && !candidate.isSpectator()
                        && (!level().isClientSide || (candidate instanceof Player player && player.isLocalPlayer())))) {
            if (entity.getDeltaMovement().y > 0.08) continue;
            Vec3 localFeet = LionTurtleHabitatManager.worldToLocal(previous, previousYaw, entity.position());
            double surface = LionTurtleHabitatManager.highestLocalSurface(this, localFeet);
            if (!Double.isFinite(surface)) continue;
            Vec3 target = LionTurtleHabitatManager.localToWorld(current, currentYaw, localFeet);
            LionTurtleHabitatManager.moveWithPlatform(entity, target.subtract(entity.position()));
            // Riders are marked grounded with fall distance reset, so being carried down does not
            // build up fall damage.
            entity.setOnGround(true);
            entity.fallDistance = 0;
        }
    }

    /**
     * Only the main hand on the server acts; the client returns SUCCESS without doing anything.
     * Checks run in this order: moon fruit feeds, the staff commands, sneaking with a block item
     * settles the island, and anything else offers teaching.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND || level().isClientSide) return InteractionResult.SUCCESS;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(SubbendingContent.MOON_FRUIT.get())) {
            LionTurtleInteractionHelper.feedMoonFruit((ServerPlayer) player, stack, this);
            return InteractionResult.CONSUME;
        }
        if (stack.is(SubbendingContent.LION_TURTLE_STAFF.get())) {
            // Sneaking toggles posture. Otherwise, using the staff while facing the current
            // command direction stops the turtle, and any other horizontal facing becomes the new
            // command.
            if (player.isShiftKeyDown()) {
                if (isStationary()) commandAwaken((ServerPlayer) player);
                else commandStationary((ServerPlayer) player);
            } else if (hasMovementCommand() && isCommandedToward(player.getDirection())) {
                commandStationary((ServerPlayer) player);
            } else {
                commandDirection((ServerPlayer) player, player.getDirection());
            }
            return InteractionResult.CONSUME;
        }
        // This settles the turtle for any player, without the ownership check the staff commands
        // use.
        if (player.isShiftKeyDown() && stack.getItem() instanceof BlockItem) {
            LionTurtleHabitatManager.prepareMovingIslandForSettlement(this);
            entityData.set(STATIONARY, true);
            shellLiftProgress = 0f;
            LionTurtleHabitatManager.beginDeployment(this);
            player.displayClientMessage(Component.literal(isHabitatReady()
                    ? "The lion turtle's island is already awake."
                    : "The lion turtle settles into the sea as an island rises across its shell."), true);
            return InteractionResult.CONSUME;
        }
        EnergyBendingManager.offerLionTurtleTeaching((ServerPlayer) player, this);
        return InteractionResult.CONSUME;
    }

    /**
     * Fluids, entity collisions and pushing never move the turtle, so only its own code positions
     * it.
     */
    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * Together with removeWhenFarAway returning false, the turtle is never despawned.
     */
    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public boolean removeWhenFarAway(double distanceSquared) {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.TURTLE_AMBIENT_LAND;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_DAMAGE;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_EXPLODE.value();
    }

    /**
     * The island is destroyed on the server before the normal death handling runs.
     */
    @Override
    public void die(DamageSource damageSource) {
        if (level() instanceof ServerLevel world) {
            LionTurtleHabitatManager.destroyIsland(world, this);
        }
        super.die(damageSource);
    }

    /**
     * Deployed and ready are set true on every load; the saved values are not read back. The
     * anchor comes from its tags only when the saved model version is 2 or above and the tags
     * exist; otherwise it is derived from the loaded position. A version below 8 drops the stored
     * shell blocks and marks the habitat initialized, so no new habitat is generated.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        setPersistenceRequired();
        seeksAvatar = nbt.getBoolean("SeeksAvatar");
        ownerUuid = nbt.hasUUID("Owner") ? nbt.getUUID("Owner") : null;
        entityData.set(HABITAT_DEPLOYED, true);
        entityData.set(HABITAT_READY, true);
        entityData.set(STATIONARY, nbt.getBoolean("Stationary"));
        entityData.set(COMMAND_X, nbt.getInt("CommandX"));
        entityData.set(COMMAND_Z, nbt.getInt("CommandZ"));
        // A missing tag means a captured yaw of 0.
        entityData.set(SHELL_PLATFORM_YAW, nbt.contains("ShellPlatformYaw") ? nbt.getInt("ShellPlatformYaw") : 0);
        int islandModelVersion = nbt.getInt("IslandModelVersion");
        habitatAnchor = islandModelVersion >= 2 && nbt.contains("HabitatAnchorX")
                ? new BlockPos(nbt.getInt("HabitatAnchorX"), nbt.getInt("HabitatAnchorY"), nbt.getInt("HabitatAnchorZ"))
                : BlockPos.containing(getX(), getY() + LionTurtleHabitatManager.SHELL_Y_OFFSET, getZ());
        habitatInitialized = nbt.getBoolean("HabitatInitialized") && islandModelVersion >= 8;
        readShellBlocksFromNbt(nbt.getCompound("MountedShell"));
        if (islandModelVersion < 8) {
            shellBlockStorage.clear();
            habitatInitialized = true;
        }
    }

    public void readShellBlocksFromNbt(CompoundTag nbt) {
        shellBlockStorage.readNbt(nbt);
    }

    /**
     * Always writes model version 8. A stationary turtle on the server snapshots its real island
     * blocks before the shell storage is written, so that call has to come before MountedShell is
     * put.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putBoolean("SeeksAvatar", seeksAvatar);
        if (ownerUuid != null) nbt.putUUID("Owner", ownerUuid);
        nbt.putBoolean("HabitatDeployed", isHabitatDeployed());
        nbt.putBoolean("HabitatReady", isHabitatReady());
        nbt.putInt("IslandModelVersion", 8);
        nbt.putBoolean("Stationary", isStationary());
        nbt.putInt("CommandX", entityData.get(COMMAND_X));
        nbt.putInt("CommandZ", entityData.get(COMMAND_Z));
        nbt.putInt("ShellPlatformYaw", entityData.get(SHELL_PLATFORM_YAW));
        if (habitatAnchor != null) {
            nbt.putInt("HabitatAnchorX", habitatAnchor.getX());
            nbt.putInt("HabitatAnchorY", habitatAnchor.getY());
            nbt.putInt("HabitatAnchorZ", habitatAnchor.getZ());
        }
        nbt.putBoolean("HabitatInitialized", habitatInitialized);
        if (isStationary() && level() instanceof ServerLevel world) {
            LionTurtleHabitatManager.snapshotRealIslandBlocks(world, this, false);
        }
        nbt.put("MountedShell", writeShellBlocksToNbt());
    }

    public CompoundTag writeShellBlocksToNbt() {
        return shellBlockStorage.writeNbt();
    }

    /**
     * Priority is teaching, then stationary pose, then the synced behavior, with a 5-tick
     * transition. TRAVEL plays SWIM when horizontal speed squared exceeds 0.0004 (0.02 blocks per
     * tick) and IDLE otherwise.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "movement", 5, state -> {
            if (isTeaching()) return state.setAndContinue(TEACH);
            if (isStationary()) return state.setAndContinue(STATIONARY_POSE);
            return switch (getBehaviorState()) {
                case BEHAVIOR_REST -> state.setAndContinue(REST);
                case BEHAVIOR_SLEEP -> state.setAndContinue(SLEEP);
                case BEHAVIOR_OBSERVE, BEHAVIOR_INVESTIGATE -> state.setAndContinue(OBSERVE);
                case BEHAVIOR_SCRATCH -> state.setAndContinue(SCRATCH);
                case BEHAVIOR_STRETCH -> state.setAndContinue(STRETCH);
                default -> state.setAndContinue(getDeltaMovement().horizontalDistanceSqr() > 0.0004D ? SWIM : IDLE);
            };
        }));
    }

    /**
     * Returns the single cache created for this entity at construction.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
