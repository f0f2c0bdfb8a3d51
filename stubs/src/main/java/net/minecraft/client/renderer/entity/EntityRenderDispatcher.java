// Stand-in for Minecraft: EntityRenderDispatcher, finds an entity's renderer and runs it with the pose moved to the entity, written for this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class EntityRenderDispatcher {
    private final EntityRendererProvider.Context context;
    private final Map<Object, EntityRenderer<?>> renderers = new HashMap<>();
    /**
     * No setter exists here, so this stays false; Minecraft's dispatcher turns it on through
     * setRenderHitBoxes.
     */
    private boolean renderHitBoxes;

    public EntityRenderDispatcher() {
        this.context = new EntityRendererProvider.Context(this);
    }

    public boolean shouldRenderHitBoxes() {
        return renderHitBoxes;
    }

    // Renderers are made on first use, from the providers registered by then.
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer == null) {
            EntityRendererProvider<?> provider = EntityRenderers.provider(entity.getType());
            if (provider == null) {
                return null;
            }
            renderer = provider.create(context);
            renderers.put(entity.getType(), renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public <T extends Entity> boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    public <T extends Entity> int getPackedLightCoords(T entity, float partialTick) {
        return getRenderer(entity).getPackedLightCoords(entity, partialTick);
    }

    public <T extends Entity> void render(T entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        EntityRenderer<? super T> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Only the renderer runs; Minecraft's dispatcher also draws the shadow and, for a burning
        // entity, the fire here.
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        if (renderHitBoxes) {
            AABB box = entity.getBoundingBox().move(-entity.getX(), -entity.getY(), -entity.getZ());
            LevelRenderer.renderLineBox(poseStack, buffers.getBuffer(RenderType.lines()), box, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.popPose();
    }
}
