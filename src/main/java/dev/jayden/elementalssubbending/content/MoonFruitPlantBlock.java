/*
 * Defines a block with four growth stages (age 0 to 3) and a waterlogged flag that starts true. It
 * survives only with water at its own position and coral blocks, sand or gravel below. Each random
 * tick it gains one stage until it reaches 3. While waterlogged it reports a water source as its
 * fluid, which is what lets its own water check pass.
 */
package dev.jayden.elementalssubbending.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** The Moon Fruit plant: grows underwater on coral, sand or gravel, four stages, drops Moon Fruit (see its loot table). */
public class MoonFruitPlantBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public MoonFruitPlantBlock(Properties properties) {
        super(properties);
        // New plants start at age 0 and waterlogged.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0).setValue(WATERLOGGED, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here before they can be set on any state.
        builder.add(AGE, WATERLOGGED);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockState floor = level.getBlockState(pos.below());
        // At the plant's own position the fluid comes from the plant's getFluidState, so a
        // waterlogged plant counts as standing in water.
        return level.getFluidState(pos).is(FluidTags.WATER)
                && (floor.is(BlockTags.CORAL_BLOCKS) || floor.is(Blocks.SAND) || floor.is(Blocks.GRAVEL));
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.getValue(AGE);
        // Age 3 is the cap; later random ticks change nothing.
        if (age < 3) {
            // Flag 2 sends the change to clients without notifying neighbouring blocks.
            level.setBlock(pos, state.setValue(AGE, age + 1), 2);
        }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged plant reports a still water source; otherwise the superclass fluid state
        // is used.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }
}
