/*
 * Draws the lion turtle's GeckoLib model at six times scale, then draws the blocks stored on its
 * shell, then optional debug outlines. While rendering it stores the shell position and platform
 * yaw on the entity through setShellInteractionPose. The shell client's target search reads that
 * pose back through getShellInteractionPosition and getShellInteractionYaw. Shell blocks are
 * placed with LionTurtleHabitatManager's per-block transform, and they are skipped entirely while
 * the turtle is stationary.
 */
package dev.jayden.elementalssubbending.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jayden.elementalssubbending.config.LionTurtleConfig;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.LionTurtleHabitatManager;
import dev.jayden.elementalssubbending.entity.StoredShellBlock;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LionTurtleRenderer extends GeoEntityRenderer<LionTurtleEntity> {
    public LionTurtleRenderer(EntityRendererProvider.Context context) {
        super(context, new LionTurtleModel());
        this.withScale(6.0F);
        this.shadowRadius = 24.0F;
    }

    @Override
    protected int getBlockLightLevel(LionTurtleEntity entity, BlockPos pos) {
        // While the turtle is teaching, block light is fixed at 12; otherwise the lighting
        // normally used by the base renderer applies.
        return entity.isTeaching() ? 12 : super.getBlockLightLevel(entity, pos);
    }

    @Override
    public boolean shouldRender(LionTurtleEntity entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always renders, bypassing frustum culling, so the large scaled model and its shell
        // blocks don't disappear when the entity's own box leaves the view.
        return true;
    }

    @Override
    public void render(LionTurtleEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // renderPos is the interpolated position, which the incoming pose stack is already centred
        // on. The offsets below are relative to it.
        Vec3 renderPos = entity.getPosition(partialTick);
        Vec3 currentPos = entity.position();
        Vec3 renderShellPos = entity.getShellTransformPosition();
        float physicalYaw = entity.getYRot();
        poseStack.pushPose();
        // Shifts the model from the interpolated position to the current tick position, plus the
        // shell animation's vertical offset. The model is drawn without tick interpolation.
        poseStack.translate(
                currentPos.x - renderPos.x,
                currentPos.y - renderPos.y + entity.getShellAnimationYOffset(),
                currentPos.z - renderPos.z
        );
        // Passes the raw current yaw instead of entityYaw, so the body orientation also skips
        // interpolation.
        super.render(entity, physicalYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();

        // Records the shell pose that was captured before the model was drawn. This is the pose
        // the shell client later uses for its block centres.
        entity.setShellInteractionPose(renderShellPos, LionTurtleHabitatManager.getShellPlatformYaw(entity));
        if (!entity.isStationary()) {
            BlockRenderDispatcher blockRenderer =
                    Minecraft.getInstance().getBlockRenderer();
            // Air entries are skipped. Each remaining block is moved from the interpolated entity
            // origin to its transformed world origin and turned by the transform's yaw.
            for (Map.Entry<BlockPos, StoredShellBlock> entry : entity.getShellBlockStorage().entries().entrySet()) {
                BlockState state = entry.getValue().state();
                if (state.isAir()) {
                    continue;
                }
                BlockPos relative = entry.getKey();
                LionTurtleHabitatManager.AttachedBlockTransform transform =
                        LionTurtleHabitatManager.attachedBlockTransform(entity, relative);
                Vec3 origin = transform.worldOrigin();
                poseStack.pushPose();
                poseStack.translate(
                        origin.x - renderPos.x,
                        origin.y - renderPos.y,
                        origin.z - renderPos.z
                );
                poseStack.mulPose(Axis.YP.rotationDegrees(transform.renderYawDegrees()));
                // Drawn at full brightness with no overlay, so shell blocks ignore the world
                // lighting at their position.
                blockRenderer.renderSingleBlock(state, poseStack, bufferSource, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                poseStack.popPose();
            }
        }
        // The outlines appear when the vanilla hitbox display is on or when the config flag
        // debugAttachedBlocks is set; stationary turtles get them too.
        if (Minecraft.getInstance().getEntityRenderDispatcher().shouldRenderHitBoxes()
                || LionTurtleConfig.get().debugAttachedBlocks) {
            renderShellDebug(entity, renderPos, poseStack, bufferSource);
        }
    }

    /**
     * Draws one line box per non-air shell block, using its collision box from
     * LionTurtleHabitatManager. Each box is moved by -renderPos into the pose stack's frame and
     * drawn in green at 0.90 alpha.
     */
    private static void renderShellDebug(
            LionTurtleEntity entity,
            Vec3 renderPos,
            PoseStack poseStack,
            MultiBufferSource bufferSource
    ) {
        VertexConsumer lines = bufferSource.getBuffer(RenderType.lines());
        for (Map.Entry<BlockPos, StoredShellBlock> entry : entity.getShellBlockStorage().entries().entrySet()) {
            if (entry.getValue().state().isAir()) {
                continue;
            }
            AABB box = LionTurtleHabitatManager.shellCollisionBox(entity, entry.getKey())
                    .move(-renderPos.x, -renderPos.y, -renderPos.z);
            LevelRenderer.renderLineBox(poseStack, lines, box, 0.10F, 0.95F, 0.25F, 0.90F);
        }
    }
}
