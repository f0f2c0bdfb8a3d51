/*
 * Boots a client game, floods a box with water, spawns a lion turtle and settles its spawned
 * island, then follows the shell sync payloads the server sends to players as the turtle starts
 * moving and its shell is edited. The shells helper reads those payloads from a player's
 * connection and turns each one into a block count, so the assertions compare lists of counts: 0
 * when tracking starts, 2289 once the island rose, 2290 after a placement and 2289 again after a
 * break. LionTurtleShellClient decides whether vanilla use and attack are held back. They are not
 * held back over the settled island or with nothing under the crosshair, but they are over the
 * moving shell.
 */
package dev.jayden.elementalssubbending.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.client.entity.LionTurtleShellClient;
import dev.jayden.elementalssubbending.content.SubbendingContent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ClientHost;
import standin.Launcher;

/** J32: the island is stowed into the shell when the turtle moves, synced to clients, and built on from the client. */
class LionTurtleShellTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void theShellIsSyncedAndEditedFromTheClient() {
        Launcher.Game game = Launcher.boot(Dist.CLIENT);
        ServerLevel level = game.level();
        ServerPlayer player = game.player();
        // Fills a 49 by 34 by 49 box of water around the spawn point, from x -124 to -76, y 30 to
        // 63 and z -24 to 24; flag 3 makes setBlock update neighbours and send the change to
        // clients.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-124, 30, -24), new BlockPos(-76, 63, 24))) {
            level.setBlock(pos, Blocks.WATER.defaultBlockState(), 3);
        }
        LionTurtleEntity turtle = new LionTurtleEntity(SubbendingEntities.LION_TURTLE.get(), level);
        turtle.moveTo(-99.5, 38.775, 0.5, 0.0F, 0.0F);
        level.addFreshEntity(turtle);
        turtle.settleSpawnedIsland();
        // The first sync, sent when this player starts tracking the turtle, holds no blocks, while
        // the last one, after settleSpawnedIsland, holds 2289.
        List<Integer> sent = shells(player, turtle);
        assertEquals(0, sent.get(0), "on tracking");
        assertEquals(2289, sent.get(sent.size() - 1), "after the island rose");
        // A player joining now gets a single sync that already carries all 2289 blocks, not the
        // empty one the first player got.
        assertEquals(List.of(2289), shells(game.server().joinPlayer("Alex"), turtle), "a player who starts tracking it");

        // A settled island is real blocks: use and attack on them go to the world, not to the shell.
        player.getAbilities().flying = true;
        // Pitch 90 looks straight down, so the crosshair falls on the settled island below the
        // flying player.
        player.moveTo(-96.5, 66.0, 3.5, 0.0F, 90.0F);
        player.setItemInHand(HAND, new ItemStack(Items.SAND, 2));
        // One tick lets the client take in the new position and held sand before the suppression
        // checks read it.
        game.tick();
        assertFalse(LionTurtleShellClient.shouldSuppressVanillaUse(game.client()));
        assertFalse(LionTurtleShellClient.shouldSuppressVanillaAttack(game.client()));
        // Both buttons are held for 60 ticks; because the payload count stays the same afterwards,
        // the clicks acted on world blocks and no shell sync was triggered.
        ClientHost.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ClientHost.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(60);
        ClientHost.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        ClientHost.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertEquals(sent.size(), shells(player, turtle).size(), "no shell action was sent");

        // The Moon Fruit bonds the turtle to this player first, since the staff refuses to command
        // an unbonded turtle.
        player.setItemInHand(HAND, new ItemStack(SubbendingContent.MOON_FRUIT.get()));
        player.interactOn(turtle, HAND);
        ItemStack staff = new ItemStack(SubbendingContent.LION_TURTLE_STAFF.get());
        player.setItemInHand(HAND, staff);
        // A staff use while sneaking takes the settled turtle out of its island posture; the
        // island block at (-97, 64, 3) then reads as air because its blocks are held in the shell.
        player.setShiftKeyDown(true);
        staff.use(level, player, HAND);
        player.setShiftKeyDown(false);
        assertFalse(turtle.isStationary());
        assertTrue(level.getBlockState(new BlockPos(-97, 64, 3)).isAir(), "the island is stowed into the shell");
        game.tick(10);

        // Hovering over the moving shell and looking down at its block (3, 0, 3).
        player.getAbilities().flying = true;
        // localToWorld turns shell-local coordinates into world ones using the turtle's current
        // place, so local (3.5, 3.0, 3.5) centres the player's feet over shell block (3, 0, 3),
        // which pitch 90 looks down on.
        Vec3 feet = LionTurtleHabitatManager.localToWorld(turtle, new Vec3(3.5, 3.0, 3.5));
        player.moveTo(feet.x, feet.y, feet.z, 0.0F, 90.0F);
        ItemStack stone = new ItemStack(Items.STONE, 2);
        player.setItemInHand(HAND, stone);
        game.tick();
        assertTrue(LionTurtleShellClient.shouldSuppressVanillaUse(game.client()));
        assertTrue(LionTurtleShellClient.shouldSuppressVanillaAttack(game.client()));

        // synced is the index the next sync payload will take, so get(synced) is the sync after
        // the placement and get(synced + 1) the one after the break.
        int synced = shells(player, turtle).size();
        // A right-click over the shell goes out as action 0. Stone lands at local (3, 1, 3), one
        // above the aimed block, the stack drops from 2 to 1, and the synced count rises from 2289
        // to 2290.
        ClientHost.pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        game.tick(2);
        ClientHost.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        BlockPos placed = new BlockPos(3, 1, 3);
        assertTrue(turtle.getShellBlockStorage().get(placed).state().is(Blocks.STONE), "action 0 placed it on the shell");
        assertEquals(1, stone.getCount());
        assertEquals(2290, shells(player, turtle).get(synced));

        // Holding left-click mines the shell block as action 1. After 40 ticks the stone is still
        // there and after 48 it is gone, which brackets the 45 ticks in the message. Its drop
        // returns to the same stack, taking it from 1 back to 2.
        ClientHost.pressMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        game.tick(40);
        assertTrue(turtle.getShellBlockStorage().contains(placed), "stone takes 45 ticks to mine by hand");
        game.tick(8);
        ClientHost.releaseMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        assertFalse(turtle.getShellBlockStorage().contains(placed), "action 1 broke it");
        assertEquals(2, stone.getCount(), "its drop went back to the player");
        assertEquals(2289, shells(player, turtle).get(synced + 1));

        // Pitch -90 looks straight up, where no shell block is, so vanilla use is no longer held
        // back.
        player.setXRot(-90.0F);
        game.tick();
        assertFalse(LionTurtleShellClient.shouldSuppressVanillaUse(game.client()), "no shell under the crosshair");
    }

    /** The block counts of the shells the player was sent for this turtle. */
    private static List<Integer> shells(ServerPlayer player, LionTurtleEntity turtle) {
        // Keeps only LionTurtleShellSync payloads whose entityId matches this turtle, in the order
        // they were sent, and measures each by the size of its "Blocks" list of compound tags.
        return player.connection.payloads.stream()
                .filter(p -> p instanceof NetworkPayloads.LionTurtleShellSync sync && sync.entityId() == turtle.getId())
                .map(p -> ((NetworkPayloads.LionTurtleShellSync) p).shell().getList("Blocks", Tag.TAG_COMPOUND).size())
                .toList();
    }
}
