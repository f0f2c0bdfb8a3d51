/*
 * Lets a player command their bonded lion turtle on the server. It picks the nearest living turtle
 * the player has tamed inside a box that extends 768 blocks each way. Sneaking toggles rest, and a
 * plain use steers the turtle toward the player's facing or stops it. A cooldown follows each
 * command.
 */
package dev.jayden.elementalssubbending.content;

import dev.jayden.elementalssubbending.entity.LionTurtleEntity;

import java.util.Comparator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class LionTurtleStaffItem extends Item {
    public LionTurtleStaffItem(Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Commands run only on the server and only for a ServerPlayer.
        if (!world.isClientSide && player instanceof ServerPlayer serverPlayer) {
            LionTurtleEntity turtle = world.getEntitiesOfClass(
                    LionTurtleEntity.class,
                    new AABB(player.blockPosition()).inflate(768.0),
                    candidate -> candidate.isAlive() && candidate.isTamedBy(player)
            ).stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);

            // A second search, over 128 blocks, looks for any turtle and only chooses which hint
            // to show.
            if (turtle == null) {
                LionTurtleEntity nearby = LionTurtleInteractionHelper.findNearest(world, player, 128.0);
                serverPlayer.displayClientMessage(Component.literal(nearby == null
                        ? "No lion turtle is close enough to hear the staff."
                        : "Feed the nearby lion turtle Moon Fruit before commanding it."), true);
                return InteractionResultHolder.fail(stack);
            }

            // Sneaking toggles: a stationary turtle is awakened and any other is made stationary.
            if (player.isShiftKeyDown()) {
                if (turtle.isStationary()) {
                    turtle.commandAwaken(serverPlayer);
                } else {
                    turtle.commandStationary(serverPlayer);
                }
            } else if (turtle.hasMovementCommand() && turtle.isCommandedToward(player.getDirection())) {
                turtle.commandStationary(serverPlayer);
            } else {
                turtle.commandDirection(serverPlayer, player.getDirection());
            }
            // Half a second, or 10 ticks, between commands.
            player.getCooldowns().addCooldown(this, 10);
            return InteractionResultHolder.success(stack);
        }
        // On the client this reports success. The server reaches it only for a player that is not
        // a ServerPlayer, and then it reports consume.
        return InteractionResultHolder.sidedSuccess(stack, world.isClientSide);
    }
}
