// Stand-in for Elementals: UpgradeTreeScreen, the upgrade tree whose hovered upgrade shows its key, written for this mod's calls.
package dev.saperate.elementals.client.gui;

import dev.saperate.elementals.client.ElementalsKeyBindings;
import dev.saperate.elementals.elements.Upgrade;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class UpgradeTreeScreen extends Screen {
    public Upgrade hoveredUpgrade;

    public UpgradeTreeScreen() {
        super(Component.literal("Upgrade Tree"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        if (hoveredUpgrade != null) {
            graphics.drawString(this.font, hoveredUpgrade.name + " [" + getKeyName() + "]", mouseX, mouseY, 0xFFFFFF);
        }
    }

    // The key that casts the hovered upgrade's ability: Elementals' first ability key.
    private String getKeyName() {
        return ElementalsKeyBindings.ABILITY_1.getTranslatedKeyMessage().getString();
    }
}
