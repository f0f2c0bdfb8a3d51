/*
 * Builds a flat underwater sand floor around the player. It then checks that Moon Fruit plants
 * appear only after the biome is set to warm ocean, that the fruit restores food and plants itself
 * on sand under water, and that a plant reaches age 3 and breaks into fruit. Plants are searched
 * for only in the water layer at y 63 within the box the floor covers. Raising the random tick
 * rule lets growth finish within three ticks.
 */
package dev.jayden.elementalssubbending.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J34: Moon Fruit plants are seeded on warm-ocean floors near players, grow, drop the fruit, which is food and plants them. */
class MoonFruitReefTest {
    @Test
    void plantsAreSeededOnWarmOceanFloorsAndGrowTheFruit() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerLevel level = game.level();
        ServerPlayer player = game.player();
        // Only air is replaced, so y 62 becomes sand and y 63 water wherever the ground leaves
        // space.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-64, 62, -64), new BlockPos(64, 63, 64))) {
            if (level.getBlockState(pos).isAir()) { // a sand floor under water around the player's ground
                level.setBlock(pos, (pos.getY() == 62 ? Blocks.SAND : Blocks.WATER).defaultBlockState(), 3);
            }
        }
        game.tick(200);
        // 200 ticks in the starting biome must seed nothing.
        assertTrue(plants(level).isEmpty(), "the plains are no reef");
        level.setBiome(Biomes.WARM_OCEAN);
        game.tick(200);
        // More than two plants must appear; the message shows how many were found.
        assertTrue(plants(level).size() > 2, "seeded: " + plants(level).size());
        BlockPos seeded = plants(level).get(0);
        assertTrue(level.getBlockState(seeded.below()).is(Blocks.SAND));
        // Plants stand in the water layer, so they must be waterlogged.
        assertTrue(level.getBlockState(seeded).getValue(MoonFruitPlantBlock.WATERLOGGED));

        // The fruit is food, and plants the plant on the sand under water.
        ItemStack fruit = new ItemStack(SubbendingContent.MOON_FRUIT.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, fruit);
        player.getFoodData().setFoodLevel(10);
        fruit.use(level, player, InteractionHand.MAIN_HAND);
        // Eating one fruit at food level 10 gives 13, three points.
        assertEquals(13, player.getFoodData().getFoodLevel());
        BlockPos sand = new BlockPos(40, 62, 40);
        // The sand needs water above it; the hit below targets its top face.
        level.setBlock(sand.above(), Blocks.WATER.defaultBlockState(), 3);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(sand), Direction.UP, sand, false);
        // CONSUME and a count of 0: the stack of 2 lost one fruit to eating and the last to
        // planting.
        assertEquals(InteractionResult.CONSUME, fruit.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
        assertEquals(0, fruit.getCount());
        BlockPos planted = sand.above();
        assertEquals(0, level.getBlockState(planted).getValue(MoonFruitPlantBlock.AGE));

        // It grows on random ticks, and breaks into Moon Fruit.
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(4096, game.server());
        game.tick(3);
        assertEquals(3, level.getBlockState(planted).getValue(MoonFruitPlantBlock.AGE));
        level.destroyBlock(planted, true, player);
        // Breaking the plant leaves water behind.
        assertTrue(level.getBlockState(planted).is(Blocks.WATER));
        // get(0) throws if nothing dropped within the plant's block box.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(planted)).get(0).getItem().is(SubbendingContent.MOON_FRUIT.get()));
    }

    private static List<BlockPos> plants(ServerLevel level) {
        List<BlockPos> found = new ArrayList<>();
        // Only y 63 is scanned, the water layer just above the sand floor.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-64, 63, -64), new BlockPos(64, 63, 64))) {
            if (level.getBlockState(pos).is(SubbendingContent.MOON_FRUIT_PLANT.get())) {
                // immutable() is needed because betweenClosed reuses one mutable position for the
                // whole iteration.
                found.add(pos.immutable());
            }
        }
        return found;
    }
}
