// Stand-in for Minecraft: Packet, a message sent over a connection, written for this mod's calls.
package net.minecraft.network.protocol;

/**
 * Declares nothing, unlike the game's Packet with type() and handle().
 */
public interface Packet<T> {
}
