// Stand-in for Elementals: the Earth element and which blocks earthbenders can bend, written for this mod's calls.
package dev.saperate.elementals.elements.earth;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.BasicAbility;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class EarthElement extends Element {
    private static final Set<String> BENDABLE = Set.of(
            "dirt", "coarse_dirt", "rooted_dirt", "grass_block", "podzol", "mycelium", "mud", "clay", "gravel",
            "sand", "red_sand", "sandstone", "red_sandstone", "stone", "cobblestone", "mossy_cobblestone",
            "granite", "diorite", "andesite", "deepslate", "cobbled_deepslate", "tuff", "calcite",
            "dripstone_block", "terracotta", "netherrack", "basalt", "blackstone", "end_stone",
            "soul_sand", "soul_soil", "magma_block", "stone_bricks");

    public EarthElement() {
        super("Earth", new Upgrade[]{
                new Upgrade("earthBlock", new Upgrade[]{new Upgrade("earthBlockThrow", 1)}, 1),
                new Upgrade("earthArmor", 2),
                new Upgrade("earthSpike", new Upgrade[]{new Upgrade("earthSpikeRange", 1)}, 2)
        });
        addAbility(new BasicAbility("earthBlock", 10f), true);
        addAbility(new AbilityEarthArmor(), true);
        addAbility(new BasicAbility("earthSpike", 15f), true);
    }

    /** Natural earth and stone: dirt, grass, sand, gravel, clay, stone and its kinds, terracotta (any colour) and ores. */
    public static boolean isBlockBendable(BlockState state, Bender bender) {
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        return BENDABLE.contains(path) || path.endsWith("_terracotta") || path.endsWith("_ore");
    }

    public static boolean isBlockBendable(BlockPos pos, Bender bender) {
        return isBlockBendable(bender.player.level().getBlockState(pos), bender);
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        return hasWholeTree(bender);
    }

    @Override
    public int getColor() {
        return 0x6B8E23;
    }
}
