// Stand-in for Minecraft: Fluids (empty, water, lava), written for this mod's calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of()) {
        private final FluidState state = new FluidState(this, false);

        @Override
        public FluidState defaultFluidState() {
            return state;
        }

        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return Blocks.AIR.defaultBlockState();
        }
    };
    public static final FlowingFluid WATER = new FlowingFluid(Set.of(FluidTags.WATER), () -> Blocks.WATER);
    public static final FlowingFluid LAVA = new FlowingFluid(Set.of(FluidTags.LAVA), () -> Blocks.LAVA);

    private Fluids() {
    }

    static String name(Fluid fluid) {
        return fluid == WATER ? "water" : fluid == LAVA ? "lava" : "empty";
    }
}
