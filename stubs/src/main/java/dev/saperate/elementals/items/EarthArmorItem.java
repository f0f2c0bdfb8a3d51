// Stand-in for Elementals: a piece of earth armour, written for this mod's calls.
package dev.saperate.elementals.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class EarthArmorItem extends Item {
    public EarthArmorItem(Item.Properties properties) {
        super(properties);
    }

    /** A new piece of this armour made of the given block (what the slot held before is replaced). */
    public ItemStack getItemStack(ItemStack previous, Block block, Level level) {
        return new ItemStack(this);
    }
}
