// Stand-in for Minecraft: EntityDataSerializer, the type of a synched value, written for this mod's calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
