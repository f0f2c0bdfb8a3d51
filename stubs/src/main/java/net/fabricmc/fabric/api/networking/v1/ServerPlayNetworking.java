// Stand-in for Fabric API: server-side play payloads (receivers, and delivery to the in-process client), written for this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Returns false if the type already has a receiver (the old one stays). */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Host: whether the server has a receiver for the type. */
    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Encodes with the S2C codec, decodes a copy, records it on the player's connection, and hands it to the in-process client's receiver when the client is that player. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Delivery here is immediate, on the calling thread; Fabric writes the payload to the
        // connection, so the client handles it later.
        CustomPacketPayload copy = roundTrip(PayloadTypeRegistry.playS2C().codec(payload.type()), payload, "S2C");
        player.connection.payloads.add(copy);
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null && client.player.getUUID().equals(player.getUUID())) {
            ClientPlayNetworking.receive(copy);
        }
    }

    /** Host: called by ClientPlayNetworking.send with the decoded payload; no receiver is an error, as in the game. */
    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, MinecraftServer server, ServerPlayer player) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type());
        if (handler == null) {
            throw new IllegalStateException("No server receiver for payload " + payload.type().id());
        }
        handler.receive(payload, new ContextImpl(server, player));
    }

    /** Host: encodes a payload with its codec into a fresh buffer and decodes a copy, as a connection would. */
    @SuppressWarnings("unchecked")
    public static CustomPacketPayload roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec, CustomPacketPayload payload, String side) {
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for " + side);
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> c = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        c.encode(buf, payload);
        CustomPacketPayload copy = c.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return copy;
    }

    public interface Context {
        MinecraftServer server();

        ServerPlayer player();
    }

    private record ContextImpl(MinecraftServer server, ServerPlayer player) implements Context {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
