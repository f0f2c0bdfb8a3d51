/*
 * Copies a comet snapshot field by field into the SozinsCometState network payload and sends it to
 * one player; the arguments follow the payload constructor's order.
 */
package dev.jayden.elementalssubbending.comet;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

public final class SozinsCometSync {
    private SozinsCometSync() {
    }

    public static void send(ServerPlayer player, SozinsCometManager.EventSnapshot snapshot) {
        ServerPlayNetworking.send(player, new NetworkPayloads.SozinsCometState(
                snapshot.active(),
                snapshot.eventStartTick(),
                snapshot.durationTicks(),
                snapshot.worldTime(),
                snapshot.size(),
                snapshot.brightness(),
                snapshot.fireMultiplier()
        ));
    }
}
