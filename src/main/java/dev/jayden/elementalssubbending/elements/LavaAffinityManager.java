/*
 * Gives earthbenders a one-time random chance at Lava once their Earth tree is complete. Two
 * entity tags on the player track this: one marks the roll as settled, the other marks that Lava
 * was chosen. A server tick handler polls players once a second. preventMetalGrant runs the same
 * roll on demand, so Metal can be refused when Lava won and the config makes the two exclusive.
 * The current Avatar is skipped on both paths.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.avatar.AvatarCycleState;
import dev.jayden.elementalssubbending.config.SubbendingGameplayConfig;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.StateDataSaverAndLoader;
import dev.saperate.elementals.elements.Element;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class LavaAffinityManager {
    /**
     * Entity tags are stored with the player, so both flags persist and the roll is not repeated
     * once this tag is set.
     */
    private static final String ROLL_COMPLETE_TAG = "elementalssubbending.lava_roll_complete";
    private static final String LAVA_SELECTED_TAG = "elementalssubbending.lava_selected";

    private LavaAffinityManager() {
    }

    public static void register() {
        SubbendingGameplayConfig.get();
        ServerTickEvents.END_SERVER_TICK.register(LavaAffinityManager::tick);
    }

    // Returns true when a Metal grant should be blocked because the player already rolled into Lava.
    public static boolean preventMetalGrant(Bender bender, Element element) {
        // Missing arguments, or any element other than Metal, never block.
        if (bender == null || element == null || !"Metal".equalsIgnoreCase(element.getName())) {
            return false;
        }

        if (!(bender.player instanceof ServerPlayer player) || isAvatar(player)) {
            return false;
        }

        SubbendingGameplayConfig config = SubbendingGameplayConfig.get();
        Element lava = Element.getElement("Lava");
        if (lava != null && bender.hasElement(lava)) {
            markSelected(player);
        } else if (config.earthMasteryLavaChanceEnabled && !player.getTags().contains(ROLL_COMPLETE_TAG)) {
            evaluate(player, bender);
        }

        // Returns true only when exclusivity is on and Lava was chosen. A failed roll, or an Earth
        // tree that is not yet complete, leaves the selected tag unset, so Metal is allowed.
        return config.lavaAndMetalMutuallyExclusive && player.getTags().contains(LAVA_SELECTED_TAG);
    }

    private static void tick(MinecraftServer server) {
        // Only check once every 20 ticks.
        if (server.getTickCount() % 20 != 0) {
            return;
        }

        if (!SubbendingGameplayConfig.get().earthMasteryLavaChanceEnabled) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getTags().contains(ROLL_COMPLETE_TAG) || isAvatar(player)) {
                continue;
            }

            // A failure for one player is swallowed, so the remaining players are still checked on
            // this tick.
            try {
                evaluate(player, Bender.getBender(player));
            } catch (RuntimeException ignored) {
            }
        }
    }

    // Rolls once for lavabending after the Earth skill tree is complete.
    private static void evaluate(ServerPlayer player, Bender bender) {
        Element earth = Element.getElement("Earth");
        if (earth == null || !bender.hasElement(earth) || !earth.isSkillTreeComplete(bender)) {
            return;
        }

        Element lava = Element.getElement("Lava");
        Element metal = Element.getElement("Metal");

        if (lava != null && bender.hasElement(lava)) {
            markSelected(player);
            return;
        }

        // Holding Metal settles the roll without drawing, so such a player never gets Lava from
        // this path.
        if (metal != null && bender.hasElement(metal)) {
            player.addTag(ROLL_COMPLETE_TAG);
            return;
        }

        // The tag is set before the draw, so a failed draw or an unregistered Lava element also
        // ends the chance for good.
        player.addTag(ROLL_COMPLETE_TAG);
        // nextFloat returns a value in [0, 1). With lavaChance 0.25, a draw of 0.1 grants Lava and
        // a draw of 0.3 does not.
        if (lava == null || player.getRandom().nextFloat() >= SubbendingGameplayConfig.get().lavaChance()) {
            return;
        }

        player.addTag(LAVA_SELECTED_TAG);
        bender.addElement(lava, true);
        bender.bindDefaultAbilities();
        bender.syncElements();
        // Marking the saved state dirty makes the new element part of the server's next save.
        StateDataSaverAndLoader.getServerState(player.getServer()).setDirty();
        player.displayClientMessage(Component.literal("Your earthbending mastery has awakened lavabending."), false);
    }

    private static void markSelected(ServerPlayer player) {
        player.addTag(ROLL_COMPLETE_TAG);
        player.addTag(LAVA_SELECTED_TAG);
    }

    private static boolean isAvatar(ServerPlayer player) {
        // Returns false when the player has no server.
        return player.getServer() != null && AvatarCycleState.get(player.getServer()).isCurrentAvatar(player.getUUID());
    }
}
