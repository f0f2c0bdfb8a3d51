// Stand-in for Minecraft: EntityRenderer, the base of entity renderers (culling, light, render hook), written for this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
    }

    public final int getPackedLightCoords(T entity, float partialTick) {
        BlockPos pos = BlockPos.containing(entity.getPosition(partialTick));
        return LightTexture.pack(getBlockLightLevel(entity, pos), getSkyLightLevel(entity, pos));
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        // Only the block at pos counts; Minecraft reads the level's block light, which spreads
        // from nearby sources.
        return entity.isOnFire() ? 15 : entity.level().getBlockState(pos).getLightEmission();
    }

    protected int getSkyLightLevel(T entity, BlockPos pos) {
        // Always 15; Minecraft reads the level's sky light at pos.
        return 15;
    }
}
