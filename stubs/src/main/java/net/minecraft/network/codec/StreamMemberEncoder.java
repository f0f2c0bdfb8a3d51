// Stand-in for Minecraft: StreamMemberEncoder, a value that writes itself to a buffer, written for this mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
