// Stand-in for NeoForge (EventBus): base of every bus event, written for this mod's calls.
package net.neoforged.bus.api;

public abstract class Event {
}
