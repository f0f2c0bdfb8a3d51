// Stand-in for Minecraft: ItemCooldowns; takes the cooldowns the mod sets (the client that would enforce them is not rebuilt), written for this mod's calls.
package net.minecraft.world.item;

public class ItemCooldowns {
    public void addCooldown(Item item, int ticks) {
    }
}
