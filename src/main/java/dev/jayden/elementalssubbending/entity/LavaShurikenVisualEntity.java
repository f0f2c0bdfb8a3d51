/*
 * Serves as a display-only entity for a spinning lava shuriken. It has no gravity, cannot be
 * attacked, and runs a looping GeckoLib spin animation. A single boolean obsidian flag is kept in
 * synced entity data, so client code can read it through isObsidian, and it is saved and loaded
 * under the NBT key Obsidian.
 */
package dev.jayden.elementalssubbending.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LavaShurikenVisualEntity extends Entity implements GeoEntity {
    /**
     * Registered as synced entity data, so a value set on the server reaches clients that track
     * the entity.
     */
    private static final EntityDataAccessor<Boolean> OBSIDIAN = SynchedEntityData.defineId(LavaShurikenVisualEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("animation.elementalssubbending.lava_shuriken.spin");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public LavaShurikenVisualEntity(EntityType<? extends LavaShurikenVisualEntity> type, Level level) {
        super(type, level);
        // Gravity is turned off here and again every tick, so it stays off even if something else
        // turns it back on between ticks.
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every new shuriken starts in lava form.
        builder.define(OBSIDIAN, false);
    }

    public boolean isObsidian() {
        return this.entityData.get(OBSIDIAN);
    }

    public void setObsidian(boolean obsidian) {
        this.entityData.set(OBSIDIAN, obsidian);
    }

    @Override
    public void tick() {
        super.tick();
        this.setNoGravity(true);
    }

    @Override
    public boolean isAttackable() {
        // Returning false makes attacks pass over it, so hits cannot remove or move it.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A tag without the key reads as false, so older saves load in lava form.
        this.setObsidian(tag.getBoolean("Obsidian"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Obsidian", this.isObsidian());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With no transition ticks, the controller plays the SPIN loop from the start at every
        // animation step.
        controllers.add(new AnimationController<>(this, "spin", 0, state -> state.setAndContinue(SPIN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
