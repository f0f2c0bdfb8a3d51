// Stand-in for Minecraft: BlockStateProperties, written for this mod's calls.
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");
    public static final IntegerProperty AGE_3 = IntegerProperty.create("age", 0, 3);

    private BlockStateProperties() {
    }
}
