// Stand-in for Minecraft: ItemCooldowns, ticks left per item, written for this mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    public void removeCooldown(Item item) {
        endTicks.remove(item);
    }

    public boolean isOnCooldown(Item item) {
        return endTicks.containsKey(item);
    }

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
