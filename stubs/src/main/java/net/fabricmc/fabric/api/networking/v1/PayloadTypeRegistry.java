// Stand-in for Fabric API: the payload types of each direction and their codecs, written for this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only the two play registries exist here, while Fabric also offers configurationC2S and
 * configurationS2C.
 */
public interface PayloadTypeRegistry<B extends FriendlyByteBuf> {
    static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return Impl.PLAY_C2S;
    }

    static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return Impl.PLAY_S2C;
    }

    <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec);

    /** Host: the codec registered for a type, or null. */
    StreamCodec<? super B, ? extends CustomPacketPayload> codec(CustomPacketPayload.Type<?> type);

    final class Impl<B extends FriendlyByteBuf> implements PayloadTypeRegistry<B> {
        static final Impl<RegistryFriendlyByteBuf> PLAY_C2S = new Impl<>("C2S");
        static final Impl<RegistryFriendlyByteBuf> PLAY_S2C = new Impl<>("S2C");

        private final String side;
        private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

        private Impl(String side) {
            this.side = side;
        }

        @Override
        public synchronized <T extends CustomPacketPayload> CustomPacketPayload.TypeAndCodec<? super B, T> register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
            if (codecs.containsKey(type)) {
                throw new IllegalArgumentException("Packet type " + type.id() + " is already registered (" + side + ")");
            }
            codecs.put(type, codec);
            @SuppressWarnings("unchecked")
            StreamCodec<B, T> exact = (StreamCodec<B, T>) codec;
            return new CustomPacketPayload.TypeAndCodec<>(type, exact);
        }

        @Override
        public synchronized StreamCodec<? super B, ? extends CustomPacketPayload> codec(CustomPacketPayload.Type<?> type) {
            return codecs.get(type);
        }
    }
}
