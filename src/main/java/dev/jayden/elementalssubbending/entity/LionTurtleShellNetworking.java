/*
 * Syncs a lion turtle's shell blocks between server and clients and applies edits that players
 * request. Each player who starts tracking a turtle gets the full shell as NBT, and sync
 * re-broadcasts it to all trackers after a change. Incoming place and break actions are moved onto
 * the server thread and checked for a real turtle, a valid relative position and a reach of 16
 * blocks. Placing uses the held block item and consumes one of it outside creative mode. Breaking
 * gives the drops and applies tool use outside creative mode.
 */
package dev.jayden.elementalssubbending.entity;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class LionTurtleShellNetworking {
    /**
     * Action codes compared against the action field of the incoming payload. Any other value is
     * ignored.
     */
    public static final int PLACE = 0;
    public static final int BREAK = 1;
    /**
     * Guards registerServer so that the tracking hook and the receiver are registered only once.
     */
    private static boolean registered;

    private LionTurtleShellNetworking() {
    }

    public static void registerServer() {
        if (registered) {
            return;
        }
        registered = true;
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            if (entity instanceof LionTurtleEntity turtle) {
                send(player, turtle);
            }
        });
        // The receiver hands the work to the server thread with execute before it touches the
        // world or the inventory.
        ServerPlayNetworking.registerGlobalReceiver(NetworkPayloads.LionTurtleShellAction.ID, (payload, context) ->
                context.server().execute(() -> handle(context.player(), payload.entityId(), payload.action(), payload.relative())));
    }

    public static void sync(LionTurtleEntity turtle) {
        // Does nothing on the client, where there are no tracking players to send to.
        if (turtle.level().isClientSide) {
            return;
        }
        NetworkPayloads.LionTurtleShellSync payload = new NetworkPayloads.LionTurtleShellSync(turtle.getId(), turtle.writeShellBlocksToNbt());
        for (ServerPlayer player : PlayerLookup.tracking(turtle)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    private static void send(ServerPlayer player, LionTurtleEntity turtle) {
        ServerPlayNetworking.send(player, new NetworkPayloads.LionTurtleShellSync(turtle.getId(), turtle.writeShellBlocksToNbt()));
    }

    private static void handle(ServerPlayer player, int entityId, int action, BlockPos relative) {
        if (!(player.level().getEntity(entityId) instanceof LionTurtleEntity turtle) || !LionTurtleHabitatManager.isValidRelativePosition(relative)) {
            return;
        }
        // Reject edits from players too far from the targeted shell block
        Vec3 target = LionTurtleHabitatManager.attachedBlockWorldCenter(turtle, relative);
        // 256 is 16 squared, so the target block centre must be within 16 blocks of the player's
        // eyes.
        if (player.getEyePosition().distanceToSqr(target) > 256.0) {
            return;
        }

        if (action == PLACE) {
            ItemStack held = player.getMainHandItem();
            if (!(held.getItem() instanceof BlockItem blockItem)) {
                return;
            }
            // Places the block's default state, so placement details such as facing are not taken
            // from the player.
            BlockState state = blockItem.getBlock().defaultBlockState();
            // The item is consumed only when placement succeeded and the player is not in creative
            // mode.
            if (LionTurtleHabitatManager.placeBlock(turtle, relative, state, null) && !player.getAbilities().instabuild) {
                held.shrink(1);
            }
            return;
        }

        if (action != BREAK) {
            return;
        }
        StoredShellBlock removed = LionTurtleHabitatManager.removeBlock(turtle, relative);
        // A null result means there was nothing to remove. Creative players remove blocks without
        // getting drops.
        if (removed == null || player.getAbilities().instabuild) {
            return;
        }
        ItemStack tool = player.getMainHandItem();
        // The drops are computed at the turtle's position with the player and the held tool, so
        // loot that depends on the tool applies.
        for (ItemStack drop : Block.getDrops(removed.state(), (ServerLevel) player.level(), turtle.blockPosition(), null, player, tool)) {
            // Drops that do not fit in the inventory are thrown at the player's position.
            if (!drop.isEmpty() && !player.getInventory().add(drop)) {
                player.drop(drop, false);
            }
        }
        if (!tool.isEmpty()) {
            // Records the mining on the held tool for the removed state, as breaking a normal
            // block would.
            tool.mineBlock(player.level(), removed.state(), turtle.blockPosition(), player);
        }
    }
}
