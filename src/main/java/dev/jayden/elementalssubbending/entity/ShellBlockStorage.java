/*
 * Maps shell-relative positions to stored blocks in a LinkedHashMap, so iteration follows
 * insertion order. writeNbt and readNbt keep that order through saves. Keys are made immutable on
 * put, and entries hands out the live map, so changes made through it affect the storage. readNbt
 * and replaceAll clear the map before filling it.
 */
package dev.jayden.elementalssubbending.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;

/** The blocks stored on a lion turtle's shell, keyed by their shell-relative position. */
public final class ShellBlockStorage {
    /**
     * Insertion order is kept, so NBT output lists blocks in the order they were added.
     */
    private final Map<BlockPos, StoredShellBlock> blocks = new LinkedHashMap<>();

    public StoredShellBlock get(BlockPos relative) {
        return blocks.get(relative);
    }

    public void put(BlockPos relative, StoredShellBlock block) {
        // The key is copied with immutable so a caller's mutable BlockPos can't change a stored
        // key afterwards.
        blocks.put(relative.immutable(), block);
    }

    public StoredShellBlock remove(BlockPos relative) {
        return blocks.remove(relative);
    }

    public boolean contains(BlockPos relative) {
        return blocks.containsKey(relative);
    }

    public int size() {
        return blocks.size();
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    public void clear() {
        blocks.clear();
    }

    public Map<BlockPos, StoredShellBlock> entries() {
        // The map itself is returned, so callers can change the storage through it.
        return blocks;
    }

    public void replaceAll(Map<BlockPos, StoredShellBlock> replacement) {
        // Clears before copying, and each copied entry goes through put, so every key is made
        // immutable.
        blocks.clear();
        replacement.forEach(this::put);
    }

    public CompoundTag writeNbt() {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, StoredShellBlock> entry : blocks.entrySet()) {
            CompoundTag block = new CompoundTag();
            // Each block is saved as a compound holding its X, Y and Z offsets and a State tag.
            block.putInt("X", entry.getKey().getX());
            block.putInt("Y", entry.getKey().getY());
            block.putInt("Z", entry.getKey().getZ());
            block.put("State", NbtUtils.writeBlockState(entry.getValue().state()));
            // BlockEntity is written only when block-entity data exists; readNbt turns its absence
            // back into null.
            if (entry.getValue().blockEntityNbt() != null) {
                block.put("BlockEntity", entry.getValue().blockEntityNbt());
            }
            list.add(block);
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put("Blocks", list);
        return nbt;
    }

    public void readNbt(CompoundTag nbt) {
        // Existing contents are dropped first; a tag with no Blocks list leaves the storage empty.
        blocks.clear();
        ListTag list = nbt.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            CompoundTag blockEntity = block.contains("BlockEntity", Tag.TAG_COMPOUND) ? block.getCompound("BlockEntity") : null;
            // Block states are resolved against the block registry, and entries are re-added in
            // saved order through put.
            put(new BlockPos(block.getInt("X"), block.getInt("Y"), block.getInt("Z")),
                    new StoredShellBlock(NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), block.getCompound("State")), blockEntity));
        }
    }
}
