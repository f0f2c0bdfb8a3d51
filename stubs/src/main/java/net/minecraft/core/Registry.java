// Stand-in for Minecraft: Registry, a table of named game objects, written for this mod's calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value under id, or the registry's default (air for blocks and items), or null. */
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** The registry as a lookup of its entries by key (NbtUtils.readBlockState uses it). */
    default HolderGetter<T> asLookup() {
        return key -> containsKey(key.location()) ? Optional.of(new Holder.Reference<>(key, get(key.location()))) : Optional.empty();
    }

    /** Host machinery behind register: adds value under id; a second value for the same id is an error. */
    <U extends T> U add(ResourceLocation id, U value);

    /**
     * Registers at any time here; Minecraft throws once its registries are frozen.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.add(id, value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return registry.add(ResourceLocation.parse(id), value);
    }
}
