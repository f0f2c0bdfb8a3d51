// Stand-in for Minecraft: RegistryAccess, the level's registries handed to block-entity loading, written for this mod's calls.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
