// Stand-in for Fabric API: the packet sender passed to connection events (unused by this mod), written for this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
