// Stand-in for Minecraft: LargeFireball, flies straight and explodes on what it hits, written for this mod's calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    public int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public LargeFireball(Level level, LivingEntity owner, Vec3 movement, int explosionPower) {
        this(EntityType.FIREBALL, level);
        setOwner(owner);
        moveTo(owner.getX(), owner.getEyeY() - 0.5, owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(movement);
        this.explosionPower = explosionPower;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /** Moves by its velocity; on hitting a living entity (6 fire damage) or a solid block it explodes and is gone. */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) {
            return;
        }
        Vec3 from = position();
        // The velocity stays constant here; Minecraft's fireballs add a small push along their
        // heading and apply a drag factor each tick.
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        double best = blockHit.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : from.distanceToSqr(blockHit.getLocation());
        Entity hitEntity = null;
        // Only living entities can be hit here, while Minecraft's fireballs also collide with
        // other hittable entities.
        for (Entity entity : level().getEntities(this, getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0), e -> e instanceof LivingEntity)) {
            if (!canHitEntity(entity)) {
                continue;
            }
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (hit.isPresent() && from.distanceToSqr(hit.get()) < best) {
                best = from.distanceToSqr(hit.get());
                hitEntity = entity;
            }
        }
        if (hitEntity != null || blockHit.getType() != HitResult.Type.MISS) {
            if (hitEntity != null) {
                hitEntity.hurt(damageSources().fireball(this, getOwner()), 6.0F);
            }
            boolean griefing = level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
            level().explode(this, getX(), getY(), getZ(), explosionPower, griefing, Level.ExplosionInteraction.MOB);
            discard();
            return;
        }
        setPos(to);
        if (tickCount > 1200) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("ExplosionPower", explosionPower);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        explosionPower = tag.getInt("ExplosionPower");
    }
}
