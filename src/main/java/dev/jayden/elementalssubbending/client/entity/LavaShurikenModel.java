/*
 * A GeckoLib model for the lava shuriken visual entity, with all resources under the
 * elementalssubbending namespace. The geometry and animation are the same for every instance; only
 * the texture varies, and the obsidian texture is used whenever the entity's isObsidian() is true.
 */
package dev.jayden.elementalssubbending.client.entity;

import dev.jayden.elementalssubbending.entity.LavaShurikenVisualEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LavaShurikenModel extends GeoModel<LavaShurikenVisualEntity> {
    private static final ResourceLocation MODEL = id("geo/entity/lava_shuriken.geo.json");
    private static final ResourceLocation LAVA_TEXTURE = id("textures/entity/lava_shuriken.png");
    private static final ResourceLocation OBSIDIAN_TEXTURE = id("textures/entity/obsidian_shuriken.png");
    private static final ResourceLocation ANIMATION = id("animations/entity/lava_shuriken.animation.json");

    @Override
    public ResourceLocation getModelResource(LavaShurikenVisualEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LavaShurikenVisualEntity animatable) {
        return animatable.isObsidian() ? OBSIDIAN_TEXTURE : LAVA_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LavaShurikenVisualEntity animatable) {
        return ANIMATION;
    }

    /**
     * Builds resource locations in the mod namespace from an asset path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elementalssubbending", path);
    }
}
