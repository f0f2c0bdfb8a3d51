// Stand-in for NeoForge: a registry entry filled at registration time, written for this mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + id);
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public boolean is(ResourceKey<R> key) {
        // Compares the location only; NeoForge compares the whole key, so a same-named key from
        // another registry matches only here.
        return key.location().equals(id);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
