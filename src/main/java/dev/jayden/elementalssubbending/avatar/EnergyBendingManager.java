/*
 * Seals and restores players' bending, and runs the lion turtle offer that grants energybending.
 * Sealing takes a snapshot of a Bender's elements, enabled upgrades and active element, stores it
 * in EnergyBendingState, and then strips all of them. Restoring replays that snapshot. A tick hook
 * strips sealed players again on every server tick, and a join hook sends each player their sealed
 * flag. Lion turtle offers live only in a memory map keyed by player UUID: an offer fills it, and
 * accept or decline empties it.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.jayden.elementalssubbending.content.LionTurtleInteractionHelper;
import dev.jayden.elementalssubbending.elements.EnergyElement;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.StateDataSaverAndLoader;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EnergyBendingManager {
    /**
     * Maps a player UUID to the UUID of the turtle that made the offer. There is one offer per
     * player, and a newer offer replaces an older one. Nothing here writes the map to disk.
     */
    private static final Map<UUID, UUID> LION_TURTLE_OFFERS = new HashMap<>();

    private EnergyBendingManager() {
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> EnergyBendingSync.send(handler.player, isSealed(handler.player)));
        // Anything a sealed player gains between ticks, from any source, is removed again at the
        // end of the tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (isSealed(player)) {
                    enforceSealed(player);
                }
            }
        });
    }

    public static boolean isSealed(ServerPlayer player) {
        return EnergyBendingState.get(player.getServer()).isSealed(player.getUUID());
    }

    /**
     * Checks any UUID. The player is used only to reach the server.
     */
    public static boolean isSealed(ServerPlayer player, UUID uuid) {
        return EnergyBendingState.get(player.getServer()).isSealed(uuid);
    }

    /**
     * Returns true only when something changed. The same call seals an unsealed target or restores
     * a sealed one, and the caller must have energybending either way.
     */
    public static boolean toggleSeal(ServerPlayer energyBender, ServerPlayer target) {
        if (!hasEnergyBending(energyBender)) {
            energyBender.displayClientMessage(Component.literal("You have not learned energybending."), true);
            return false;
        }

        if (energyBender == target) {
            energyBender.displayClientMessage(Component.literal("You cannot seal your own bending."), true);
            return false;
        }

        EnergyBendingState state = EnergyBendingState.get(energyBender.getServer());
        // unseal removes the stored snapshot. If one existed, the target was sealed and is now
        // restored.
        Optional<EnergyBendingState.SealedBending> stored = state.unseal(target.getUUID());
        if (stored.isPresent()) {
            restore(target, stored.get());
            EnergyBendingSync.send(target, false);
            target.displayClientMessage(Component.literal("An energybender restored your bending."), false);
            energyBender.displayClientMessage(Component.literal("You restored " + target.getName().getString() + "'s bending."), true);
            return true;
        }

        Bender bender = Bender.getBender(target);
        EnergyBendingState.SealedBending snapshot = snapshot(bender);
        // Elements named "None" are left out of the snapshot, so a target with only that element
        // counts as having nothing to seal, and nothing is stored.
        if (snapshot.elements().isEmpty()) {
            energyBender.displayClientMessage(Component.literal(target.getName().getString() + " has no bending to seal."), true);
            return false;
        }

        // The snapshot is stored before stripping because removeAllBending erases the data it was
        // built from.
        state.seal(target.getUUID(), snapshot);
        removeAllBending(target, bender);
        EnergyBendingSync.send(target, true);
        target.displayClientMessage(Component.literal("Your bending has been sealed by energy bending."), false);
        energyBender.displayClientMessage(Component.literal("You sealed " + target.getName().getString() + "'s bending."), true);
        return true;
    }

    public static boolean hasEnergyBending(ServerPlayer player) {
        Element energy = EnergyElement.get();
        Bender bender = Bender.getBender(player);
        // All three must hold: the energy element is registered, the player owns it, and the
        // "energyBending" upgrade is usable.
        return energy != null && bender.hasElement(energy) && bender.plrData.canUseUpgrade("energyBending");
    }

    public static void offerLionTurtleTeaching(ServerPlayer player, LionTurtleEntity turtle) {
        // Only the player AvatarCycleState holds as the current Avatar is offered the lesson.
        if (!AvatarCycleState.get(player.getServer()).isCurrentAvatar(player.getUUID())) {
            player.displayClientMessage(Component.literal("The ancient lion turtle studies you, but its lesson is meant for the Avatar."), true);
            return;
        }

        if (hasEnergyBending(player)) {
            player.displayClientMessage(Component.literal("The lion turtle senses that its lesson already lives within you."), true);
            return;
        }

        LION_TURTLE_OFFERS.put(player.getUUID(), turtle.getUUID());
        // The two buttons run chat commands when clicked; only the accept button has hover text.
        Component accept = Component.literal("[ACCEPT]")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/energybending accept"))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Learn energybending"))));
        Component decline = Component.literal("[DECLINE]")
                .withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/energybending decline")));
        player.displayClientMessage(Component.literal("The lion turtle offers to teach you the ancient art of energybending. ").append(accept).append(Component.literal(" ")).append(decline), false);
    }

    public static int requestNearestLionTurtleTeaching(ServerPlayer player) {
        // Searches within 96 blocks and returns a command-style result: 1 when an offer was
        // attempted, 0 when no turtle was found.
        LionTurtleEntity turtle = LionTurtleInteractionHelper.findNearest(player.level(), player, 96.0);
        if (turtle == null) {
            player.displayClientMessage(Component.literal("No lion turtle is close enough to offer its lesson."), true);
            return 0;
        }
        offerLionTurtleTeaching(player, turtle);
        return 1;
    }

    public static int acceptLionTurtleOffer(ServerPlayer player) {
        // The offer is removed first, so it can be used only once even when the checks below fail.
        UUID turtleUuid = LION_TURTLE_OFFERS.remove(player.getUUID());
        if (turtleUuid == null || hasEnergyBending(player)) {
            player.displayClientMessage(Component.literal("There is no active lion turtle offer."), true);
            return 0;
        }

        Entity entity = player.serverLevel().getEntity(turtleUuid);
        // The turtle must still be loaded in the player's current level and within 70 blocks,
        // compared as a squared distance of 4900. A turtle found at 90 blocks can therefore make
        // the offer, but accept fails until the player moves closer.
        if (!(entity instanceof LionTurtleEntity turtle) || player.distanceToSqr(turtle) > 70.0 * 70.0) {
            player.displayClientMessage(Component.literal("The lion turtle is no longer close enough to begin the lesson."), true);
            return 0;
        }

        turtle.beginTeaching(player);
        player.displayClientMessage(Component.literal("The lion turtle begins bending the energy within you."), false);
        return 1;
    }

    public static int declineLionTurtleOffer(ServerPlayer player) {
        if (LION_TURTLE_OFFERS.remove(player.getUUID()) == null) {
            return 0;
        }
        player.displayClientMessage(Component.literal("The lion turtle accepts your decision and returns to silence."), false);
        return 1;
    }

    /**
     * Does nothing if the energy element is not registered. The element is added only if missing,
     * and the upgrade is enabled only if the element's tree has it.
     */
    public static void grantEnergyBending(ServerPlayer player) {
        Element energy = EnergyElement.get();
        if (energy == null) {
            return;
        }

        Bender bender = Bender.getBender(player);
        if (!bender.hasElement(energy)) {
            bender.addElement(energy, true);
        }

        Upgrade root = energy.root.getUpgradeByNameRecursive("energyBending");
        if (root != null) {
            bender.plrData.upgrades.put(root, true);
        }
        bender.bindDefaultAbilities();
        sync(player, bender);
        player.displayClientMessage(Component.literal("Energybending has awakened within you."), false);
    }

    /**
     * Returns true, and strips bending again, when the player is sealed. Callers then stop the
     * action.
     */
    public static boolean preventBendingIfSealed(ServerPlayer player) {
        if (!isSealed(player)) {
            return false;
        }
        enforceSealed(player);
        player.displayClientMessage(Component.literal("Your bending is sealed."), true);
        return true;
    }

    /**
     * Records names rather than objects so the snapshot can be saved as text. LinkedHashSet keeps
     * the Bender's order, only upgrades set to true are kept, and a missing active element becomes
     * "".
     */
    private static EnergyBendingState.SealedBending snapshot(Bender bender) {
        Set<String> elements = new LinkedHashSet<>();
        for (Element element : bender.plrData.elements) {
            if (element != null && !"None".equals(element.getName())) {
                elements.add(element.getName());
            }
        }

        Set<String> upgrades = new LinkedHashSet<>();
        for (Map.Entry<Upgrade, Boolean> entry : bender.plrData.upgrades.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue()) && entry.getKey() != null) {
                upgrades.add(entry.getKey().name);
            }
        }

        Element active = bender.getElement();
        String activeElement = active == null ? "" : active.getName();
        return new EnergyBendingState.SealedBending(elements, upgrades, activeElement);
    }

    private static void restore(ServerPlayer target, EnergyBendingState.SealedBending snapshot) {
        Bender bender = Bender.getBender(target);
        // Only missing elements are added. Names that no longer resolve to a registered element
        // are skipped without notice.
        for (String elementName : snapshot.elements()) {
            Element element = Element.getElement(elementName);
            if (element != null && !bender.hasElement(element)) {
                bender.addElement(element, true);
            }
        }

        for (String upgradeName : snapshot.upgrades()) {
            // Upgrade names are searched across all element trees, because a snapshot stores only
            // the name.
            Upgrade upgrade = findUpgrade(upgradeName);
            if (upgrade != null) {
                bender.plrData.upgrades.put(upgrade, true);
            }
        }

        // The element is selected after the elements are re-added, so its index can be found.
        selectElement(bender, snapshot.activeElement());
        bender.bindDefaultAbilities();
        sync(target, bender);
    }

    private static void enforceSealed(ServerPlayer player) {
        removeAllBending(player, Bender.getBender(player));
    }

    private static void removeAllBending(ServerPlayer player, Bender bender) {
        // Loops over a copy, so the loop does not walk the live list while elements are removed
        // from it. The "None" element is kept.
        for (Element element : new ArrayList<>(bender.plrData.elements)) {
            if (element != null && !"None".equals(element.getName())) {
                bender.removeElement(element, true);
            }
        }

        // Upgrades are set to false rather than removed, so the keys stay in the map.
        for (Upgrade upgrade : new ArrayList<>(bender.plrData.upgrades.keySet())) {
            bender.plrData.upgrades.put(upgrade, false);
        }

        // Bindings are cleared before the defaults are bound, so no ability stays bound to a
        // removed element.
        bender.clearBindings();
        bender.bindDefaultAbilities();
        sync(player, bender);
    }

    /**
     * An empty or null name, or one that matches no owned element, leaves activeElementIndex as it
     * was. Otherwise the first match wins.
     */
    private static void selectElement(Bender bender, String elementName) {
        if (elementName == null || elementName.isEmpty()) {
            return;
        }
        for (int i = 0; i < bender.plrData.elements.size(); i++) {
            Element element = bender.plrData.elements.get(i);
            if (element != null && element.getName().equals(elementName)) {
                bender.plrData.activeElementIndex = i;
                return;
            }
        }
    }

    /**
     * Returns the first match in Element.getElementList order, skipping elements that have no
     * upgrade tree.
     */
    private static Upgrade findUpgrade(String upgradeName) {
        for (Element element : Element.getElementList()) {
            if (element.root == null) {
                continue;
            }
            Upgrade upgrade = element.root.getUpgradeByNameRecursive(upgradeName);
            if (upgrade != null) {
                return upgrade;
            }
        }
        return null;
    }

    /**
     * Sends elements and chi to the client and marks the library's saved state dirty so the
     * changes are written to disk.
     */
    private static void sync(ServerPlayer player, Bender bender) {
        bender.syncElements();
        bender.syncChi();
        StateDataSaverAndLoader.getServerState(player.getServer()).setDirty();
    }
}
