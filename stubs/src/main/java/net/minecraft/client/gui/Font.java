// Stand-in for Minecraft: Font, text metrics only (nothing is drawn), written for this mod's calls.
package net.minecraft.client.gui;

public class Font {
    public int width(String text) {
        // Six per character; the game's widths vary by glyph.
        return text.length() * 6;
    }
}
