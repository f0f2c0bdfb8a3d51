package dev.jayden.elementalssubbending.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** Moon Fruit: eaten as food, or planted underwater as a Moon Fruit plant. */
public class MoonFruitItem extends BlockItem {
    public MoonFruitItem(Block block, Properties properties) {
        super(block, properties);
    }

    /**
     * Uses the item's own description id instead of the block's, which BlockItem returns by
     * default.
     */
    @Override
    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }
}
