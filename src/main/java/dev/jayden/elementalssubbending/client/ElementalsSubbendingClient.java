/*
 * Registers the avatar key mappings and client hooks, then at the end of each client tick turns
 * key input into packets for the server. The mappings are created once, lazily, and are shared by
 * registration, the tick loop, the rebinding pass and avatarControlName. Each tick runs the
 * companion detectors first. It then moves avatar binds off stale defaults or conflicting keys.
 * Only when no screen is open does it send a toggle packet per queued click, a press packet per
 * queued ability click, and a start or release action when the held launch key changes state.
 */
package dev.jayden.elementalssubbending.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.client.avatar.AvatarStateClientAnimation;
import dev.jayden.elementalssubbending.client.avatar.EnergyBendingClientState;
import dev.jayden.elementalssubbending.client.comet.AstrocraftEclipseDetector;
import dev.jayden.elementalssubbending.client.comet.SozinsCometClient;
import dev.jayden.elementalssubbending.client.config.SubbendingConfigScreen;
import dev.jayden.elementalssubbending.client.entity.LionTurtleShellClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.lwjgl.glfw.GLFW;

public class ElementalsSubbendingClient {

    private static final int AVATAR_STATE_KEY = GLFW.GLFW_KEY_U;

    private static final int AIR_GUST_KEY = GLFW.GLFW_KEY_I;
    private static final int EARTH_SHRAPNEL_KEY = GLFW.GLFW_KEY_O;
    private static final int WATER_WAVE_KEY = GLFW.GLFW_KEY_K;
    private static final int FIRE_SPLIT_SHOT_KEY = GLFW.GLFW_KEY_J;
    private static final int WATER_HOMING_PROJECTILES_KEY = GLFW.GLFW_KEY_B;
    private static final int EARTH_LAUNCH_KEY = GLFW.GLFW_KEY_N;

    /**
     * Candidate keys, tried in this order, when a bind's own default is taken; if every one is
     * taken, the default is kept even though it collides.
     */
    private static final int[] FALLBACK_KEYS = {
            GLFW.GLFW_KEY_U, GLFW.GLFW_KEY_I, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_J,
            GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_N, GLFW.GLFW_KEY_PERIOD, GLFW.GLFW_KEY_COMMA
    };

    private static KeyMapping avatarStateToggle;

    private static KeyMapping avatarAirGust;
    private static KeyMapping avatarEarthShrapnel;
    private static KeyMapping avatarWaterWave;
    private static KeyMapping avatarWaterHomingProjectiles;
    private static KeyMapping avatarFireSplitShot;
    private static KeyMapping avatarEarthLaunch;

    /**
     * Last hold state sent to the server, so only changes are sent; true means a start action went
     * out and no release has followed yet.
     */
    private static boolean avatarEarthLaunchDown;

