// Stand-in for Minecraft: Blocks, the vanilla blocks this mod and its host use, written for this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    private static final float UNBREAKABLE = -1.0F;
    private static final float UNBLASTABLE = 3600000.0F;

    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable().noLootTable()));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F).tag(BlockTags.BASE_STONE_OVERWORLD)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).tag(BlockTags.DIRT)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F).tag(BlockTags.DIRT)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F).tag(BlockTags.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).noLootTable()));
    public static final Block WATER = register("water", liquid(Fluids.WATER, 0));
    public static final Block LAVA = register("lava", liquid(Fluids.LAVA, 15));
    /**
     * This seagrass never drops, while the game's drops itself when sheared. Here it survives on
     * any motion-blocking block below; the game needs a sturdy top face below that is not magma.
     */
    public static final Block SEAGRASS = register("seagrass", new Block(Properties.of().noCollission().replaceable().instabreak().noLootTable()) {
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return level.getBlockState(pos.below()).blocksMotion();
        }

        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.getSource(false);
        }
    });
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50.0F, 1200.0F)));
    public static final Block FIRE = register("fire", new Block(Properties.of().noCollission().replaceable().instabreak().lightLevel(state -> 15).noLootTable()) {
        // The game's fire needs a sturdy top face below, not just any motion-blocking block, or
        // else a neighbouring flammable block.
        @Override
        protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return level.getBlockState(pos.below()).blocksMotion();
        }
    });
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F).lightLevel(state -> 3)));
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block(Properties.of().strength(1.5F, 6.0F).tag(BlockTags.CORAL_BLOCKS)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).noLootTable()));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).noLootTable()));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).noLootTable()));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).noLootTable()));
    public static final Block END_PORTAL = register("end_portal", new Block(Properties.of().noCollission().strength(UNBREAKABLE, UNBLASTABLE).lightLevel(state -> 15).noLootTable()));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(Properties.of().strength(UNBREAKABLE, UNBLASTABLE).lightLevel(state -> 1).noLootTable()));

    private Blocks() {
    }

    private static Block liquid(FlowingFluid fluid, int light) {
        // These liquids have no level property, so every state reports a source fluid, while the
        // game's liquid blocks report flowing fluid for levels above zero.
        return new Block(Properties.of().noCollission().replaceable().strength(100.0F).lightLevel(state -> light).noLootTable()) {
            @Override
            protected FluidState getFluidState(BlockState state) {
                return fluid.getSource(false);
            }
        };
    }

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
