package dev.jayden.elementalssubbending.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A block carried on the lion turtle's shell, with its block-entity data (null when it has none). */
public record StoredShellBlock(BlockState state, CompoundTag blockEntityNbt) {
}
