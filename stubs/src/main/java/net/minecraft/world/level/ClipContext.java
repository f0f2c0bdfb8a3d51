// Stand-in for Minecraft: ClipContext, a ray and what it stops at, written for this mod's calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Whether the ray stops at this block (as a full cube) or at the fluid in it. */
    public boolean stopsAt(BlockState state) {
        return block.stopsAt(state) || fluid.canPick(state.getFluidState());
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL;

        boolean stopsAt(BlockState state) {
            if (this == OUTLINE) {
                return !state.isAir() && !state.is(Blocks.WATER) && !state.is(Blocks.LAVA);
            }
            // COLLIDER and VISUAL both use blocksMotion here; the game tests the block's collision
            // shape or visual shape.
            return state.blocksMotion();
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER;

        public boolean canPick(FluidState state) {
            return switch (this) {
                case NONE -> false;
                case SOURCE_ONLY -> state.isSource();
                case ANY -> !state.isEmpty();
                case WATER -> state.is(net.minecraft.world.level.material.Fluids.WATER);
            };
        }
    }
}
