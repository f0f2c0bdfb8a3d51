// Stand-in for Minecraft: ClientGamePacketListener, the client side of play packets (marker only), written for this mod's calls.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
