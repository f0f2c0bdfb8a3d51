// Stand-in for Minecraft: StreamDecoder, reads a value from a buffer, written for this mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
