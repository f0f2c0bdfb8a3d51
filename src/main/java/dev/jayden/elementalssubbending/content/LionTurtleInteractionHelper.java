/*
 * Finds lion turtles near a player and handles feeding one a moon fruit to form a bond. The staff
 * item uses findNearest to choose the hint for a player who has no bonded turtle.
 */
package dev.jayden.elementalssubbending.content;

import dev.jayden.elementalssubbending.entity.LionTurtleEntity;

import java.util.Comparator;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class LionTurtleInteractionHelper {
    private LionTurtleInteractionHelper() {}

    /**
     * The search box is a cube around the player's block, so its corners reach past range. The
     * closest living turtle by squared distance wins, or null when there is none.
     */
    public static LionTurtleEntity findNearest(Level world, Player player, double range) {
        return world.getEntitiesOfClass(
                LionTurtleEntity.class,
                new AABB(player.blockPosition()).inflate(range),
                LivingEntity::isAlive
        ).stream().min(Comparator.comparingDouble(player::distanceToSqr)).orElse(null);
    }

    public static boolean feedMoonFruit(ServerPlayer player, ItemStack stack, LionTurtleEntity turtle) {
        // Compares squared distances, so the limit is 16384, meaning 128 blocks. This returns
        // false only for a missing or distant turtle.
        if (turtle == null || player.distanceToSqr(turtle) > 128.0 * 128.0) return false;

        if (!turtle.isTamed()) {
            turtle.bondWith(player);
            // Creative players keep the fruit.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
            // Passing false shows this in chat, while the refusal messages below pass true for the
            // action bar.
            player.displayClientMessage(Component.literal("The lion turtle accepts the moon fruit and bonds with you."), false);
            return true;
        }

        if (turtle.isTamedBy(player)) {
            player.displayClientMessage(Component.literal("The lion turtle is already bonded with you."), true);
        } else {
            player.displayClientMessage(Component.literal("This lion turtle is already bonded to another player."), true);
        }
        // A turtle that is already bonded leaves the fruit unused, but the call still returns
        // true.
        return true;
    }
}
