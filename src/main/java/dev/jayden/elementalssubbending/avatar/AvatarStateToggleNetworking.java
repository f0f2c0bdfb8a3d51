/*
 * Receives three kinds of client packet about the Avatar State and its abilities, and hands each
 * one to the server thread before acting on it. The toggle packet switches the sender's Avatar
 * State on or off through AvatarStateManager. An ability packet turns an id into one of the
 * destructive-path abilities and calls it for the sender's Bender. An action packet is passed on
 * only for id 5. Both ability paths first check that the player is not sealed by energybending and
 * is on the destructive path.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.jayden.elementalssubbending.elements.AvatarElement;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class AvatarStateToggleNetworking {
    public static final CustomPacketPayload.Type<NetworkPayloads.ToggleAvatarState> TOGGLE = NetworkPayloads.ToggleAvatarState.ID;
    public static final CustomPacketPayload.Type<NetworkPayloads.AvatarAbility> AVATAR_ABILITY = NetworkPayloads.AvatarAbility.ID;
    public static final CustomPacketPayload.Type<NetworkPayloads.AvatarAbilityAction> AVATAR_ABILITY_ACTION = NetworkPayloads.AvatarAbilityAction.ID;

    private AvatarStateToggleNetworking() {
    }

    public static void registerServer() {
        // The work is wrapped in server.execute so that Avatar State changes run on the server
        // thread, not the network thread that received the packet.
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            if (AvatarStateManager.isActive(player)) {
                AvatarStateManager.deactivate(player, true);
            } else {
                AvatarStateManager.activate(player, false, false);
            }
        }));

        ServerPlayNetworking.registerGlobalReceiver(AVATAR_ABILITY, (payload, context) -> {
            // The payload fields are read into locals before deferring, so the queued task holds
            // only plain ints.
            int ability = payload.abilityId();
            context.server().execute(() -> castAvatarAbility(context.player(), ability));
        });

        ServerPlayNetworking.registerGlobalReceiver(AVATAR_ABILITY_ACTION, (payload, context) -> {
            int ability = payload.abilityId();
            int action = payload.action();
            context.server().execute(() -> handleAvatarAbilityAction(context.player(), ability, action));
        });
    }

    private static void castAvatarAbility(ServerPlayer player, int abilityId) {
        Bender bender = Bender.getBender(player);
        // Ids of 100 and above are turned away with a message before any sealing or path check
        // runs.
        if (abilityId >= 100) {
            player.displayClientMessage(Component.literal("Controlled Avatar State abilities were moved out of the Avatar State."), true);
            return;
        }

        // preventBendingIfSealed returns true for a sealed player, strips their bending again and
        // tells them so, which ends the cast here.
        if (EnergyBendingManager.preventBendingIfSealed(player) || !AvatarElement.isDestructivePath(bender)) {
            return;
        }

        Ability ability = destructiveAbility(abilityId);
        if (ability != null) {
            // Ids outside 0 to 5 give null and are ignored without any message.
            ability.onCall(bender, 0L);
        }
    }

    private static void handleAvatarAbilityAction(ServerPlayer player, int abilityId, int action) {
        // Only id 5, which maps to EARTH_LAUNCH, accepts follow-up actions. isSealed is used here
        // rather than preventBendingIfSealed, so a sealed player is refused without a message or a
        // re-strip.
        if (abilityId == 5 && !EnergyBendingManager.isSealed(player) && AvatarElement.isDestructivePath(Bender.getBender(player))) {
            AvatarElement.EARTH_LAUNCH.handleAction(player, action);
        }
    }


    private static Ability destructiveAbility(int abilityId) {
        return switch (abilityId) {
            case 0 -> AvatarElement.AIR_GUST;
            case 1 -> AvatarElement.EARTH_SHRAPNEL;
            case 2 -> AvatarElement.WATER_WAVE;
            case 3 -> AvatarElement.FIRE_SPLIT_SHOT;
            case 4 -> AvatarElement.WATER_HOMING_PROJECTILES;
            case 5 -> AvatarElement.EARTH_LAUNCH;
            default -> null;
        };
    }
}
