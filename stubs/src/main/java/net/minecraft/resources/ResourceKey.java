// Stand-in for Minecraft: ResourceKey, a registry name plus an id, written for this mod's calls.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** Host machinery (the real create takes a registry key): a key for location in the named registry. */
    public static <T> ResourceKey<T> createRaw(ResourceLocation registry, ResourceLocation location) {
        return new ResourceKey<>(registry, location);
    }

    /** A key in the same registry as the given key, e.g. create(someKeyOfTheRegistry, id). */
    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location(), location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && registry.equals(k.registry) && location.equals(k.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
