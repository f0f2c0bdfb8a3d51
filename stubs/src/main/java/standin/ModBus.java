// Stand-in host machinery: the IEventBus used as the mod bus and as NeoForge.EVENT_BUS, written for this mod's calls.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> action) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Object>) (Consumer<?>) listener));
    }

    /** Calls each listener whose event type matches, in the order they were added; returns the event. */
    @Override
    public <T extends Event> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.type() != null) {
                if (listener.type().isInstance(event)) {
                    listener.action().accept(event);
                }
                continue;
            }
            // NeoForge's bus works out an untyped listener's event type when it is added. Here
            // each one is tried, and a failed cast skips it.
            try {
                listener.action().accept(event);
            } catch (ClassCastException e) {
                // A listener of another event type fails its argument cast before its body runs: skip it.
                if (!isArgumentCast(e)) {
                    throw e;
                }
            }
        }
        return event;
    }

    private static boolean isArgumentCast(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return true;
        }
        String top = trace[0].getClassName();
        return top.equals(ModBus.class.getName()) || top.contains("$$Lambda");
    }

    /** Posts RegisterEvent for the block, item and entity-type registries, in the game's order. */
    public void postRegisterEvents() {
        post(new RegisterEvent(BuiltInRegistries.BLOCK));
        post(new RegisterEvent(BuiltInRegistries.ITEM));
        post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
    }
}
