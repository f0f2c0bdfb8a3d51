// Stand-in for Minecraft: LivingEntity, with health, damage (through NeoForge's LivingIncomingDamageEvent), death, effects, air, hands and simple physics, written for this mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    public float yBodyRot;
    public float yHeadRot;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    private float health;
    private int invulnerableTime;
    private float lastHurt;
    private final Map<Holder<Attribute>, Double> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        attributes.putAll((supplier != null ? supplier : createLivingAttributes().build()).values());
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // This stub lists only four attributes, whereas Minecraft's living defaults hold many
        // more, such as armour toughness and max absorption.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        Double value = attributes.get(attribute);
        // An attribute the entity lacks gives its default value in this stub, whereas Minecraft's
        // attribute lookup throws for an attribute the entity does not have.
        return value != null ? value : attribute.value().getDefaultValue();
    }

    /** Host machinery: sets an attribute's value on this entity. */
    public void setAttributeValue(Holder<Attribute> attribute, double value) {
        attributes.put(attribute, value);
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    protected boolean isInvulnerableTo(DamageSource source) {
        return false;
    }

    /**
     * Posts LivingIncomingDamageEvent; canceled or no damage left: false. Within 10 ticks of the last hit only
     * what exceeds that hit is dealt (none: false). Otherwise resistance applies, health goes down, a hit after
     * the cooldown sets hurtMarked, and at zero health the entity dies.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) {
            return false;
        }
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(event);
        if (event.getAmount() <= 0.0F) {
            return false;
        }
        boolean cooling = invulnerableTime > 10;
        if (cooling && event.getAmount() <= lastHurt) {
            return false;
        }
        amount = cooling ? event.getAmount() - lastHurt : event.getAmount();
        lastHurt = event.getAmount();
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        // This stub tests BYPASSES_INVULNERABILITY where Minecraft tests BYPASSES_RESISTANCE, and
        // it applies no armour, enchantment or absorption reduction, unlike Minecraft.
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount *= Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        }
        if (!cooling) {
            invulnerableTime = 20;
            hurtTime = 10;
            hurtMarked = true;
        }
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            playSound(getDeathSound(), 1.0F, 1.0F);
            die(source);
        } else if (!cooling) {
            playSound(getHurtSound(source), 1.0F, 1.0F);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        // This stub only sets the flag, whereas Minecraft's die also posts NeoForge's
        // LivingDeathEvent and drops loot.
        dead = true;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) {
            aiStep();
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (isDeadOrDying() && !isRemoved()) {
            tickDeath();
        }
        tickEffects();
    }

    /** Dead mobs are removed after 20 ticks; dead players wait for the host's respawn. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide && !(this instanceof Player)) {
            discard();
        }
    }

    /** Velocity through move (which stops at solid blocks), then gravity and drag. */
    public void aiStep() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(Math.abs(v.x) < 0.003 ? 0.0 : v.x, Math.abs(v.y) < 0.003 ? 0.0 : v.y, Math.abs(v.z) < 0.003 ? 0.0 : v.z);
        travel();
    }

    protected void travel() {
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        if (isInWater()) {
            setDeltaMovement(v.x * 0.8, v.y * 0.8 - (isNoGravity() ? 0.0 : 0.005), v.z * 0.8);
        } else {
            double drag = onGround() ? 0.91 : 0.98;
            setDeltaMovement(v.x * drag, (v.y - (isNoGravity() ? 0.0 : 0.08)) * 0.98, v.z * drag);
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && (effect.isInfiniteDuration() || !old.isInfiniteDuration() && effect.getDuration() > old.getDuration())) {
            // This stub replaces the old instance outright, whereas Minecraft updates the existing
            // instance and can keep the weaker effect hidden beneath it.
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    /** Regeneration heals, saturation feeds players; each effect counts down and ends. */
    protected void tickEffects() {
        if (level().isClientSide) {
            return;
        }
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (effect.getEffect() == MobEffects.REGENERATION) {
                int interval = 50 >> effect.getAmplifier();
                if (interval <= 0 || effect.getDuration() % interval == 0) {
                    heal(1.0F);
                }
            } else if (effect.getEffect() == MobEffects.SATURATION && this instanceof Player player) {
                player.getFoodData().eat(effect.getAmplifier() + 1, 1.0F);
            }
            if (!effect.tick()) {
                activeEffects.remove(effect.getEffect());
            }
        }
    }

    // ---- items ----

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems.get(hand == InteractionHand.MAIN_HAND ? 0 : 1);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems.set(hand == InteractionHand.MAIN_HAND ? 0 : 1, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    /** Armour, index 0 boots … 3 helmet. */
    public NonNullList<ItemStack> getArmorSlots() {
        return armorItems;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // This stub saves only these three values, whereas Minecraft also saves active effects,
        // attributes and more, so effects here do not survive a save.
        tag.putFloat("Health", health);
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            health = Mth.clamp(tag.getFloat("Health"), 0.0F, getMaxHealth());
        }
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }
}
