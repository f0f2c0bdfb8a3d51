// Stand-in for Minecraft: HolderLookup, its Provider (parameter type of SavedData.save) and RegistryLookup, written for this mod's calls.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }

    interface RegistryLookup<T> extends HolderGetter<T> {
    }
}
