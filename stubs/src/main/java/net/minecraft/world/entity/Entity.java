// Stand-in for Minecraft: Entity, with position, rotation, velocity, collision with the block map, fire, air, tags and saving, written for this mod's calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final double EPSILON = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean hurtMarked;
    public float fallDistance;
    public boolean noPhysics;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private boolean onGround;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean removed;
    private boolean wasTouchingWater;
    private boolean wasInLava;
    private int remainingFireTicks;
    private int airSupply;
    private final Set<String> tags = new HashSet<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox(Vec3.ZERO);
        this.airSupply = 300;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // ---- identity ----

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public Component getName() {
        // Gives a literal of the type's short id, where the game gives the custom name if one is
        // set, else the type's translatable description.
        return Component.literal(type.toShortString());
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- life ----

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks the entity removed and takes it out of its level. */
    public void discard() {
        if (!removed) {
            removed = true;
            level.removeEntity(this);
        }
    }

    public void kill() {
        discard();
    }

    public boolean hurt(DamageSource source, float amount) {
        // Returns false without setting hurtMarked, where the game's base hurt marks the entity
        // hurt, unless it is invulnerable to the source, before returning false.
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean isPushedByFluid() {
        return true;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPassenger() {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- ticking ----

    public void tick() {
        baseTick();
    }

    /** Remembers the old position, tracks water and lava, and burns. */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = xRot;
        yRotO = yRot;
        // Only records water and lava contact, where the game also pushes the entity along flowing
        // fluids, so isPushedByFluid changes nothing here.
        updateFluidAndFireContact();
        if (wasTouchingWater) {
            remainingFireTicks = 0;
        } else if (remainingFireTicks > 0) {
            if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !wasInLava) {
                    hurt(damageSources().onFire(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
    }

    private void updateFluidAndFireContact() {
        boolean water = false;
        boolean lava = false;
        boolean fire = false;
        AABB box = bb.deflate(0.001);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    BlockState state = level.getBlockState(cursor.set(x, y, z));
                    if (state.isAir()) {
                        continue;
                    }
                    FluidState fluid = state.getFluidState();
                    water |= fluid.is(FluidTags.WATER);
                    lava |= fluid.is(FluidTags.LAVA);
                    fire |= state.is(Blocks.FIRE);
                }
            }
        }
        wasTouchingWater = water;
        wasInLava = lava;
        if (lava && !fireImmune()) {
            igniteForSeconds(15.0F);
            hurt(damageSources().lava(), 4.0F);
        }
        if (fire && !fireImmune()) {
            remainingFireTicks++;
            if (remainingFireTicks == 0) {
                igniteForSeconds(8.0F);
            }
            hurt(damageSources().inFire(), 1.0F);
        }
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public int getBlockY() {
        return Mth.floor(position.y);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public Vec3 getPosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()), Mth.lerp(partialTicks, zo, getZ()));
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTicks) {
        return getPosition(partialTicks).add(0.0, getEyeHeight(), 0.0);
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = this.yRot;
        xRotO = this.xRot;
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getViewYRot(float partialTicks) {
        return partialTicks == 1.0F ? yRot : Mth.lerp(partialTicks, yRotO, yRot);
    }

    public float getViewXRot(float partialTicks) {
        return partialTicks == 1.0F ? xRot : Mth.lerp(partialTicks, xRotO, xRot);
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    public Vec3 getViewVector(float partialTicks) {
        return calculateViewVector(getViewXRot(partialTicks), getViewYRot(partialTicks));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cosYaw = Mth.cos(yaw);
        float sinYaw = Mth.sin(yaw);
        float cosPitch = Mth.cos(pitch);
        float sinPitch = Mth.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition(partialTicks);
        Vec3 end = eye.add(getViewVector(partialTicks).scale(distance));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // ---- size ----

    public AABB getBoundingBox() {
        return bb;
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        double half = type.getWidth() / 2.0;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + type.getHeight(), pos.z + half);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- movement ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** Moves by the offset, stopping at solid blocks (none for noPhysics), and updates the collision flags. */
    public void move(MoverType moverType, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = false;
            verticalCollision = false;
            return;
        }
        // Resolves Y, then X, then Z against blocks only, where the game also collides with entity
        // shapes and the world border, orders X and Z by their size and steps up low ledges.
        AABB box = bb;
        double dy = collideAxis(box, movement.y, 1);
        box = box.move(0.0, dy, 0.0);
        double dx = collideAxis(box, movement.x, 0);
        box = box.move(dx, 0.0, 0.0);
        double dz = collideAxis(box, movement.z, 2);
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        boolean blockedX = Math.abs(dx - movement.x) > EPSILON;
        boolean blockedZ = Math.abs(dz - movement.z) > EPSILON;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = Math.abs(dy - movement.y) > EPSILON;
        onGround = verticalCollision && movement.y < 0.0;
        if (horizontalCollision || verticalCollision) {
            setDeltaMovement(blockedX ? 0.0 : deltaMovement.x, verticalCollision ? 0.0 : deltaMovement.y, blockedZ ? 0.0 : deltaMovement.z);
        }
        if (onGround) {
            if (fallDistance > 0.0F) {
                onLanded(fallDistance);
            }
            fallDistance = 0.0F;
        } else if (dy < 0.0) {
            fallDistance -= (float) dy;
        }
    }

    /** Called by move on landing, with the distance fallen (a falling block hurts what it lands on). */
    protected void onLanded(float fallDistance) {
    }

    /** How far the box may go along the axis (0 x, 1 y, 2 z) before it meets a solid block it does not already overlap. */
    private double collideAxis(AABB box, double delta, int axis) {
        if (Math.abs(delta) < EPSILON) {
            return delta;
        }
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        int[] from = new int[3];
        int[] to = new int[3];
        for (int i = 0; i < 3; i++) {
            from[i] = Mth.floor(min[i] + EPSILON);
            to[i] = Mth.floor(max[i] - EPSILON);
        }
        if (delta > 0) {
            from[axis] = Mth.floor(max[axis] - EPSILON);
            to[axis] = Mth.floor(max[axis] + delta);
        } else {
            from[axis] = Mth.floor(min[axis] + delta);
            to[axis] = Mth.floor(min[axis] + EPSILON);
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int[] p = new int[3];
        for (p[0] = from[0]; p[0] <= to[0]; p[0]++) {
            for (p[1] = from[1]; p[1] <= to[1]; p[1]++) {
                for (p[2] = from[2]; p[2] <= to[2]; p[2]++) {
                    // Treats any block that blocks motion as a full unit cube, where the game uses
                    // each block's own collision shape, so slabs, stairs and fences act
                    // differently here.
                    if (!level.getBlockState(cursor.set(p[0], p[1], p[2])).blocksMotion()) {
                        continue;
                    }
                    if (delta > 0 && p[axis] >= max[axis] - EPSILON) {
                        delta = Math.min(delta, p[axis] - max[axis]);
                    } else if (delta < 0 && p[axis] + 1 <= min[axis] + EPSILON) {
                        delta = Math.max(delta, p[axis] + 1 - min[axis]);
                    }
                }
            }
        }
        return Math.abs(delta) < EPSILON ? 0.0 : delta;
    }

    // ---- fire and air ----

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        setRemainingFireTicks(Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F)));
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void extinguishFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    // ---- tags ----

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Checks only for a null sound, where the game also skips silent entities, and this stub
        // has no silent flag.
        if (sound != null) {
            level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
        }
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        // Fire and Air are written as ints here, where the game writes both as shorts.
        tag.putInt("Fire", remainingFireTicks);
        tag.putInt("Air", airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("NoGravity", noGravity);
        tag.putUUID("UUID", uuid);
        ListTag tagList = new ListTag();
        for (String name : tags) {
            tagList.add(StringTag.valueOf(name));
        }
        tag.put("Tags", tagList);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        if (motion.size() == 3) {
            // Takes motion as saved, where the game zeroes any component whose size is over 10 and
            // clamps the loaded position to the world's limits.
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        float loadedYRot = rotation.size() == 2 ? ((FloatTag) rotation.get(0)).getAsNumber().floatValue() : yRot;
        float loadedXRot = rotation.size() == 2 ? ((FloatTag) rotation.get(1)).getAsNumber().floatValue() : xRot;
        if (pos.size() == 3) {
            moveTo(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2), loadedYRot, loadedXRot);
        } else {
            setYRot(loadedYRot);
            setXRot(loadedXRot);
        }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("Air")) {
            airSupply = tag.getInt("Air");
        }
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        // Clears the tags even when the saved data has no "Tags" list, where the game replaces
        // them only if that list is present.
        tags.clear();
        ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < tagList.size(); i++) {
            tags.add(tagList.getString(i));
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type.toShortString() + " id=" + id + " at "
                + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }
}
