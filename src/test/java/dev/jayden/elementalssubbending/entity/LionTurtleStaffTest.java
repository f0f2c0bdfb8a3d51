/*
 * Drives the lion turtle staff and Moon Fruit on a dedicated server and checks each step by the
 * last message the player received. The staff fails when no turtle is in range, and again before
 * the turtle is bonded; one Moon Fruit bonds it, and a second feeding is refused without using
 * fruit. The staff then sends the settled turtle swimming the way the player faces: its island is
 * stowed into the shell, the rider is carried along, and a stone in its path is broken and
 * dropped. A right-click with the staff settles it, a sneaking staff use wakes it, and after 1800
 * ticks awake, sea animals are near it. Sneaking with a block in hand settles it once more.
 */
package dev.jayden.elementalssubbending.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.config.LionTurtleConfig;
import dev.jayden.elementalssubbending.content.SubbendingContent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** J31: Moon Fruit bonds the lion turtle; the staff moves, settles and wakes it; sneaking with a block settles it. */
class LionTurtleStaffTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void moonFruitBondsItAndTheStaffCommandsIt() {
        Launcher.Game game = Launcher.boot(Dist.DEDICATED_SERVER);
        ServerLevel level = game.level();
        ServerPlayer player = game.player();
        ItemStack staff = new ItemStack(SubbendingContent.LION_TURTLE_STAFF.get());
        player.setItemInHand(HAND, staff);
        // No turtle exists yet, so the staff returns FAIL with an action bar explanation.
        assertEquals(InteractionResult.FAIL, staff.use(level, player, HAND).getResult());
        assertEquals("[actionbar] No lion turtle is close enough to hear the staff.", last(player));

        // Floods an 81 by 34 by 81 box of water, x -140 to -60, y 30 to 63 and z -40 to 40, so the
        // turtle has water well beyond 20 blocks east of its spawn.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-140, 30, -40), new BlockPos(-60, 63, 40))) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
        }
        LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), level);
        turtle.moveTo(-99.5, 38.775, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(turtle);
        turtle.settleSpawnedIsland();
        // stationaryWorldBlockOrigin gives the world block at the settled island's origin; the
        // player is put 5.5 blocks east of it and one block up.
        BlockPos origin = LionTurtleHabitatManager.stationaryWorldBlockOrigin(turtle);
        player.teleportTo(origin.getX() + 5.5, origin.getY() + 1, origin.getZ() + 0.5);
        game.tick();
        assertEquals(InteractionResult.FAIL, staff.use(level, player, HAND).getResult());
        assertEquals("[actionbar] Feed the nearby lion turtle Moon Fruit before commanding it.", last(player));
        // The hand still holds the staff, and right-clicking an unbonded turtle with it is
        // refused.
        player.interactOn(turtle, HAND);
        assertEquals("[actionbar] This lion turtle has not bonded with you.", last(player));

        // With two fruits, the counts show that bonding takes one (2 to 1) and that the repeated
        // feeding takes none.
        ItemStack fruit = new ItemStack(SubbendingContent.MOON_FRUIT.get(), 2);
        player.setItemInHand(HAND, fruit);
        player.interactOn(turtle, HAND);
        assertTrue(turtle.isTamedBy(player));
        assertEquals(1, fruit.getCount());
        assertEquals("[chat] The lion turtle accepts the moon fruit and bonds with you.", last(player));
        player.interactOn(turtle, HAND);
        assertEquals(1, fruit.getCount());
        assertEquals("[actionbar] The lion turtle is already bonded with you.", last(player));

        // The staff in the air, facing east: the island is stowed into the shell and the player rides it.
        player.setItemInHand(HAND, staff);
        // Yaw -90 faces east (positive x), the heading the staff gives the turtle; onShell records
        // the player's shell-local position before the move.
        player.setYRot(-90.0F);
        Vec3 onShell = LionTurtleHabitatManager.worldToLocal(turtle, player.position());
        assertEquals(InteractionResult.SUCCESS, staff.use(level, player, HAND).getResult());
        assertEquals("[actionbar] The lion turtle turns toward east.", last(player));
        assertFalse(turtle.isStationary());
        assertTrue(level.getBlockState(origin).isAir());
        assertEquals(2289, turtle.getShellBlockStorage().size());
        game.tick();
        // After one tick, the player's shell-local x and z still match the earlier ones within
        // 1.0E-6, so the rider moved with the turtle instead of staying behind in the world.
        Vec3 carried = LionTurtleHabitatManager.worldToLocal(turtle, player.position());
        assertTrue(turtle.getYRot() < 0.0F, "it turns east");
        assertEquals(onShell.x, carried.x, 1.0E-6);
        assertEquals(onShell.z, carried.z, 1.0E-6);
        // It breaks what stands in its way.
        LionTurtleConfig.get().dropBrokenCollisionBlocks = true;
        BlockPos rock = BlockPos.containing(turtle.getX() + 20, turtle.getY(), turtle.getZ());
        level.setBlock(rock, Blocks.STONE.defaultBlockState(), 3);
        game.tick(8);
        assertTrue(turtle.getX() > -99.5, "it swims east");
        assertTrue(level.getBlockState(rock).isAir());
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(rock).inflate(4)).get(0).getItem().is(Items.STONE));

        // Right-clicked with the staff, facing the way it goes: it settles, its island real blocks again.
        player.interactOn(turtle, HAND);
        assertEquals("[actionbar] The lion turtle settles into island posture.", last(player));
        assertTrue(turtle.isStationary());
        assertTrue(level.getBlockState(LionTurtleHabitatManager.stationaryWorldBlockOrigin(turtle)).is(Blocks.GRASS_BLOCK));

        // Sneaking, the staff wakes it; awake in the sea it brings sea life around it.
        player.setShiftKeyDown(true);
        staff.use(level, player, HAND);
        assertEquals("[actionbar] The lion turtle leaves its stationary island posture.", last(player));
        assertFalse(turtle.isStationary() || turtle.hasMovementCommand());
        // After 1800 ticks, the box 40 blocks wider than the turtle must hold at least one cod,
        // salmon, dolphin or turtle.
        game.tick(1800);
        assertFalse(level.getEntities(turtle, turtle.getBoundingBox().inflate(40), e -> e.getType() == EntityType.COD
                || e.getType() == EntityType.SALMON || e.getType() == EntityType.DOLPHIN || e.getType() == EntityType.TURTLE).isEmpty());

        // Sneaking with a block in hand settles it.
        player.setItemInHand(HAND, new ItemStack(Items.DIRT));
        player.interactOn(turtle, HAND);
        assertTrue(turtle.isStationary());
        assertTrue(level.getBlockState(LionTurtleHabitatManager.stationaryWorldBlockOrigin(turtle)).is(Blocks.GRASS_BLOCK));
    }

    /**
     * The newest entry in received, which keeps each message with its "[actionbar]" or "[chat]"
     * prefix.
     */
    private static String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }
}
