/*
 * Mirrors the server's sealed flag for energy bending: the STATE receiver passes each value to the
 * client thread, and isSealed reads the latest, which is false until the first packet arrives.
 */
package dev.jayden.elementalssubbending.client.avatar;

import dev.jayden.elementalssubbending.avatar.EnergyBendingSync;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class EnergyBendingClientState {

    private static boolean sealed;

    private EnergyBendingClientState() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                EnergyBendingSync.STATE,
                (payload, context) -> {
                    boolean value = payload.sealed();
                    context.client().execute(() -> sealed = value);
                }
        );
    }

    public static boolean isSealed() {
        return sealed;
    }
}
