/*
 * Checks that a moving lion turtle's shell blocks survive an entity save and load. A newly created
 * turtle, which is not stationary, gets two stored blocks: a moon fruit plant at age 2 with no
 * block entity data, and a stone carrying a chest's block entity tag. saveWithoutId writes the
 * turtle to a tag, and a second turtle loads that tag. The test then compares the block count, the
 * block states and the block entity data.
 */
package dev.jayden.elementalssubbending.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.jayden.elementalssubbending.content.MoonFruitPlantBlock;
import dev.jayden.elementalssubbending.content.SubbendingContent;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** A moving lion turtle's island lives only in its shell: it must come back from the "MountedShell" tag on load. */
class MovingShellSaveTest {
    @Test
    void movingShellSurvivesSaveAndLoad() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        LionTurtleEntity turtle = SubbendingEntities.LION_TURTLE.get().create(game.level());
        // The turtle is created but never added to the level, and it starts in the moving posture,
        // where the island exists only in the shell.
        turtle.moveTo(0.5, 40, 0.5, 90, 0);
        assertFalse(turtle.isStationary());
        BlockState plant = SubbendingContent.MOON_FRUIT_PLANT.get().defaultBlockState().setValue(MoonFruitPlantBlock.AGE, 2);
        CompoundTag chest = new CompoundTag();
        chest.putString("id", "minecraft:chest");
        turtle.getShellBlockStorage().put(new BlockPos(3, 5, -7), new StoredShellBlock(plant, null));
        // Pairing stone with a chest tag shows that block entity data is reloaded as stored,
        // without being checked against the state; positions reaching -27 and 27 show that
        // negative local coordinates round-trip too.
        turtle.getShellBlockStorage().put(new BlockPos(-27, 0, 27), new StoredShellBlock(Blocks.STONE.defaultBlockState(), chest));

        CompoundTag saved = turtle.saveWithoutId(new CompoundTag());
        LionTurtleEntity loaded = SubbendingEntities.LION_TURTLE.get().create(game.level());
        loaded.load(saved);

        ShellBlockStorage shell = loaded.getShellBlockStorage();
        assertEquals(2, shell.size());
        assertEquals(plant, shell.get(new BlockPos(3, 5, -7)).state());
        assertNull(shell.get(new BlockPos(3, 5, -7)).blockEntityNbt());
        assertEquals(Blocks.STONE.defaultBlockState(), shell.get(new BlockPos(-27, 0, 27)).state());
        assertEquals("minecraft:chest", shell.get(new BlockPos(-27, 0, 27)).blockEntityNbt().getString("id"));
    }
}
