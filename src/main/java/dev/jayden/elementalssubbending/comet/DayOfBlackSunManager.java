/*
 * Runs a timed, Overworld-only event that cancels or weakens fire-related bending. Its state is
 * static and shared across the server: activeEndGameTime marks the game tick at which the event
 * ends, and lastActive holds the last state seen, so each start and end is announced once.
 * forceStart, called directly or from a client packet, sets the end time. The end-of-tick hook
 * notices when isActive flips and announces it, and forceStop clears the end time. While the event
 * runs, an incoming-damage listener zeroes or scales fire damage from fire-using players, and
 * blockFireAbility and blocksFireChi report whether fire use should be refused.
 */
package dev.jayden.elementalssubbending.comet;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.Element;

import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class DayOfBlackSunManager {
    /**
     * Set once by register, so repeated calls do not add a second tick hook, damage listener or
     * set of packet receivers.
     */
    private static boolean registered;
    /**
     * Last state seen by tickWorld, or set directly by forceStart and forceStop. forceStart sets
     * it true, so the next tick finds no change and does not repeat the start message.
     */
    private static boolean lastActive;
    /**
     * Game tick at which the event ends. The event runs while this is greater than the Overworld's
     * current game time; -1 means none is scheduled or it was stopped.
     */
    private static long activeEndGameTime = -1L;

    private DayOfBlackSunManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        DayOfBlackSunConfig.get();
        ServerTickEvents.END_WORLD_TICK.register(DayOfBlackSunManager::tickWorld);
        // Replaces the incoming amount with modifyFireDamage's result, which is unchanged unless a
        // fire-using player deals the damage during the event.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> event.setAmount(modifyFireDamage(event.getSource(), event.getAmount())));
        DayOfBlackSunNetworking.registerServer();
    }

    /**
     * Returns false outside the Overworld or when config disables the event, even while an end
     * time is still pending. Turning config off therefore hides a running event, and turning it
     * back on resumes it until the stored end time.
     */
    public static boolean isActive(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return false;
        }

        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        if (!config.enabled) {
            return false;
        }

        return isEclipseActive(world);
    }

    public static boolean blocksFireBuffs(ServerLevel world) {
        return isActive(world);
    }

    /**
     * True only while the event is active, firebending is disabled in config, and the bender's
     * current element or ability has a fire-like name.
     */
    public static boolean blocksFireChi(Bender bender) {
        if (bender == null || !(bender.player instanceof ServerPlayer player) || !isActive(player.serverLevel())) {
            return false;
        }
        return DayOfBlackSunConfig.get().disableFirebending && benderIsUsingFire(bender);
    }

    /**
     * Returns true when the ability at this index counts as fire and must be refused. In that case
     * it also clears the bender's current ability and shows the refusal on the player's action
     * bar.
     */
    public static boolean blockFireAbility(Bender bender, int abilityIndex) {
        if (bender == null || !(bender.player instanceof ServerPlayer player) || !isActive(player.serverLevel())) {
            return false;
        }

        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        if (!config.disableFirebending) {
            return false;
        }

        if (!isFireAbility(bender, abilityIndex)) {
            return false;
        }

        bender.setCurrAbility(null);
        player.displayClientMessage(Component.literal("Firebending is powerless during the Day of Black Sun."), true);
        return true;
    }

    /**
     * Only damage dealt by a player can change, and if the bender lookup throws the amount passes
     * through. With firebending disabled, fire damage becomes zero; otherwise it is scaled, e.g. 8
     * damage with a 0.5 weakness multiplier becomes 4.
     */
    public static float modifyFireDamage(DamageSource source, float amount) {
        if (!(source.getEntity() instanceof ServerPlayer player) || !isActive(player.serverLevel())) {
            return amount;
        }

        Bender bender;
        try {
            bender = Bender.getBender(player);
        } catch (RuntimeException ignored) {
            return amount;
        }

        if (!benderIsUsingFire(bender) || !SozinsCometManager.isFireDamage(source, player)) {
            return amount;
        }

        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        return config.disableFirebending ? 0.0F : amount * config.safeWeaknessMultiplier();
    }

    /**
     * Always restarts the timer from the current tick, so a call during a running event extends
     * it. At game time 1000 with a 24000-tick duration, the event ends at 25000. The start message
     * goes out only if the event was not already running.
     */
    public static boolean forceStart(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return false;
        }

        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        if (!config.enabled) {
            return false;
        }

        boolean wasActive = isEclipseActive(world);
        activeEndGameTime = world.getGameTime() + config.safeDurationTicks();
        if (!wasActive) {
            lastActive = true;
            if (config.eventMessages) {
                announceAll(world, "The Day of Black Sun has begun.");
            }
        }
        return true;
    }

    public static void refineAstrocraftEclipseSearch(ServerLevel world) {
    }

    public static boolean startFromAstrocraftEclipse(ServerLevel world) {
        return forceStart(world);
    }

    /**
     * Fails whenever isActive is false, which includes while config disables the event.
     */
    public static boolean forceStop(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD || !isActive(world)) {
            return false;
        }

        activeEndGameTime = -1L;
        if (lastActive && DayOfBlackSunConfig.get().eventMessages) {
            announceAll(world, "The Day of Black Sun has ended.");
        }
        lastActive = false;
        return true;
    }

    public static String status(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return "Day of Black Sun only runs in the Overworld.";
        }

        DayOfBlackSunConfig config = DayOfBlackSunConfig.get();
        if (!config.enabled) {
            return "Day of Black Sun is disabled in config.";
        }

        boolean active = isActive(world);
        String mode = active ? "standalone NeoForge event" : "ready";
        // Remaining ticks divided by 20 give whole seconds, e.g. 1210 ticks show as 60.
        long remaining = active ? remainingTicks(world, config) / 20L : 0L;

        return active
                ? "Day of Black Sun is active (" + mode + "), about " + remaining + " seconds remaining."
                : "Day of Black Sun is inactive (" + mode + ").";
    }

    /**
     * Reacts only to changes in isActive. This is where an event whose end tick has passed gets
     * its end message.
     */
    private static void tickWorld(ServerLevel world) {
        if (world.dimension() != Level.OVERWORLD) {
            return;
        }

        boolean active = isActive(world);
        if (active == lastActive) {
            return;
        }

        lastActive = active;
        if (!DayOfBlackSunConfig.get().eventMessages) {
            return;
        }

        String message = active ? "The Day of Black Sun has begun." : "The Day of Black Sun has ended.";
        announceAll(world, message);
    }

    private static boolean isEclipseActive(ServerLevel world) {
        return activeEndGameTime > world.getGameTime();
    }

    private static long remainingTicks(ServerLevel world, DayOfBlackSunConfig config) {
        return Math.max(0L, activeEndGameTime - world.getGameTime());
    }

    private static void announceAll(ServerLevel world, String message) {
        for (ServerPlayer player : world.players()) {
            announce(player, message);
        }
    }

    private static void announce(ServerPlayer player, String message) {
        player.displayClientMessage(Component.literal(message), false);
        // Title timings are fade-in, stay and fade-out in ticks, sent before the text so the title
        // uses them.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 25));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(message)));
    }

    private static boolean hasFireBending(ServerPlayer player) {
        try {
            Bender bender = Bender.getBender(player);
            return hasElement(bender, "Fire")
                    || hasElement(bender, "Lightning")
                    || hasElement(bender, "Combustion");
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static boolean hasElement(Bender bender, String name) {
        Element element = Element.getElement(name);
        return element != null && bender.hasElement(element);
    }

    /**
     * Checks the bender's selected element first, then the current ability's display name and its
     * class name; either name containing a fire-like word counts.
     */
    private static boolean benderIsUsingFire(Bender bender) {
        Element element = bender.getElement();
        if (element != null && isFireName(element.getName())) {
            return true;
        }

        Ability ability = bender.currAbility;
        if (ability == null) {
            return false;
        }

        return isFireName(Ability.getName(ability)) || isFireName(ability.getClass().getName());
    }

    /**
     * Like benderIsUsingFire, but for the ability bound at abilityIndex in the bender's current
     * element. A fire element always matches, and a lookup that throws or finds nothing counts as
     * not fire.
     */
    private static boolean isFireAbility(Bender bender, int abilityIndex) {
        Element element = bender.getElement();
        if (element != null && isFireName(element.getName())) {
            return true;
        }

        Ability ability = null;
        try {
            if (element != null) {
                ability = element.getBindableAbility(abilityIndex);
            }
        } catch (RuntimeException ignored) {
            return false;
        }

        if (ability == null) {
            return false;
        }

        return isFireName(Ability.getName(ability)) || isFireName(ability.getClass().getName());
    }

    /**
     * Case-insensitive substring match, so both "FireBlast" and a class whose package name
     * contains "fire" match; null never does.
     */
    private static boolean isFireName(String name) {
        if (name == null) {
            return false;
        }

        String normalized = name.toLowerCase(Locale.ROOT);
        return normalized.contains("fire")
                || normalized.contains("lightning")
                || normalized.contains("combustion");
    }
}
