/*
 * Overrides the key name that the upgrade tree screen shows when ElementalsSubbendingClient maps
 * the hovered upgrade's name to an avatar control; otherwise the screen's own getKeyName result
 * stands.
 */
package dev.jayden.elementalssubbending.mixin.client;

import dev.jayden.elementalssubbending.client.ElementalsSubbendingClient;
import dev.saperate.elementals.client.gui.UpgradeTreeScreen;
import dev.saperate.elementals.elements.Upgrade;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = UpgradeTreeScreen.class, remap = false)
public abstract class UpgradeTreeScreenKeyNameMixin {
    /**
     * The shadowed field reads the screen's currently hovered upgrade directly.
     */
    @Shadow
    public Upgrade hoveredUpgrade;

    @Inject(method = "getKeyName()Ljava/lang/String;", at = @At("HEAD"), cancellable = true)
    private void elementalssubbending$avatarKeyName(CallbackInfoReturnable<String> cir) {
        // With nothing hovered there is no name to look up, so the original method runs unchanged.
        if (hoveredUpgrade == null) {
            return;
        }

        String keyName = ElementalsSubbendingClient.avatarControlName(hoveredUpgrade.name);
        // A null lookup means no override.
        if (keyName != null) {
            cir.setReturnValue(keyName);
        }
    }
}
