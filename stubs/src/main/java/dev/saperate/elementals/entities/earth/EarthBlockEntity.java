// Stand-in for Elementals: a bent block that flies to its target, hurts what it touches and crumbles after its lifetime, written for this mod's calls.
package dev.saperate.elementals.entities.earth;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class EarthBlockEntity extends Entity {
    public static final EntityType<EarthBlockEntity> TYPE =
            EntityType.Builder.<EarthBlockEntity>of(EarthBlockEntity::new, MobCategory.MISC).sized(1f, 1f).build("earth_block");

    private Player owner;
    private BlockState blockState = Blocks.DIRT.defaultBlockState();
    private int modelShapeId;
    private boolean drops = true;
    private int maxLifeTime = 200;
    private float movementSpeed = 1f;
    private boolean damageOnTouch;
    private float damage;
    private boolean shiftToFreeze;
    private Vec3 targetPosition;
    private int age;
    private final Set<UUID> hit = new HashSet<>();

    public EarthBlockEntity(EntityType<EarthBlockEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    public EarthBlockEntity(Level level, Player owner, double x, double y, double z) {
        this(TYPE, level);
        this.owner = owner;
        setPos(x, y, z);
    }

    public void setModelShapeId(int id) {
        modelShapeId = id;
    }

    public void setBlockState(BlockState state) {
        blockState = state;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setDrops(boolean drops) {
        this.drops = drops;
    }

    public void setMaxLifeTime(int ticks) {
        maxLifeTime = ticks;
    }

    public void setMovementSpeed(float speed) {
        movementSpeed = speed;
    }

    public void setDamageOnTouch(boolean damageOnTouch) {
        this.damageOnTouch = damageOnTouch;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setShiftToFreeze(boolean shiftToFreeze) {
        this.shiftToFreeze = shiftToFreeze;
    }

    public void setTargetPosition(Vector3f target) {
        targetPosition = new Vec3(target.x, target.y, target.z);
    }

    public Player getOwner() {
        return owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        if (++age > maxLifeTime) {
            discard();
            return;
        }
        boolean frozen = shiftToFreeze && owner != null && owner.isShiftKeyDown();
        if (targetPosition != null && !frozen) {
            Vec3 toTarget = targetPosition.subtract(position());
            Vec3 step = toTarget.length() <= movementSpeed ? toTarget : toTarget.normalize().scale(movementSpeed);
            setDeltaMovement(step);
            setPos(position().add(step));
        }
        if (damageOnTouch && owner != null) {
            for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.1),
                    e -> e.isAlive() && e != owner && !hit.contains(e.getUUID()))) {
                hit.add(target.getUUID());
                target.hurt(damageSources().playerAttack(owner), damage);
            }
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getInt("Age");
        maxLifeTime = tag.getInt("MaxLifeTime");
        damage = tag.getFloat("Damage");
        modelShapeId = tag.getInt("Shape");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Age", age);
        tag.putInt("MaxLifeTime", maxLifeTime);
        tag.putFloat("Damage", damage);
        tag.putInt("Shape", modelShapeId);
    }
}
