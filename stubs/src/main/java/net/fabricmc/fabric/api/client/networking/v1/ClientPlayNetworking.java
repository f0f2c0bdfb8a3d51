// Stand-in for Fabric API: client-side play payloads (receivers, and sending to the in-process server), written for this mod's calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Returns false if the type already has a receiver (the old one stays). */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes with the C2S codec, decodes a copy, and calls the server receiver for the local player's server player. */
    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        // The copy goes straight to the integrated server's receiver in this process, where Fabric
        // API sends it over the connection.
        CustomPacketPayload copy = ServerPlayNetworking.roundTrip(PayloadTypeRegistry.playC2S().codec(payload.type()), payload, "C2S");
        MinecraftServer server = client.getSingleplayerServer();
        ServerPlayer player = server.getPlayerList().getPlayer(client.player.getUUID());
        ServerPlayNetworking.receive(copy, server, player);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return ServerPlayNetworking.hasReceiver(type);
    }

    /** Host: called by ServerPlayNetworking.send with the decoded payload; no receiver is an error, as in the game. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            throw new IllegalStateException("No client receiver for payload " + payload.type().id());
        }
        Minecraft client = Minecraft.getInstance();
        handler.receive(payload, () -> client);
    }

    @FunctionalInterface
    public interface Context {
        Minecraft client();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
