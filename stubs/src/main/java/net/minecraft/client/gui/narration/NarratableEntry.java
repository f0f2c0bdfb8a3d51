// Stand-in for Minecraft: NarratableEntry, a widget the narrator can read (marker here), written for this mod's calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
