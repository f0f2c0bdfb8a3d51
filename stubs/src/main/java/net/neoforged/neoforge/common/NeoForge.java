// Stand-in for NeoForge: the game event bus, written for this mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;
import standin.ModBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new ModBus();

    private NeoForge() {
    }
}
