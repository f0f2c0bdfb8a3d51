/*
 * Keeps a client copy of the comet event sent by the server and turns it into sky variables and
 * ember particles. Packets are applied on the client thread, which clamps the values and notes the
 * local game time of the sync. The end-of-tick hook then works out the event's age from that sync.
 * It pushes activity, progress, intensity, brightness, size and a black-sun flag into an optional
 * sky mod's variable map, and on every eighth game tick spawns flame particles around the player.
 */
package dev.jayden.elementalssubbending.client.comet;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;

import java.lang.reflect.Field;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;

public final class SozinsCometClient {

    private static boolean active;
    private static long eventStartTick = -1L;
    private static int durationTicks = 1;
    private static long syncedWorldTime;
    private static long clientSyncTime;
    private static float size = 1.0F;
    private static float brightness = 1.0F;
    private static float fireMultiplier = 1.0F;

    private SozinsCometClient() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkPayloads.SozinsCometState.ID,
                (payload, context) -> context.client().execute(() -> apply(
                        context.client(),
                        new State(
                                payload.active(),
                                payload.eventStartTick(),
                                payload.durationTicks(),
                                payload.worldTime(),
                                payload.size(),
                                payload.brightness(),
                                payload.fireMultiplier()))));
        ClientTickEvents.END_CLIENT_TICK.register(SozinsCometClient::tick);
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Reports zero when inactive, so callers need not check isActive first.
     */
    public static float brightness() {
        return active ? brightness : 0.0F;
    }

    private static void apply(Minecraft client, State state) {
        active = state.active();
        eventStartTick = state.eventStartTick();
        // Duration is kept at one or more so progress never divides by zero; size is kept at 0.2
        // or more, brightness at zero or more, and the fire multiplier at one or more.
        durationTicks = Math.max(1, state.durationTicks());
        syncedWorldTime = state.worldTime();
        // The local game time at the sync lets cometAge advance the server time between packets;
        // with no world, the synced time is used instead.
        clientSyncTime = client.level == null ? syncedWorldTime : client.level.getGameTime();
        size = Math.max(0.2F, state.size());
        brightness = Math.max(0.0F, state.brightness());
        fireMultiplier = Math.max(1.0F, state.fireMultiplier());
    }

    private static void tick(Minecraft client) {
        // Without a world the event is cleared, and inactive values are pushed on every such tick.
        if (client.level == null) {
            active = false;
            pushCelestialVariables(0.0F, 0.0F, 1.0F, 1.0F, 0.0F);
            return;
        }

        float progress = progress(client);
        float intensity = active ? intensity(client) : 0.0F;
        pushCelestialVariables(active ? 1.0F : 0.0F, progress, intensity, brightness,
                blackSunApproximation(client) ? 1.0F : 0.0F);

        // Embers spawn only on every eighth game tick, and only once intensity passes 0.01.
        if (!active || client.player == null || client.level.getGameTime() % 8L != 0L
                || intensity <= 0.01F) {
            return;
        }

        // Ember count is intensity times brightness times 3, rounded and kept between 1 and 6;
        // e.g. intensity 1 and brightness 1.5 give 4.5, which rounds to 5.
        int embers = Math.max(1, Math.min(6, Math.round(intensity * brightness * 3.0F)));
        for (int i = 0; i < embers; i++) {
            // Offsets fill a 7 by 7 block area centered on the player, 1.2 to 3.6 blocks above the
            // feet.
            double ox = (client.level.random.nextDouble() - 0.5) * 7.0;
            double oy = 1.2 + client.level.random.nextDouble() * 2.4;
            double oz = (client.level.random.nextDouble() - 0.5) * 7.0;
            client.level.addParticle(
                    ParticleTypes.FLAME,
                    client.player.getX() + ox,
                    client.player.getY() + oy,
                    client.player.getZ() + oz,
                    -0.018,
                    -0.01,
                    0.012);
        }
    }

    private static void pushCelestialVariables(float activeValue, float progress, float intensity,
                                               float brightnessValue, float blackSunActive) {
        try {
            // Looked up by name on every call; when the sky mod is absent, Class.forName throws
            // and the call does nothing.
            Class<?> skyClass = Class.forName("fishcute.celestialmain.sky.CelestialSky");
            Field variablesField = skyClass.getField("variables");
            Object variablesObject = variablesField.get(null);
            if (!(variablesObject instanceof Map<?, ?> variables)) return;

            setCelestialVariable(variables, "subbendingSozinsActive", activeValue);
            setCelestialVariable(variables, "subbendingSozinsProgress", progress);
            setCelestialVariable(variables, "subbendingSozinsIntensity", intensity);
            setCelestialVariable(variables, "subbendingSozinsBrightness", brightnessValue);
            setCelestialVariable(variables, "subbendingSozinsSize", size);
            setCelestialVariable(variables, "subbendingBlackSunActive", blackSunActive);
        } catch (ReflectiveOperationException ignored) {
            // Celestial is an optional compatibility target.
        }
    }

    private static void setCelestialVariable(Map<?, ?> variables, String name, float value)
            throws ReflectiveOperationException {
        Object variable = variables.get(name);
        // Names missing from the map are skipped; found ones have their storedValue field set as a
        // double.
        if (variable == null) return;
        Field valueField = variable.getClass().getField("storedValue");
        valueField.setDouble(variable, value);
    }

    private static float progress(Minecraft client) {
        if (!active) return 0.0F;
        long age = cometAge(client);
        return Mth.clamp((float) age / Math.max(1, durationTicks), 0.0F, 1.0F);
    }

    private static boolean blackSunApproximation(Minecraft client) {
        if (!FabricLoader.getInstance().isModLoaded("astrocraft") || client.level == null) return false;
        long time = client.level.getGameTime();
        long day = time / 24000L;
        long dayTime = time % 24000L;
        // Every 80th day after day zero, between day times 5,600 and 7,400; e.g. game time
        // 1,926,000 is day 80 at day time 6,000, so this gives true.
        return day != 0L && day % 80L == 0L && dayTime >= 5_600L && dayTime <= 7_400L;
    }

    private static float intensity(Minecraft client) {
        long age = cometAge(client);
        long remaining = Math.max(0L, durationTicks - age);
        // Fade-in starts at 1/6 and is full from age 100; fade-out falls linearly over the last
        // 1,200 ticks, e.g. 600 ticks left gives 0.5.
        float fadeIn = Mth.clamp((age + 20L) / 120.0F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp(remaining / 1_200.0F, 0.0F, 1.0F);
        return Math.min(fadeIn, fadeOut);
    }

    private static long cometAge(Minecraft client) {
        // Example: synced time 1,000 at local time 5,000, now 5,040, start 900 gives an age of
        // 140; local time running backwards adds nothing.
        return syncedWorldTime + Math.max(0L, client.level.getGameTime() - clientSyncTime) - eventStartTick;
    }

    private record State(boolean active, long eventStartTick, int durationTicks, long worldTime,
                         float size, float brightness, float fireMultiplier) {}
}
