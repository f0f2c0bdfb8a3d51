// Stand-in for Minecraft: RegistryFriendlyByteBuf, the buffer play payloads are coded with, written for this mod's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Takes no RegistryAccess, unlike the game's constructor.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