    /**
     * Can run before or after onInitializeClient, since both go through ensureKeyMappingsCreated
     * and so use the same seven mapping objects.
     */
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        ensureKeyMappingsCreated();
        event.register(avatarStateToggle);
        event.register(avatarAirGust);
        event.register(avatarEarthShrapnel);
        event.register(avatarWaterWave);
        event.register(avatarWaterHomingProjectiles);
        event.register(avatarFireSplitShot);
        event.register(avatarEarthLaunch);

    }

    public static void registerConfigScreen(ModContainer modContainer) {
        // The factory builds a new config screen each time and passes it the screen it was opened
        // from.
        modContainer.registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> new SubbendingConfigScreen(parent));
    }

    public void onInitializeClient() {
        ensureKeyMappingsCreated();

        AvatarStateClientAnimation.register();
        EnergyBendingClientState.register();
        SozinsCometClient.register();
        LionTurtleShellClient.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            LionTurtleShellClient.tick(client);
            AstrocraftEclipseDetector.tick(client);
            normalizeAvatarKeybinds(client);
            // While any screen is open, clicks are not read, and a held launch is released once so
            // the server is not left with an open hold; clearing the flag lets the next tick
            // outside the screen start fresh.
            if (client.screen != null) {
                if (avatarEarthLaunchDown) ClientPlayNetworking.send(new NetworkPayloads.AvatarAbilityAction(5, 1));
                avatarEarthLaunchDown = false;
                return;
            }

            // Drains every queued click, so two quick presses between ticks send two toggle
            // packets.
            while (avatarStateToggle.consumeClick()) {
                ClientPlayNetworking.send(new NetworkPayloads.ToggleAvatarState());
            }

            sendAvatarAbilityPresses();
            // Ability id 5 is the only hold ability here, and it is handled after the press
            // abilities each tick.
            sendAvatarAbilityHold(avatarEarthLaunch, 5);
        });
    }

    private static void ensureKeyMappingsCreated() {
        // The toggle mapping doubles as the created flag: once it exists, all seven exist, so
        // later calls do nothing.
        if (avatarStateToggle != null) return;

        avatarStateToggle = new KeyMapping(
                "key.elementalssubbending.avatar_state_toggle",
                InputConstants.Type.KEYSYM, AVATAR_STATE_KEY, "category.elementalssubbending");

        avatarAirGust = avatarAbilityKey("key.elementalssubbending.avatar_air_gust", AIR_GUST_KEY);
        avatarEarthShrapnel = avatarAbilityKey("key.elementalssubbending.avatar_earth_shrapnel", EARTH_SHRAPNEL_KEY);
        avatarWaterWave = avatarAbilityKey("key.elementalssubbending.avatar_water_wave", WATER_WAVE_KEY);
        avatarWaterHomingProjectiles = avatarAbilityKey("key.elementalssubbending.avatar_water_homing_projectiles", WATER_HOMING_PROJECTILES_KEY);
        avatarFireSplitShot = avatarAbilityKey("key.elementalssubbending.avatar_fire_split_shot", FIRE_SPLIT_SHOT_KEY);
        avatarEarthLaunch = avatarAbilityKey("key.elementalssubbending.avatar_earth_launch", EARTH_LAUNCH_KEY);
    }

    private static KeyMapping avatarAbilityKey(String translationKey, int defaultKey) {
        return new KeyMapping(translationKey,
                InputConstants.Type.KEYSYM,
                defaultKey,
                "category.elementalssubbending");
    }

    private static void sendAvatarAbilityPresses() {
        sendAvatarAbility(avatarAirGust, 0);
        sendAvatarAbility(avatarEarthShrapnel, 1);
        sendAvatarAbility(avatarWaterWave, 2);
        sendAvatarAbility(avatarFireSplitShot, 3);
        sendAvatarAbility(avatarWaterHomingProjectiles, 4);
    }

    /**
     * Sends one packet per click queued since the last tick, and none if the key was not pressed.
     */
    private static void sendAvatarAbility(KeyMapping key, int abilityId) {
        while (key.consumeClick()) {
            ClientPlayNetworking.send(new NetworkPayloads.AvatarAbility(abilityId));
        }
    }

    private static void sendAvatarAbilityHold(KeyMapping key, int abilityId) {
        boolean down = key.isDown();
        // Edge detection: nothing is sent while the key stays up or stays down, so one press sends
        // one start and one release sends one stop.
        if (down == avatarEarthLaunchDown) return;
        avatarEarthLaunchDown = down;
        // Action 0 starts the hold, 1 releases it.
        ClientPlayNetworking.send(new NetworkPayloads.AvatarAbilityAction(
                abilityId,
                down ? 0 : 1));
    }

    public static String avatarControlName(String upgradeName) {
        // Maps an upgrade name to its key and returns the key's display text; an unknown name, or
        // a call before the mappings exist, gives null.
        KeyMapping binding = switch (upgradeName) {
            case "avatarState" -> avatarStateToggle;
            case "avatarAirGust" -> avatarAirGust;
            case "avatarEarthShrapnel" -> avatarEarthShrapnel;
            case "avatarWaterWave" -> avatarWaterWave;
            case "avatarWaterHomingProjectiles" -> avatarWaterHomingProjectiles;
            case "avatarFireSplitShot" -> avatarFireSplitShot;
            case "avatarEarthLaunch" -> avatarEarthLaunch;
            default -> null;
        };
        return binding == null ? null : binding.getTranslatedKeyMessage().getString();
    }

    // Moves avatar binds off their old defaults and off keys already taken by Elementals or another avatar bind.
    private static void normalizeAvatarKeybinds(Minecraft client) {
        // Binds are not rewritten while a screen is open, only during normal play ticks.
        if (client == null || client.options == null || client.screen != null) {
            return;
        }

        Set<String> elementalsKeys = elementalsBoundKeys(client);
        Set<String> usedAvatarKeys = new HashSet<>();
        boolean changed = false;

        // The order of avatarKeys sets priority: an earlier bind claims its key first, and a later
        // bind on the same key is the one moved.
        for (AvatarKey avatarKey : avatarKeys()) {
            KeyMapping binding = avatarKey.binding();
            if (binding == null || binding.isUnbound()) {
                continue;
            }

            String boundKey = binding.saveString();
            boolean oldDefault = avatarKey.oldDefaultKey() > 0 && isBoundTo(binding, avatarKey.oldDefaultKey());
            boolean collision = elementalsKeys.contains(boundKey) || usedAvatarKeys.contains(boundKey);

            if (oldDefault || collision) {
                int safeKey = firstFreeFallback(avatarKey.defaultKey(), elementalsKeys, usedAvatarKeys);
                changed |= setKey(binding, safeKey);
            }

            // Records the final key, after any move, so later binds in the loop treat it as taken.
            usedAvatarKeys.add(binding.saveString());
        }

        // Only after a change: resetMapping rebuilds the key-to-mapping lookup so the new keys
        // take effect, and save writes them to the options file.
        if (changed) {
            KeyMapping.resetMapping();
            client.options.save();
        }
    }

    private static Set<String> elementalsBoundKeys(Minecraft client) {
        Set<String> keys = new HashSet<>();
        for (KeyMapping keyBinding : client.options.keyMappings) {
            // Only binds whose name has the key.elementals. prefix count here; the avatar binds
            // use key.elementalssubbending., which does not match, and are tracked separately.
            if (!keyBinding.isUnbound() && keyBinding.getName().startsWith("key.elementals.")) {
                keys.add(keyBinding.saveString());
            }
        }
        return keys;
    }

    private static int firstFreeFallback(int preferredKey,
                                         Set<String> elementalsKeys,
                                         Set<String> usedAvatarKeys) {
        if (isFree(preferredKey, elementalsKeys, usedAvatarKeys)) {
            return preferredKey;
        }

        for (int key : FALLBACK_KEYS) {
            if (isFree(key, elementalsKeys, usedAvatarKeys)) {
                return key;
            }
        }

        return preferredKey;
    }

    private static boolean isFree(int keyCode,
                                  Set<String> elementalsKeys,
                                  Set<String> usedAvatarKeys) {
        // Compares by name string because the sets hold saveString values, which are key names for
        // keyboard binds.
        String translationKey = InputConstants.Type.KEYSYM.getOrCreate(keyCode).getName();
        return !elementalsKeys.contains(translationKey) && !usedAvatarKeys.contains(translationKey);
    }

    private static boolean isBoundTo(KeyMapping binding, int keyCode) {
        return binding.saveString().equals(InputConstants.Type.KEYSYM.getOrCreate(keyCode).getName());
    }

    private static boolean setKey(KeyMapping binding, int keyCode) {
        // Returns false when the bind is already on that key, so an unchanged bind does not
        // trigger a reset and save.
        if (isBoundTo(binding, keyCode)) {
            return false;
        }
        binding.setKey(InputConstants.Type.KEYSYM.getOrCreate(keyCode));
        return true;
    }

    private static List<AvatarKey> avatarKeys() {
        // Each entry holds the mapping, its current default, and the previous default that counts
        // as stale.
        return List.of(
                new AvatarKey(avatarStateToggle, AVATAR_STATE_KEY, GLFW.GLFW_KEY_V),
                new AvatarKey(avatarAirGust, AIR_GUST_KEY, GLFW.GLFW_KEY_Z),
                new AvatarKey(avatarEarthShrapnel, EARTH_SHRAPNEL_KEY, GLFW.GLFW_KEY_X),
                new AvatarKey(avatarWaterWave, WATER_WAVE_KEY, GLFW.GLFW_KEY_C),
                new AvatarKey(avatarFireSplitShot, FIRE_SPLIT_SHOT_KEY, GLFW.GLFW_KEY_B),
                new AvatarKey(avatarWaterHomingProjectiles, WATER_HOMING_PROJECTILES_KEY, GLFW.GLFW_KEY_N),
                new AvatarKey(avatarEarthLaunch, EARTH_LAUNCH_KEY, GLFW.GLFW_KEY_G)
        );
    }

    private record AvatarKey(KeyMapping binding, int defaultKey, int oldDefaultKey) {}
}
