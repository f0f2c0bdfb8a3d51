// Stand-in for Minecraft (blaze3d): RenderSystem, GL state calls kept as plain state (nothing is drawn), written for this mod's calls.
package com.mojang.blaze3d.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static boolean blend;
    private static boolean cull = true;
    private static boolean depthMask = true;
    private static ShaderInstance shader;
    private static final Map<Integer, ResourceLocation> SHADER_TEXTURES = new HashMap<>();

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void defaultBlendFunc() {
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES.put(unit, texture);
    }

    public static boolean isBlendEnabled() {
        return blend;
    }

    public static boolean isCullEnabled() {
        return cull;
    }

    public static boolean isDepthMaskEnabled() {
        return depthMask;
    }
}
