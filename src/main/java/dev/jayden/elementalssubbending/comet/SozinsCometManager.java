/*
 * Schedules a recurring Overworld event that strengthens fire bending, with its schedule persisted
 * in saved data so it survives restarts. Each Overworld tick fills in the next arrival if unset,
 * starts the event once that tick is reached, ends it after the stored duration, and schedules the
 * next arrival at the following multiple of the configured frequency. While active, the event
 * scales fire damage, adds knockback, lowers cooldowns, refills fire chi and shows particles, but
 * every buff is withheld while Day of Black Sun is active. Clients receive state snapshots on
 * join, on start and end, on forced calls and every 200 ticks.
 */
package dev.jayden.elementalssubbending.comet;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.ElementalConfig;
import dev.saperate.elementals.elements.Element;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class SozinsCometManager {
    /**
     * Key under which the comet state is stored in the Overworld's saved data.
     */
    private static final String STATE_ID = "elementalssubbending_sozins_comet";

    private static boolean registered;

    private SozinsCometManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        SozinsCometConfig.get();
        ServerTickEvents.END_WORLD_TICK.register(SozinsCometManager::tickWorld);
        // Sends the current comet state to each joining player, deferred onto the server thread.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> sync(handler.player)));
        // Damage is scaled before knockback is applied. Both leave the hit unchanged unless a
        // fire-bending player lands fire damage while the comet is active and Day of Black Sun is
        // not.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            event.setAmount(multiplyCometFireDamage(event.getSource(), event.getAmount()));
            applyCometKnockback(event.getEntity(), event.getSource());
        });
    }

    public static boolean isActive(ServerLevel world) {
        return world != null && world.dimension() == Level.OVERWORLD && state(world).active;
    }

    /**
     * With a power multiplier of 2, 5 fire damage becomes 10. Damage from non-players and damage
     * that is not fire passes through unchanged.
     */
    public static float multiplyCometFireDamage(DamageSource source, float amount) {
        if (!(source.getEntity() instanceof ServerPlayer player) || !isActive(player.serverLevel())
                || DayOfBlackSunManager.blocksFireBuffs(player.serverLevel()) || !isFireDamage(source, player)) {
            return amount;
        }
        return amount * SozinsCometConfig.get().safePowerMultiplier();
    }

    public static void applyCometKnockback(LivingEntity target, DamageSource source) {
        if (!(source.getEntity() instanceof ServerPlayer player)
                || target == null
                || !target.isAlive()
                || !isActive(player.serverLevel())
                || DayOfBlackSunManager.blocksFireBuffs(player.serverLevel())
                || !isFireDamage(source, player)) {
            return;
        }

        // With a power multiplier of 2, the horizontal push is 0.45 + 2 × 0.18 = 0.81 and the
        // upward push is 0.18 + 0.81 × 0.18 ≈ 0.33.
        double strength = 0.45D + SozinsCometConfig.get().safePowerMultiplier() * 0.18D;
        Vec3 direction = target.position().subtract(player.position());
        // When attacker and target are within 0.1 blocks the direction is nearly zero and gives no
        // useful heading, so the attacker's look direction is used instead.
        if (direction.lengthSqr() < 0.01D) {
            direction = player.getLookAngle();
        }
        direction = direction.normalize();
        target.push(direction.x * strength, 0.18D + strength * 0.18D, direction.z * strength);
        // Flags the target so its changed velocity is sent to clients.
        target.hurtMarked = true;
    }

    /**
     * Returns 1.0, meaning no change, outside an active comet or while Day of Black Sun blocks
     * fire buffs.
     */
    public static float cooldownMultiplier(ServerLevel world) {
        return isActive(world) && !DayOfBlackSunManager.blocksFireBuffs(world)
                ? SozinsCometConfig.get().safeCooldownMultiplier()
                : 1.0F;
    }

    public static boolean hasInfiniteFireChi(Bender bender) {
        if (bender == null || !(bender.player instanceof ServerPlayer player)
                || !isActive(player.serverLevel())
                || DayOfBlackSunManager.blocksFireBuffs(player.serverLevel())
                || !hasFireBending(player)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false without restarting if the comet is already active, but still resends the state
     * to clients.
     */
    public static boolean forceStart(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return false;
        }

        SozinsCometConfig config = SozinsCometConfig.get();
        CometState state = state(world);
        if (state.active) {
            syncAll(world);
            return false;
        }

        startEvent(world, state, world.getGameTime(), config);
        return true;
    }

    /**
     * Ends with an announcement and schedules the next arrival from now. If nothing is active it
     * only resyncs and returns false.
     */
    public static boolean forceStop(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return false;
        }

        SozinsCometConfig config = SozinsCometConfig.get();
        CometState state = state(world);
        if (!state.active) {
            syncAll(world);
            return false;
        }

        endEvent(world, state, world.getGameTime(), config, true);
        return true;
    }

    public static String status(ServerLevel world) {
        if (world == null || world.dimension() != Level.OVERWORLD) {
            return "Sozin's Comet only runs in the Overworld.";
        }

        SozinsCometConfig config = SozinsCometConfig.get();
        CometState state = state(world);
        long now = world.getGameTime();
        if (state.active) {
            // Uses the duration stored at start, floored at one tick. Whole days come from
            // dividing by TICKS_PER_DAY, and the leftover ticks are shown as seconds at 20 per
            // second.
            long remaining = Math.max(0L, state.eventStartTick + Math.max(1, state.durationTicks) - now);
            return "Sozin's Comet is active. Remaining: " + remaining / SozinsCometConfig.TICKS_PER_DAY
                    + " days, " + (remaining % SozinsCometConfig.TICKS_PER_DAY) / 20L + " seconds.";
        }

        // A schedule that tickWorld has not yet set is computed here for display only and is not
        // stored.
        long next = state.nextEventTick <= 0L ? nextEventTick(now, config.frequencyTicks()) : state.nextEventTick;
        long remaining = Math.max(0L, next - now);
        return "Sozin's Comet is inactive. Next arrival in " + remaining / SozinsCometConfig.TICKS_PER_DAY + " days.";
    }

    private static void tickWorld(ServerLevel world) {
        if (world.dimension() != Level.OVERWORLD) {
            return;
        }

        SozinsCometConfig config = SozinsCometConfig.get();
        CometState state = state(world);
        long now = world.getGameTime();

        // Fresh state has nextEventTick 0, so the first Overworld tick fixes the schedule and
        // marks the state dirty so it is saved.
        if (state.nextEventTick <= 0L) {
            state.nextEventTick = nextEventTick(now, config.frequencyTicks());
            state.setDirty();
        }

        // Disabling the comet in config ends a running event without announcement, and nothing
        // starts while it stays disabled.
        if (!config.cometEnabled) {
            if (state.active) {
                endEvent(world, state, now, config, false);
            }
            return;
        }

        // The else-if keeps a start and an end from happening on the same tick. A saved
        // nextEventTick already in the past starts the comet on the first tick.
        if (!state.active && now >= state.nextEventTick) {
            startEvent(world, state, now, config);
        } else if (state.active && now - state.eventStartTick >= state.durationTicks) {
            endEvent(world, state, now, config, true);
        }

        if (state.active) {
            refillFireBenderChi(world);
            tickCometParticles(world, now, config);
            if (now % 200L == 0L) {
                syncAll(world);
            }
        }
    }

    /**
     * The configured duration is copied into the state, so changing config mid-event does not
     * change this event's length.
     */
    private static void startEvent(ServerLevel world, CometState state, long now, SozinsCometConfig config) {
        state.active = true;
        state.eventStartTick = now;
        state.durationTicks = config.durationTicks();
        state.setDirty();

        for (ServerPlayer player : world.players()) {
            announce(player, "Sozin's Comet has arrived.", 20, 80, 30);
        }
        syncAll(world);
    }

    /**
     * The next arrival is the first frequency multiple after the end tick, e.g. frequency 1000
     * ending at 2500 schedules 3000. announce is false when config disables the comet.
     */
    private static void endEvent(ServerLevel world, CometState state, long now, SozinsCometConfig config, boolean announce) {
        state.active = false;
        state.eventStartTick = -1L;
        state.durationTicks = config.durationTicks();
        state.nextEventTick = nextEventTick(now, config.frequencyTicks());
        state.setDirty();

        if (announce) {
            for (ServerPlayer player : world.players()) {
                announce(player, "Sozin's Comet has passed.", 20, 70, 25);
            }
        }
        syncAll(world);
    }

    private static void tickCometParticles(ServerLevel world, long now, SozinsCometConfig config) {
        if (now % 12L != 0L) {
            return;
        }

        // Flame count is three times brightness, rounded and clamped to 2..10; brightness 2 gives
        // 6 and 0.5 gives 2.
        int count = Math.max(2, Math.min(10, Math.round(3.0F * config.safeBrightness())));
        for (ServerPlayer player : world.players()) {
            world.sendParticles(
                    ParticleTypes.FLAME,
                    player.getX(),
                    player.getY() + 1.4D,
                    player.getZ(),
                    count,
                    5.0D,
                    2.2D,
                    5.0D,
                    0.015D
            );

            // 36 is a multiple of 12, so smoke joins every third flame burst.
            if (now % 36L == 0L) {
                world.sendParticles(
                        ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        player.getX(),
                        player.getY() + 2.0D,
                        player.getZ(),
                        2,
                        4.0D,
                        1.5D,
                        4.0D,
                        0.01D
                );
            }
        }
    }

    private static void refillFireBenderChi(ServerLevel world) {
        // Runs once per second, and is skipped while Day of Black Sun blocks fire buffs.
        if (world.getGameTime() % 20L != 0L || DayOfBlackSunManager.blocksFireBuffs(world)) {
            return;
        }
        for (ServerPlayer player : world.players()) {
            if (hasFireBending(player)) {
                refillFireChi(Bender.getBender(player));
            }
        }
    }

    private static void refillFireChi(Bender bender) {
        try {
            float maxChi = ElementalConfig.get().MAX_CHI;
            // Chi is refilled and synced only when it is more than 0.01 below the maximum, so full
            // benders get no packet each second. A lookup or config read that throws skips the
            // refill.
            if (bender.plrData.chi < maxChi - 0.01F) {
                bender.plrData.chi = maxChi;
                bender.syncChi();
            }
        } catch (RuntimeException ignored) {
        }
    }

    public static void sync(ServerPlayer player) {
        // Always sends the Overworld's state, whatever dimension the player is in.
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }
        SozinsCometSync.send(player, snapshot(server.overworld()));
    }

    public static void syncServer(MinecraftServer server) {
        if (server == null) {
            return;
        }
        syncAll(server.overworld());
    }

    private static void announce(ServerPlayer player, String message, int fadeIn, int stay, int fadeOut) {
        player.displayClientMessage(Component.literal(message), false);
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(message)));
    }

    private static void syncAll(ServerLevel world) {
        EventSnapshot snapshot = snapshot(world);
        // One snapshot goes to every player on the server, not only those in the Overworld.
        for (ServerPlayer player : world.getServer().getPlayerList().getPlayers()) {
            SozinsCometSync.send(player, snapshot);
        }
    }

    /**
     * Falls back to the configured duration when the stored one is unset, as in fresh state.
     * worldTime lets a client measure eventStartTick and durationTicks against the current game
     * time.
     */
    private static EventSnapshot snapshot(ServerLevel world) {
        SozinsCometConfig config = SozinsCometConfig.get();
        CometState state = state(world);
        return new EventSnapshot(
                state.active,
                state.eventStartTick,
                state.durationTicks <= 0 ? config.durationTicks() : state.durationTicks,
                world.getGameTime(),
                config.safeSize(),
                config.safeBrightness(),
                config.safePowerMultiplier()
        );
    }

    /**
     * Package-private so DayOfBlackSunManager can use it. Any damage tagged as fire counts. Damage
     * whose message id mentions fire, lava or explosion counts only when the attacker has a fire,
     * lightning or combustion element.
     */
    static boolean isFireDamage(DamageSource source, ServerPlayer attacker) {
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }

        String name = source.getMsgId();
        if (name.contains("fire") || name.contains("lava") || name.contains("explosion")) {
            return hasFireBending(attacker);
        }

        // Other damage only counts as fire when a firebender strikes bare-handed
        return hasFireBending(attacker) && attacker.getMainHandItem().isEmpty();
    }

    /**
     * Any of the three elements counts. A name with no registered element is skipped, and a lookup
     * that throws counts as no fire bending.
     */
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

    // Next multiple of the frequency strictly after now
    private static long nextEventTick(long now, int frequencyTicks) {
        // Frequency is floored at 1 to avoid dividing by zero. Now 2500 with frequency 1000 gives
        // 3000, and now 3000 gives 4000.
        long frequency = Math.max(1, frequencyTicks);
        return ((now / frequency) + 1L) * frequency;
    }

    private static CometState state(ServerLevel world) {
        // Loads the state from the save, or creates one with defaults: inactive, start -1, next
        // arrival 0 and duration 0.
        return world.getDataStorage().computeIfAbsent(CometState.TYPE, STATE_ID);
    }

    /**
     * Copy of the comet state and display settings that is sent to clients.
     */
    public record EventSnapshot(boolean active, long eventStartTick, int durationTicks, long worldTime, float size,
            float brightness, float fireMultiplier) {
    }

    /**
     * Persisted comet schedule. Every change is followed by setDirty so the world save writes it.
     */
    private static final class CometState extends SavedData {
        private static final SavedData.Factory<CometState> TYPE = new SavedData.Factory<>(
                CometState::new,
                (nbt, registryLookup) -> fromNbt(nbt),
                null
        );

        private boolean active;
        private long eventStartTick = -1L;
        private long nextEventTick;
        private int durationTicks;

        private static CometState fromNbt(CompoundTag nbt) {
            CometState state = new CometState();
            // Missing keys read as false or zero, so a save without eventStartTick loads with 0
            // rather than -1.
            state.active = nbt.getBoolean("active");
            state.eventStartTick = nbt.getLong("eventStartTick");
            state.nextEventTick = nbt.getLong("nextEventTick");
            state.durationTicks = nbt.getInt("durationTicks");
            return state;
        }

        @Override
        public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registryLookup) {
            nbt.putBoolean("active", active);
            nbt.putLong("eventStartTick", eventStartTick);
            nbt.putLong("nextEventTick", nextEventTick);
            nbt.putInt("durationTicks", durationTicks);
            return nbt;
        }
    }
}
