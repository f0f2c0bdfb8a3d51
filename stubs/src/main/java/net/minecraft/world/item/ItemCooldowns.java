// Stand-in for Minecraft: ItemCooldowns, the ticks until each item can be used again (the player ticks them), written for this mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return endTicks.getOrDefault(item, tickCount) > tickCount;
    }

    public void tick() {
        tickCount++;
    }
}
