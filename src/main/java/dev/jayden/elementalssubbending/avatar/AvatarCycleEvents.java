/*
 * Hands the Avatar role on when the current Avatar dies. A respawn hook checks the gameplay config
 * and the saved cycle state, then either keeps the role on a permanent Avatar or records the
 * finished life and passes the role to another online player. assignAvatar grants the four base
 * elements, rebinds abilities, syncs them to the client and marks the Elementals save data dirty.
 * chooseNextAvatar picks the successor from the live player list, so the cycle only moves between
 * online players.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.StateDataSaverAndLoader;
import dev.saperate.elementals.elements.Element;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AvatarCycleEvents {
    /**
     * Looked up by name through Element.getElement; addElement skips any name that yields null.
     */
    private static final List<String> BASE_ELEMENTS = List.of("Air", "Water", "Earth", "Fire");

    private AvatarCycleEvents() {
    }

    public static void register() {
        // alive is true when the player comes back from the End rather than from a death, so only
        // deaths can move the cycle.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            AvatarGameplayConfig config = AvatarGameplayConfig.get();
            if (alive || config.avatarRemoved()) {
                return;
            }
            AvatarCycleState state = AvatarCycleState.get(newPlayer.getServer());
            // Players who are not the recorded Avatar are ignored; isCurrentAvatar is also false
            // while the cycle is broken.
            if (!state.isCurrentAvatar(oldPlayer.getUUID())) {
                return;
            }
            // A permanent Avatar repairs a broken cycle and is set as current again, which still
            // bumps the cycle index by one.
            if (config.isPermanentAvatar(oldPlayer) || config.isPermanentAvatar(newPlayer)) {
                state.repairCycle();
                state.setCurrentAvatar(newPlayer.getUUID());
                assignAvatar(newPlayer, true);
                newPlayer.displayClientMessage(Component.literal("The Avatar Cycle remains bound to you."), false);
                return;
            }
            if (state.isCycleBroken()) {
                return;
            }
            // The dying Avatar's elements and upgrades are saved as a past life before the role
            // moves.
            state.recordAvatarLife(oldPlayer);
            ServerPlayer nextAvatar = chooseNextAvatar(newPlayer);
            state.setCurrentAvatar(nextAvatar.getUUID());
            assignAvatar(nextAvatar, true);
            nextAvatar.displayClientMessage(Component.literal("The Avatar Cycle continues through you."), false);
        });
    }

    /**
     * With grantBaseElements false only the ability binding and sync run, and no elements are
     * added.
     */
    public static void assignAvatar(ServerPlayer player, boolean grantBaseElements) {
        Bender bender = Bender.getBender(player);
        if (grantBaseElements) {
            for (String name : BASE_ELEMENTS) {
                addElement(bender, Element.getElement(name));
            }
        }
        bender.bindDefaultAbilities();
        bender.syncElements();
        // Marks the Elementals server state dirty so the element changes are written out at the
        // next save.
        StateDataSaverAndLoader.getServerState(player.getServer()).setDirty();
    }

    /**
     * Returns the first player in the server list order whose UUID differs from the respawned one;
     * with players [A (respawned), B, C] it returns B, and if A is alone online the role stays
     * with A.
     */
    private static ServerPlayer chooseNextAvatar(ServerPlayer respawnedAvatar) {
        List<ServerPlayer> players = new ArrayList<>(respawnedAvatar.getServer().getPlayerList().getPlayers());
        for (ServerPlayer player : players) {
            if (!player.getUUID().equals(respawnedAvatar.getUUID())) {
                return player;
            }
        }
        return respawnedAvatar;
    }

    /**
     * Skips null elements and elements the bender already has, so granting the base set twice adds
     * nothing new.
     */
    private static void addElement(Bender bender, Element element) {
        if (element != null && !bender.hasElement(element)) {
            bender.addElement(element,
                    true);
        }
    }
}
