/*
 * Defines the custom messages that pass between client and server, and how each one is turned into
 * bytes. registerPayloadTypes binds each record's Type id to its StreamCodec. The ones registered
 * under playC2S are sent by the client, and the ones under playS2C by the server. Each codec's
 * writer and reader must handle the same fields in the same order and width, because the buffer
 * holds only raw values and no field names. The static flag makes repeat calls to registration do
 * nothing, so all twelve ids are registered once per run.
 */
package dev.jayden.elementalssubbending.avatar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class NetworkPayloads {
    /**
     * Becomes true on the first registerPayloadTypes call and is never reset, so later calls
     * return before any register call.
     */
    private static boolean registered;

    private NetworkPayloads() {
    }

    public static void registerPayloadTypes() {
        if (registered) {
            return;
        }
        // The flag is set before any register call runs, so even if one of them throws, every
        // later call still returns early.
        registered = true;
        PayloadTypeRegistry.playC2S().register(ToggleAvatarState.ID, ToggleAvatarState.CODEC);
        PayloadTypeRegistry.playC2S().register(AvatarAbility.ID, AvatarAbility.CODEC);
        PayloadTypeRegistry.playC2S().register(AvatarAbilityAction.ID, AvatarAbilityAction.CODEC);
        PayloadTypeRegistry.playC2S().register(DayOfBlackSunEclipseApproach.ID, DayOfBlackSunEclipseApproach.CODEC);
        PayloadTypeRegistry.playC2S().register(DayOfBlackSunEclipseContact.ID, DayOfBlackSunEclipseContact.CODEC);
        PayloadTypeRegistry.playC2S().register(LionTurtleShellAction.ID, LionTurtleShellAction.CODEC);
        PayloadTypeRegistry.playS2C().register(AvatarStateStart.ID, AvatarStateStart.CODEC);
        PayloadTypeRegistry.playS2C().register(AvatarStateStop.ID, AvatarStateStop.CODEC);
        PayloadTypeRegistry.playS2C().register(AvatarStateAbility.ID, AvatarStateAbility.CODEC);
        PayloadTypeRegistry.playS2C().register(EnergyBendingState.ID, EnergyBendingState.CODEC);
        PayloadTypeRegistry.playS2C().register(SozinsCometState.ID, SozinsCometState.CODEC);
        PayloadTypeRegistry.playS2C().register(LionTurtleShellSync.ID, LionTurtleShellSync.CODEC);
    }

    /**
     * Every payload id shares this namespace. For example, the path "avatar_state_toggle" gives
     * the id elementalssubbending:avatar_state_toggle.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elementalssubbending", path);
    }

    /**
     * Carries no fields. The writer writes nothing and the reader just builds a new instance, so
     * the payload's type id alone is the whole message.
     */
    public record ToggleAvatarState() implements CustomPacketPayload {
        public static final Type<ToggleAvatarState> ID = new Type<>(id("avatar_state_toggle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ToggleAvatarState> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
            }, buffer -> new ToggleAvatarState());

        /**
         * Returns the static ID, which ties each instance to the codec registered under that id.
         */
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * The entity id is sent as a VarInt, so small non-negative ids take fewer bytes. The action is
     * sent as a single byte and read back signed: 0 to 127 survive unchanged, but 200 would arrive
     * as -56. The relative position goes through writeBlockPos.
     */
    public record LionTurtleShellAction(int entityId, int action, BlockPos relative) implements CustomPacketPayload {
        public static final Type<LionTurtleShellAction> ID = new Type<>(id("lion_turtle_shell_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, LionTurtleShellAction> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
                buffer.writeVarInt(packet.entityId());
                buffer.writeByte(packet.action());
                buffer.writeBlockPos(packet.relative());
            }, buffer -> new LionTurtleShellAction(buffer.readVarInt(), buffer.readByte(), buffer.readBlockPos()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Sends an entity id as a VarInt, followed by a whole CompoundTag written as NBT. The reader
     * takes them back in the same order.
     */
    public record LionTurtleShellSync(int entityId, CompoundTag shell) implements CustomPacketPayload {
        public static final Type<LionTurtleShellSync> ID = new Type<>(id("lion_turtle_shell_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, LionTurtleShellSync> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
                buffer.writeVarInt(packet.entityId());
                buffer.writeNbt(packet.shell());
            }, buffer -> new LionTurtleShellSync(buffer.readVarInt(), buffer.readNbt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * The ability id is a fixed four-byte int rather than a VarInt. The reader must read it with
     * readInt to stay aligned.
     */
    public record AvatarAbility(int abilityId) implements CustomPacketPayload {
        public static final Type<AvatarAbility> ID = new Type<>(id("avatar_ability"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarAbility> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> buffer.writeInt(packet.abilityId()),
                buffer -> new AvatarAbility(buffer.readInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Sends two fixed four-byte ints, the ability id and then the action, which makes eight bytes.
     * Swapping the read order would swap their meanings without any error.
     */
    public record AvatarAbilityAction(int abilityId, int action) implements CustomPacketPayload {
        public static final Type<AvatarAbilityAction> ID = new Type<>(id("avatar_ability_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarAbilityAction> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
                buffer.writeInt(packet.abilityId());
                buffer.writeInt(packet.action());
            }, buffer -> new AvatarAbilityAction(buffer.readInt(), buffer.readInt()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Like ToggleAvatarState, it has no fields and is known only by its type id.
     */
    public record DayOfBlackSunEclipseContact() implements CustomPacketPayload {
        public static final Type<DayOfBlackSunEclipseContact> ID = new Type<>(id("astrocraft_eclipse_contact"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DayOfBlackSunEclipseContact> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
            }, buffer -> new DayOfBlackSunEclipseContact());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Has no fields, so both the writer and the reader are empty apart from building an instance.
     */
    public record DayOfBlackSunEclipseApproach() implements CustomPacketPayload {
        public static final Type<DayOfBlackSunEclipseApproach> ID = new Type<>(id("astrocraft_eclipse_approach"));
        public static final StreamCodec<RegistryFriendlyByteBuf, DayOfBlackSunEclipseApproach> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> {
            }, buffer -> new DayOfBlackSunEclipseApproach());

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * The server sends this for the player named by the UUID. It carries a position, a yaw, a tick
     * total and some flags and counters, all encoded by the write and read methods below.
     */
    public record AvatarStateStart(
        UUID uuid,
        double x,
        double y,
        double z,
        float yaw,
        int totalTicks,
        boolean hasNearbyWater,
        int animationAge,
        int earthBallsRemaining,
        boolean controlled
    ) implements CustomPacketPayload {
        public static final Type<AvatarStateStart> ID = new Type<>(id("avatar_state_start"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarStateStart> CODEC =
            CustomPacketPayload.codec(AvatarStateStart::write, AvatarStateStart::read);

        /**
         * Write order is UUID, three doubles, float, int, boolean, int, int, boolean. With the
         * UUID as two longs and each boolean as one byte, that is 16+24+4+4+1+4+4+1 = 58 bytes.
         * read must follow exactly this sequence.
         */
        private static void write(AvatarStateStart packet, RegistryFriendlyByteBuf buffer) {
            buffer.writeUUID(packet.uuid());
            buffer.writeDouble(packet.x());
            buffer.writeDouble(packet.y());
            buffer.writeDouble(packet.z());
            buffer.writeFloat(packet.yaw());
            buffer.writeInt(packet.totalTicks());
            buffer.writeBoolean(packet.hasNearbyWater());
            buffer.writeInt(packet.animationAge());
            buffer.writeInt(packet.earthBallsRemaining());
            buffer.writeBoolean(packet.controlled());
        }

        /**
         * Java evaluates constructor arguments left to right, so these reads happen in the same
         * order as the writes in write and fill the record's components in declaration order.
         */
        private static AvatarStateStart read(RegistryFriendlyByteBuf buffer) {
            return new AvatarStateStart(
                buffer.readUUID(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readFloat(),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readInt(),
                buffer.readInt(),
                buffer.readBoolean()
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Carries only the player's UUID, which is 16 bytes.
     */
    public record AvatarStateStop(UUID uuid) implements CustomPacketPayload {
        public static final Type<AvatarStateStop> ID = new Type<>(id("avatar_state_stop"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarStateStop> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> buffer.writeUUID(packet.uuid()),
                buffer -> new AvatarStateStop(buffer.readUUID()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Like AvatarStateStart, it carries a UUID, a position and a yaw, plus ability and earth-ball
     * counters and up to five targets, each with an entity id and a position.
     */
    public record AvatarStateAbility(
        UUID uuid,
        double x,
        double y,
        double z,
        float yaw,
        int abilityId,
        int durationTicks,
        int earthBallsRemaining,
        int earthBallsSpent,
        List<Target> targets
    ) implements CustomPacketPayload {
        public static final Type<AvatarStateAbility> ID = new Type<>(id("avatar_state_ability"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AvatarStateAbility> CODEC =
            CustomPacketPayload.codec(AvatarStateAbility::write, AvatarStateAbility::read);

        /**
         * The compact constructor replaces the given list with an unmodifiable copy, so later
         * changes to the caller's list do not reach the packet. List.copyOf throws
         * NullPointerException for a null list or a null element.
         */
        public AvatarStateAbility {
            targets = List.copyOf(targets);
        }

        private static void write(AvatarStateAbility packet, RegistryFriendlyByteBuf buffer) {
            buffer.writeUUID(packet.uuid());
            buffer.writeDouble(packet.x());
            buffer.writeDouble(packet.y());
            buffer.writeDouble(packet.z());
            buffer.writeFloat(packet.yaw());
            buffer.writeInt(packet.abilityId());
            buffer.writeInt(packet.durationTicks());
            buffer.writeInt(packet.earthBallsRemaining());
            buffer.writeInt(packet.earthBallsSpent());
            // At most 5 targets are sent; the reader applies the same cap.
            int count = Math.min(5, packet.targets().size());
            // The count goes first so the reader knows how many entries follow. Each target takes
            // 4+8+8+8 = 28 bytes, so at most 140 target bytes follow the four-byte count. With 8
            // targets, only the first five in list order are written.
            buffer.writeInt(count);
            for (int i = 0; i < count; i++) {
                Target target = packet.targets().get(i);
                buffer.writeInt(target.entityId());
                buffer.writeDouble(target.x());
                buffer.writeDouble(target.y());
                buffer.writeDouble(target.z());
            }
        }

        /**
         * Locals are read one at a time in the writer's order before the record is built, because
         * the target count sits after the nine fixed fields.
         */
        private static AvatarStateAbility read(RegistryFriendlyByteBuf buffer) {
            UUID uuid = buffer.readUUID();
            double x = buffer.readDouble();
            double y = buffer.readDouble();
            double z = buffer.readDouble();
            float yaw = buffer.readFloat();
            int abilityId = buffer.readInt();
            int durationTicks = buffer.readInt();
            int earthBallsRemaining = buffer.readInt();
            int earthBallsSpent = buffer.readInt();
            // The count is clamped to 0 to 5: a negative value gives an empty list and 9 gives 5.
            // Because the writer caps at 5 as well, the clamped count matches the number of
            // entries it wrote.
            int count = Math.max(0, Math.min(5, buffer.readInt()));
            // Each target is read as an int followed by three doubles, matching the writer's
            // per-target order. The constructor then copies this list into an unmodifiable one.
            List<Target> targets = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                targets.add(new Target(buffer.readInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble()));
            }
            return new AvatarStateAbility(
                uuid,
                x,
                y,
                z,
                yaw,
                abilityId,
                durationTicks,
                earthBallsRemaining,
                earthBallsSpent,
                targets
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Not a payload itself. It is used only inside AvatarStateAbility, where each one is encoded
     * as an int entity id and three double coordinates.
     */
    public record Target(int entityId, double x, double y, double z) {
    }

    /**
     * A single boolean, written as one byte.
     */
    public record EnergyBendingState(boolean sealed) implements CustomPacketPayload {
        public static final Type<EnergyBendingState> ID = new Type<>(id("energy_bending_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, EnergyBendingState> CODEC =
            CustomPacketPayload.codec((packet, buffer) -> buffer.writeBoolean(packet.sealed()),
                buffer -> new EnergyBendingState(buffer.readBoolean()));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }

    /**
     * Both tick values are longs while the duration is an int. Size, brightness and fire
     * multiplier are floats.
     */
    public record SozinsCometState(boolean active, long eventStartTick, int durationTicks, long worldTime, float size, float brightness, float fireMultiplier) implements CustomPacketPayload {
        public static final Type<SozinsCometState> ID = new Type<>(id("sozins_comet_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SozinsCometState> CODEC =
            CustomPacketPayload.codec(SozinsCometState::write, SozinsCometState::read);

        /**
         * Write order is boolean, long, int, long, then three floats, which is 1+8+4+8+4+4+4 = 33
         * bytes. Adding a field means changing both write and read at the same position.
         */
        private static void write(SozinsCometState packet, RegistryFriendlyByteBuf buffer) {
            buffer.writeBoolean(packet.active());
            buffer.writeLong(packet.eventStartTick());
            buffer.writeInt(packet.durationTicks());
            buffer.writeLong(packet.worldTime());
            buffer.writeFloat(packet.size());
            buffer.writeFloat(packet.brightness());
            buffer.writeFloat(packet.fireMultiplier());
        }

        /**
         * The reads follow the writer's sequence and fill the components in declaration order, so
         * a reordered read would silently put the tick values into the wrong fields.
         */
        private static SozinsCometState read(RegistryFriendlyByteBuf buffer) {
            return new SozinsCometState(
                buffer.readBoolean(),
                buffer.readLong(),
                buffer.readInt(),
                buffer.readLong(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat()
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
