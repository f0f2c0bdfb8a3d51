// Stand-in for Minecraft: SyncedDataHolder, what owns synched entity data, written for this mod's calls.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
}
