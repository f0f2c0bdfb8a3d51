// Stand-in for Minecraft: Options, the key mappings (vanilla, Elementals' and the mods' registered ones) saved to options.txt, written for this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";
    private static final String MISC = "key.categories.misc";

    public final KeyMapping keyUp = key("key.forward", GLFW.GLFW_KEY_W, MOVEMENT);
    public final KeyMapping keyLeft = key("key.left", GLFW.GLFW_KEY_A, MOVEMENT);
    public final KeyMapping keyDown = key("key.back", GLFW.GLFW_KEY_S, MOVEMENT);
    public final KeyMapping keyRight = key("key.right", GLFW.GLFW_KEY_D, MOVEMENT);
    public final KeyMapping keyJump = key("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT);
    public final KeyMapping keyShift = key("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT);
    public final KeyMapping keySprint = key("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT);
    public final KeyMapping keyInventory = key("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
    public final KeyMapping keySwapOffhand = key("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY);
    public final KeyMapping keyDrop = key("key.drop", GLFW.GLFW_KEY_Q, INVENTORY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY);
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
    public final KeyMapping keyChat = key("key.chat", GLFW.GLFW_KEY_T, MULTIPLAYER);
    public final KeyMapping keyPlayerList = key("key.playerlist", GLFW.GLFW_KEY_TAB, MULTIPLAYER);
    public final KeyMapping keyCommand = key("key.command", GLFW.GLFW_KEY_SLASH, MULTIPLAYER);
    public final KeyMapping keySocialInteractions = key("key.socialInteractions", GLFW.GLFW_KEY_P, MULTIPLAYER);
    public final KeyMapping keyScreenshot = key("key.screenshot", GLFW.GLFW_KEY_F2, MISC);
    public final KeyMapping keyTogglePerspective = key("key.togglePerspective", GLFW.GLFW_KEY_F5, MISC);
    public final KeyMapping keyFullscreen = key("key.fullscreen", GLFW.GLFW_KEY_F11, MISC);
    public final KeyMapping keyAdvancements = key("key.advancements", GLFW.GLFW_KEY_L, MISC);
    public final KeyMapping keySaveHotbarActivator = key("key.saveToolbarActivator", GLFW.GLFW_KEY_C, "key.categories.creative");
    public final KeyMapping keyLoadHotbarActivator = key("key.loadToolbarActivator", GLFW.GLFW_KEY_X, "key.categories.creative");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public KeyMapping[] keyMappings;

    private final Path optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    // extra: the mappings other mods add (Elementals' own, and those posted through RegisterKeyMappingsEvent).
    public Options(Path gameDirectory, List<KeyMapping> extra) {
        this.optionsFile = gameDirectory.resolve("options.txt");
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = key("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, INVENTORY);
        }
        List<KeyMapping> all = new ArrayList<>(List.of(keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump,
                keyShift, keySprint, keyDrop, keyInventory, keyChat, keyPlayerList, keyPickItem, keyCommand,
                keySocialInteractions, keyScreenshot, keyTogglePerspective, keyFullscreen, keyAdvancements,
                keySwapOffhand, keySaveHotbarActivator, keyLoadHotbarActivator));
        all.addAll(List.of(keyHotbarSlots));
        all.addAll(extra);
        this.keyMappings = all.toArray(new KeyMapping[0]);
        load();
        KeyMapping.resetMapping();
    }

    // The bindings saved in options.txt, read as the client starts.
    private void load() {
        if (!Files.exists(optionsFile)) {
            return;
        }
        try {
            // Only the key_ lines are read and every other option in the file is ignored, unlike
            // the game, which reads all of them.
            for (String line : Files.readAllLines(optionsFile)) {
                for (KeyMapping mapping : keyMappings) {
                    String prefix = "key_" + mapping.getName() + ":";
                    if (line.startsWith(prefix)) {
                        mapping.setKey(InputConstants.getKey(line.substring(prefix.length())));
                    }
                }
            }
        } catch (IOException e) {
            // A failed read throws here, where the game logs the failure and goes on.
            throw new UncheckedIOException("Failed to load options", e);
        }
    }

    private static KeyMapping key(String name, int glfwKey, String category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwKey, category);
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public Path getFile() {
        return optionsFile;
    }

    public void save() {
        // Writes only the key lines over the whole file, so any other options already in the file
        // are lost, unlike the game, which writes all its options.
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) {
            lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        }
        try {
            Files.write(optionsFile, lines);
        } catch (IOException e) {
            // A failed write throws here, where the game logs it and goes on.
            throw new UncheckedIOException("Failed to save options", e);
        }
    }
}
