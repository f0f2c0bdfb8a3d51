// Stand-in for Fabric API: an event with listeners and an invoker that calls them, written for this mod's calls.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
