// Stand-in for Minecraft: ItemEntity, a dropped stack that falls, is picked up by players and despawns, written for this mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        this.item = item;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** Falls and slides, is picked up by a touching player once the delay is over, and despawns after 5 minutes. */
    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        Vec3 v = getDeltaMovement();
        if (!isNoGravity()) {
            // In water this stub only slows the fall, while Minecraft makes items float up.
            v = v.add(0.0, isInWater() ? -0.005 : -0.04, 0.0);
        }
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        // The ground drag uses a fixed 0.6 friction, while Minecraft uses the friction of the
        // block below, such as ice.
        double drag = onGround() ? 0.6 * 0.98 : 0.98;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
        if (level().isClientSide) {
            return;
        }
        if (pickupDelay == 0) {
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) {
                if (player.getInventory().add(item) || item.isEmpty()) {
                    discard();
                    return;
                }
            }
        }
        if (++age >= 6000) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only the item id and count are saved, while Minecraft saves the whole stack.
        tag.putString("ItemId", BuiltInRegistries.ITEM.getKey(item.getItem()).toString());
        tag.putInt("Count", item.getCount());
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("ItemId"))), tag.getInt("Count"));
        age = tag.getInt("Age");
        pickupDelay = tag.getInt("PickupDelay");
    }
}
