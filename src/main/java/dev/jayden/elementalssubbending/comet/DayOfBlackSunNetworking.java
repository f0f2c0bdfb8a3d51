/*
 * Registers server receivers for two client payloads. Their contents are ignored, and each handler
 * moves onto the server thread before calling DayOfBlackSunManager with the sender's level, which
 * the manager rejects unless it is the Overworld. Contact starts the event, and approach calls
 * refineAstrocraftEclipseSearch.
 */
package dev.jayden.elementalssubbending.comet;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class DayOfBlackSunNetworking {
    public static final CustomPacketPayload.Type<NetworkPayloads.DayOfBlackSunEclipseContact> ASTROCRAFT_ECLIPSE_CONTACT = NetworkPayloads.DayOfBlackSunEclipseContact.ID;
    public static final CustomPacketPayload.Type<NetworkPayloads.DayOfBlackSunEclipseApproach> ASTROCRAFT_ECLIPSE_APPROACH = NetworkPayloads.DayOfBlackSunEclipseApproach.ID;

    private DayOfBlackSunNetworking() {
    }

    /**
     * Called from DayOfBlackSunManager.register, whose flag keeps these receivers from being
     * registered twice.
     */
    public static void registerServer() {
        ServerPlayNetworking.registerGlobalReceiver(ASTROCRAFT_ECLIPSE_APPROACH, (payload, context) ->
                context.server().execute(() -> DayOfBlackSunManager.refineAstrocraftEclipseSearch(context.player().serverLevel())));
        ServerPlayNetworking.registerGlobalReceiver(ASTROCRAFT_ECLIPSE_CONTACT, (payload, context) ->
                context.server().execute(() -> DayOfBlackSunManager.startFromAstrocraftEclipse(context.player().serverLevel())));
    }
}
