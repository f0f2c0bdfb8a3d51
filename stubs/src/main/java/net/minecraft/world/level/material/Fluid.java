// Stand-in for Minecraft: Fluid, a kind of fluid with its tags, written for this mod's calls.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final Set<TagKey<Fluid>> tags;

    protected Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public abstract FluidState defaultFluidState();

    /** The block that stands for this fluid in the world (water block, lava block, air). */
    protected abstract BlockState createLegacyBlock(FluidState state);
}
