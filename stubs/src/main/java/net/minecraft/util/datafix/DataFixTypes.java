// Stand-in for Minecraft: DataFixTypes (SavedData.Factory's third argument; the mod passes null), written for this mod's calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_MAP_DATA, SAVED_DATA_RAIDS
}
