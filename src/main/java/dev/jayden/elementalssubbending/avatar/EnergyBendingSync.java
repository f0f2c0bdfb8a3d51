/*
 * Sends a player's sealed flag to their own client as a single payload. The manager calls it when
 * the player joins, is sealed or is restored, so the client sees the current state.
 */
package dev.jayden.elementalssubbending.avatar;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class EnergyBendingSync {
    public static final CustomPacketPayload.Type<NetworkPayloads.EnergyBendingState> STATE = NetworkPayloads.EnergyBendingState.ID;

    private EnergyBendingSync() {
    }

    public static void send(ServerPlayer player, boolean sealed) {
        ServerPlayNetworking.send(player, new NetworkPayloads.EnergyBendingState(sealed));
    }
}
