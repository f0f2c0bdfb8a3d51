// Stand-in for Minecraft: LevelRenderer, the line box helper (12 edges, 24 vertices), written for this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box,
                                     float red, float green, float blue, float alpha) {
        float[] xs = {(float) box.minX, (float) box.maxX};
        float[] ys = {(float) box.minY, (float) box.maxY};
        float[] zs = {(float) box.minZ, (float) box.maxZ};
        PoseStack.Pose pose = poseStack.last();
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                line(pose, consumer, xs[0], ys[a], zs[b], xs[1], ys[a], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[0], zs[b], xs[a], ys[1], zs[b], red, green, blue, alpha);
                line(pose, consumer, xs[a], ys[b], zs[0], xs[a], ys[b], zs[1], red, green, blue, alpha);
            }
        }
    }

    private static void line(PoseStack.Pose pose, VertexConsumer consumer, float x0, float y0, float z0,
                             float x1, float y1, float z1, float red, float green, float blue, float alpha) {
        // Only position and colour are written; Minecraft's renderLineBox also sets a normal on
        // each vertex, which the lines format expects.
        consumer.addVertex(pose, x0, y0, z0).setColor(red, green, blue, alpha);
        consumer.addVertex(pose, x1, y1, z1).setColor(red, green, blue, alpha);
    }
}
