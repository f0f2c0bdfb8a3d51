// Stand-in for Minecraft: Player, with profile, inventory, abilities, cooldowns, food, attacking and right-clicking, written for this mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected FoodData foodData = new FoodData();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    protected boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also consults the drowning, fall, fire and freeze damage game rules; this stub
        // checks only the creative flag.
        return abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isNoGravity() {
        return super.isNoGravity() || abilities.flying;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    @Override
    public NonNullList<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    public boolean canEat(boolean canAlwaysEat) {
        return abilities.invulnerable || canAlwaysEat || foodData.needsFood();
    }

    /** Drops the stack in front of the player as an item entity (picked up again after 40 ticks). */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        // throwRandomly is ignored; when it is set, Minecraft throws in a random direction, and it
        // adds a small random spread to forward throws.
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        level().addFreshEntity(item);
        return item;
    }

    public boolean mayInteract(Level level, BlockPos pos) {
        return abilities.mayBuild;
    }

    /** Bare-hand mining speed (1), slowed by mining fatigue. */
    public float getDestroySpeed(BlockState state) {
        float speed = 1.0F;
        MobEffectInstance fatigue = getEffect(MobEffects.DIG_SLOWDOWN);
        if (fatigue != null) {
            // From amplifier 2 this gives 0.027 and 0.0081, where Minecraft uses 0.0027 and
            // 0.00081. This stub also ignores the held tool, efficiency, haste, water and being
            // off the ground.
            speed *= (float) Math.pow(0.3, Math.min(fatigue.getAmplifier() + 1, 4));
        }
        return speed;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        // Always true here; Minecraft requires the right held tool for blocks that need one.
        return true;
    }

    /** Host machinery for a right-click on an entity: the entity's interact (a mob's mobInteract). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.interact(this, hand);
    }

    /** Host machinery for a left-click on an entity: attack damage (1) plus strength, as a player attack. */
    public void attack(Entity target) {
        if (!target.isAttackable()) {
            return;
        }
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        MobEffectInstance strength = getEffect(MobEffects.DAMAGE_BOOST);
        if (strength != null) {
            damage += 3.0F * (strength.getAmplifier() + 1);
        }
        target.hurt(damageSources().playerAttack(this), damage);
    }
}
