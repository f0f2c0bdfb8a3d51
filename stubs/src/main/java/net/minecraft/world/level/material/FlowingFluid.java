// Stand-in for Minecraft: FlowingFluid (water, lava); flowing is not simulated, written for this mod's calls.
package net.minecraft.world.level.material;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final Supplier<Block> block;
    private final FluidState source = new FluidState(this, true);

    public FlowingFluid(Set<TagKey<Fluid>> tags, Supplier<Block> block) {
        super(tags);
        this.block = block;
    }

    /**
     * The falling argument is ignored and the one shared source state comes back; in Minecraft the
     * result carries the argument as its FALLING value.
     */
    public FluidState getSource(boolean falling) {
        return source;
    }

    @Override
    public FluidState defaultFluidState() {
        return source;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return block.get().defaultBlockState();
    }
}
