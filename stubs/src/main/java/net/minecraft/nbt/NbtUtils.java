// Stand-in for Minecraft: NbtUtils (block states to and from NBT: Name and Properties), written for this mod's calls.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        CompoundTag properties = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            properties.putString(entry.getKey().getName(), String.valueOf(entry.getValue()));
        }
        if (!state.getValues().isEmpty()) {
            tag.put("Properties", properties);
        }
        return tag;
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // A malformed Name reads as air here; Minecraft's parse throws instead.
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? null : blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(holder -> holder.value()).orElse(null);
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (Property<?> property : state.getValues().keySet()) {
            if (properties.contains(property.getName(), Tag.TAG_STRING)) {
                state = withValue(state, property, properties.getString(property.getName()));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T possible : property.getPossibleValues()) {
            // Matches text by String.valueOf; Minecraft looks values up by the property's own
            // names, which for enum properties can differ.
            if (String.valueOf(possible).equals(value)) {
                return state.setValue(property, possible);
            }
        }
        return state;
    }
}
