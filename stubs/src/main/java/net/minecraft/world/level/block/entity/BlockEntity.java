// Stand-in for Minecraft: BlockEntity; no block here has one (the mod passes null to getDrops, and Level.getBlockEntity finds none), written for this mod's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class BlockEntity {
    public abstract void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries);
}
