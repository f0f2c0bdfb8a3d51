// Stand-in for Minecraft: EntityDataAccessor, the id and type of one synched value, written for this mod's calls.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
