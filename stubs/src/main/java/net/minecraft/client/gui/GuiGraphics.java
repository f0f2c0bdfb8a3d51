// Stand-in for Minecraft: GuiGraphics, takes GUI draw calls and keeps the text drawn, written for this mod's calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public final List<String> drawnText = new ArrayList<>();

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text.getString()) / 2, y, color);
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawnText.add(text);
    }
}
