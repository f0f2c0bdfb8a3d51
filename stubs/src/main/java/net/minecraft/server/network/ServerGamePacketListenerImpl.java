// Stand-in for Minecraft: ServerGamePacketListenerImpl, a player's connection; records titles and custom payloads sent to it, written for this mod's calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** Custom payloads sent to this player (ServerPlayNetworking.send records them here). */
    public final List<CustomPacketPayload> payloads = new ArrayList<>();
    private final MinecraftServer server;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** A title is recorded as "[title] text" in the player's received lines; other packets have no client here. */
    public void send(Packet<?> packet) {
        // Other packets are dropped here; in Minecraft send passes every packet on to the client.
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            player.received.add("[title] " + title.text().getString());
        }
    }
}
