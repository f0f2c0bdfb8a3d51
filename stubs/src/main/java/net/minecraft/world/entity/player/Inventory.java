// Stand-in for Minecraft: Inventory (36 slots, 4 armour slots 0 boots … 3 helmet, offhand), written for this mod's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    /** Slots as in the game: 0-35 items, 36-39 armour, 40 offhand. */
    public ItemStack getItem(int slot) {
        if (slot < items.size()) {
            return items.get(slot);
        }
        slot -= items.size();
        return slot < armor.size() ? armor.get(slot) : offhand.get(slot - armor.size());
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) {
            items.set(slot, stack);
            return;
        }
        slot -= items.size();
        if (slot < armor.size()) {
            armor.set(slot, stack);
        } else {
            offhand.set(slot - armor.size(), stack);
        }
    }

    /** Merges the stack into matching stacks, then empty slots; true when all of it went in (the stack is then empty). */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Only the 36 main slots are searched; Minecraft first tries the selected slot and the
        // offhand.
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.isEmpty() && ItemStack.isSameItem(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        // True only when the whole stack fitted; Minecraft's add also returns true when only part
        // of it went in.
        return stack.isEmpty();
    }

    public void replaceWith(Inventory other) {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, other.getItem(i));
        }
        selected = other.selected;
    }
}
