/*
 * A GeckoLib model for the lion turtle that returns the same geometry, texture and animation
 * locations for every instance. All of them are resolved under the elementalssubbending namespace
 * through the id helper.
 */
package dev.jayden.elementalssubbending.client.entity;

import dev.jayden.elementalssubbending.entity.LionTurtleEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LionTurtleModel extends GeoModel<LionTurtleEntity> {
    private static final ResourceLocation MODEL = id("geo/entity/lion_turtle.geo.json");
    private static final ResourceLocation TEXTURE = id("textures/entity/lion_turtle.png");
    private static final ResourceLocation ANIMATION = id("animations/entity/lion_turtle.animation.json");

    @Override
    public ResourceLocation getModelResource(LionTurtleEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(LionTurtleEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(LionTurtleEntity animatable) {
        return ANIMATION;
    }

    /**
     * Builds a resource location in the mod namespace, shared by the three constants above.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("elementalssubbending", path);
    }
}
