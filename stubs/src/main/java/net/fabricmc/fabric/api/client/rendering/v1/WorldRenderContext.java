// Stand-in for Fabric API: what a world-render callback is given, written for this mod's calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

public interface WorldRenderContext {
    PoseStack matrixStack();

    Camera camera();

    DeltaTracker tickCounter();
}
