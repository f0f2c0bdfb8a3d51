// Stand-in for Minecraft: GuiEventListener, a widget that takes mouse clicks, written for this mod's calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }
}
