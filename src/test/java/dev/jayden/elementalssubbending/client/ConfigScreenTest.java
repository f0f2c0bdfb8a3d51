/*
 * Drives the mod's config screen end to end on a booted client. The screen comes from the
 * container's IConfigScreenFactory extension and is set on the client. From then on it is worked
 * only through mouse clicks on its buttons. After each click the JSON files under config/ are read
 * straight from disk, so the checks cover what a click saved rather than in-memory fields. The
 * order matters: the cooldown is read before any click, both files are deleted before Done, and
 * the screen is reopened before Reset Values because Done closed it.
 */
package dev.jayden.elementalssubbending.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jayden.elementalssubbending.client.config.SubbendingConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

import standin.ClientHost;
import standin.Launcher;

/** J3: the mod's config button (NeoForge's config-screen extension point) opens the screen; buttons change and save values. */
class ConfigScreenTest {
    /**
     * Relative paths resolve against the working directory, the same place the config screen's
     * saves land, as the reads below show.
     */
    private static final Path AVATAR = Path.of("config", "elementalssubbending-avatar.json");
    private static final Path GAMEPLAY = Path.of("config", "elementalssubbending-gameplay.json");

    @Test
    void configButtonOpensScreenWhoseButtonsChangeAndSaveValues() throws Exception {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        ModContainer container = Launcher.loadMods(Dist.CLIENT);
        open(game, container);
        assertTrue(game.client().screen instanceof SubbendingConfigScreen);
        // The baseline comes from disk, so the later +60 check holds whatever value an earlier run
        // left in the file.
        int cooldown = read(AVATAR).get("avatarStateCooldownSeconds").getAsInt();

        click(game, "+60s");
        assertEquals(cooldown + 60, read(AVATAR).get("avatarStateCooldownSeconds").getAsInt());
        game.tick(); // a frame draws the screen and its labels
        assertTrue(ClientHost.lastScreenGraphics().drawnText.contains("Elementals Subbending Config"));
        // The whole JSON text is compared, so the check only needs the click to change something
        // in the gameplay file, not a particular key.
        String lavaChance = read(GAMEPLAY).toString();
        click(game, "Lava Chance");
        assertNotEquals(lavaChance, read(GAMEPLAY).toString());

        // With both files gone, the checks after Done can pass only if Done writes the current
        // values back to disk.
        Files.delete(AVATAR);
        Files.delete(GAMEPLAY);
        click(game, "Done");
        assertNull(game.client().screen);
        assertEquals(cooldown + 60, read(AVATAR).get("avatarStateCooldownSeconds").getAsInt());
        assertTrue(Files.exists(GAMEPLAY));

        open(game, container);
        click(game, "Reset Values");
        // Reset restores a 600-second cooldown, a 0.25 lava chance and the chance switched on.
        assertEquals(600, read(AVATAR).get("avatarStateCooldownSeconds").getAsInt());
        assertEquals(0.25, read(GAMEPLAY).get("earthMasteryLavaChance").getAsDouble(), 1e-6);
        assertTrue(read(GAMEPLAY).get("earthMasteryLavaChanceEnabled").getAsBoolean());
    }

    private static void open(Launcher.Game game, ModContainer container) {
        // orElseThrow fails the test if no config-screen factory is registered; the parent screen
        // passed is null.
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null);
        game.client().setScreen(screen);
    }

    // Clicks, as the mouse does, the button whose label starts with (or holds) the text.
    private static void click(Launcher.Game game, String label) {
        // The cast assumes every child of the screen is a Button, and any other widget throws
        // ClassCastException. findFirst means a label that is a substring of an earlier button's
        // label clicks that button instead.
        Button button = game.client().screen.children().stream().map(Button.class::cast)
                .filter(b -> b.getMessage().getString().contains(label)).findFirst().orElseThrow();
        // One pixel inside the top-left corner lies within the button's bounds; the label is the
        // failure message if the click is not handled.
        assertTrue(ClientHost.clickScreen(button.getX() + 1, button.getY() + 1), label);
    }

    private static JsonObject read(Path file) throws Exception {
        // Throws if the file is missing or its top level is not a JSON object.
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
