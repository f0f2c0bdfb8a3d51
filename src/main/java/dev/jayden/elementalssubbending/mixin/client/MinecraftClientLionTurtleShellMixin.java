/*
 * Cancels the client's vanilla item use, entity attack and held block-breaking at the start of
 * each call whenever LionTurtleShellClient asks for suppression. Each hook checks afresh on every
 * call, and no state is kept here.
 */
package dev.jayden.elementalssubbending.mixin.client;

import dev.jayden.elementalssubbending.client.entity.LionTurtleShellClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MinecraftClientLionTurtleShellMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void elementalssubbending$suppressWorldPlacement(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a Minecraft subtype at
        // compile time, though at runtime this is the client.
        Minecraft client = (Minecraft) (Object) this;
        if (LionTurtleShellClient.shouldSuppressVanillaUse(client)) {
            ci.cancel();
        }
    }

    @Inject(method = "startAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private void elementalssubbending$suppressEntityAttack(CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = (Minecraft) (Object) this;
        if (LionTurtleShellClient.shouldSuppressVanillaAttack(client)) {
            // setReturnValue cancels the method and makes it return true without running the
            // vanilla attack.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "continueAttack", at = @At("HEAD"), cancellable = true, remap = false)
    private void elementalssubbending$suppressWorldBreaking(boolean breaking, CallbackInfo ci) {
        Minecraft client = (Minecraft) (Object) this;
        // A call with breaking false always goes ahead, even while suppression is on.
        if (breaking && LionTurtleShellClient.shouldSuppressVanillaAttack(client)) {
            ci.cancel();
        }
    }
}
