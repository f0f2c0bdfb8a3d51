// Stand-in for Minecraft: ItemCooldowns, ticks left per item, written for this mod's calls.
package net.minecraft.world.item;

public class ItemCooldowns {
    public void addCooldown(Item item, int ticks) {
    }
}
