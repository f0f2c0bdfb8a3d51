// Stand-in for Elementals: its own key mappings ("key.elementals.*"), which the game's options hold, written for this mod's calls.
package dev.saperate.elementals.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ElementalsKeyBindings {
    private static final String CATEGORY = "category.elementals";

    public static final KeyMapping ABILITY_1 = key("key.elementals.ability1", GLFW.GLFW_KEY_Z);
    public static final KeyMapping ABILITY_2 = key("key.elementals.ability2", GLFW.GLFW_KEY_X);
    public static final KeyMapping ABILITY_3 = key("key.elementals.ability3", GLFW.GLFW_KEY_C);
    public static final KeyMapping ABILITY_4 = key("key.elementals.ability4", GLFW.GLFW_KEY_V);
    public static final KeyMapping SWITCH_ELEMENT = key("key.elementals.switch_element", GLFW.GLFW_KEY_G);
    public static final KeyMapping UPGRADE_TREE = key("key.elementals.upgrade_tree", GLFW.GLFW_KEY_Y);
    public static final List<KeyMapping> ALL = List.of(ABILITY_1, ABILITY_2, ABILITY_3, ABILITY_4, SWITCH_ELEMENT, UPGRADE_TREE);

    private ElementalsKeyBindings() {
    }

    private static KeyMapping key(String name, int glfwKey) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, glfwKey, CATEGORY);
    }
}
