/*
 * A GeckoLib renderer that draws the shuriken with LavaShurikenModel and no shadow. It uses a
 * fixed block-light level whatever the surroundings: 15 for lava and 10 for obsidian.
 */
package dev.jayden.elementalssubbending.client.entity;

import dev.jayden.elementalssubbending.entity.LavaShurikenVisualEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class LavaShurikenRenderer extends GeoEntityRenderer<LavaShurikenVisualEntity> {
    public LavaShurikenRenderer(EntityRendererProvider.Context context) {
        super(context, new LavaShurikenModel());
        this.shadowRadius = 0.0F;
    }

    @Override
    protected int getBlockLightLevel(LavaShurikenVisualEntity entity, BlockPos pos) {
        return entity.isObsidian() ? 10 : 15;
    }
}
