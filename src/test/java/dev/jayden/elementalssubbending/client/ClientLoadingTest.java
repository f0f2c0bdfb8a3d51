package dev.jayden.elementalssubbending.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.jayden.elementalssubbending.comet.DayOfBlackSunManager;
import dev.jayden.elementalssubbending.entity.SubbendingEntities;
import dev.saperate.elementals.client.ElementalsKeyBindings;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.Launcher;

/** J1 on the client, J35 (Avatar keys moved off Elementals' keys and each other, saved) and J39 (the mixin config). */
class ClientLoadingTest {
    @Test
    void clientRegistersKeysRenderersAndInitAndMovesAvatarKeys() throws Exception {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        List<KeyMapping> avatarKeys = Arrays.stream(game.client().options.keyMappings)
                .filter(k -> k.getName().startsWith("key.elementalssubbending.")).toList();
        assertEquals(7, avatarKeys.size());
        assertNotNull(EntityRenderers.provider(SubbendingEntities.LION_TURTLE.get()));
        assertNotNull(EntityRenderers.provider(SubbendingEntities.LAVA_SHURIKEN.get()));

        // The player binds Elementals' first ability to U, the Avatar State key: the client tick (client init) moves
        // every Avatar key that now collides, and writes options.txt.
        ElementalsKeyBindings.ABILITY_1.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_U));
        KeyMapping.resetMapping();
        Files.deleteIfExists(game.client().options.getFile());
        game.tick(2);
        Set<String> elementals = new HashSet<>();
        ElementalsKeyBindings.ALL.forEach(k -> elementals.add(k.saveString()));
        Set<String> used = new HashSet<>();
        for (KeyMapping key : avatarKeys) {
            assertFalse(elementals.contains(key.saveString()), key.toString());
            assertTrue(used.add(key.saveString()), key.toString());
        }
        List<String> options = Files.readAllLines(game.client().options.getFile());
        for (KeyMapping key : avatarKeys) {
            assertTrue(options.contains("key_" + key.getName() + ":" + key.saveString()), key.toString());
        }
        Files.delete(game.client().options.getFile()); // the next test's client starts with the default bindings
        // With Astrocraft absent the eclipse detector, run each client tick, sends nothing.
        assertFalse(DayOfBlackSunManager.isActive(game.level()));

        var config = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/elementalssubbending.mixins.json"))).getAsJsonObject();
        var names = config.getAsJsonArray("mixins").deepCopy();
        names.addAll(config.getAsJsonArray("client"));
        for (var name : names) {
            Class.forName(config.get("package").getAsString() + "." + name.getAsString()); // compiled
        }
        assertEquals(2, config.getAsJsonArray("client").size());
    }
}
