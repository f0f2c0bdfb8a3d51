// Stand-in for Minecraft: BlockRenderDispatcher, renders a block as a unit cube of quads into the solid buffer, written for this mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    // The 6 faces of the unit cube, 4 corners each, as x/y/z bits.
    private static final int[][] FACES = {
            {0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers,
                                  int packedLight, int packedOverlay) {
        if (state.isAir()) {
            return;
        }
        VertexConsumer consumer = buffers.getBuffer(RenderType.solid());
        PoseStack.Pose pose = poseStack.last();
        for (int[] face : FACES) {
            for (int corner : face) {
                // Ignores light and overlay, unlike Minecraft, which draws the block model with
                // both.
                consumer.addVertex(pose, corner >> 2 & 1, corner >> 1 & 1, corner & 1).setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
    }
}
