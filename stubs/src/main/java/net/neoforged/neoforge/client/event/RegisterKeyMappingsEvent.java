// Stand-in for NeoForge: RegisterKeyMappingsEvent, collects the key mappings a mod adds to the options, written for this mod's calls.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Consumer<KeyMapping> sink;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> sink) {
        this.sink = sink;
    }

    public void register(KeyMapping key) {
        sink.accept(key);
    }
}
