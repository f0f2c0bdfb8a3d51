/*
 * Forms a lava shuriken from nearby bendable earth and keeps it under the player's control until
 * it is thrown or cancelled. onCall finds a source block, checks that enough chi is available,
 * creates the shuriken through LavaShurikenManager, and stores the returned UUID in
 * bender.abilityData. Sneaking then releases it, and a later left-click launches it; onTick ends
 * the ability once the manager no longer reports the id as active. A right-click, running out of
 * chi, or onRemove cancels the shuriken.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.earth.EarthElement;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class LavaShurikenAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!(bender.player instanceof ServerPlayer player)
                || !AbilitySupport.requireUnlocked(bender, "Lava", "lavaShuriken")) {
            AbilitySupport.finish(bender);
            return;
        }
        // The source is found before chi is spent, so failing to find earth costs nothing.
        BlockPos source = findSource(player, bender);
        if (source == null) {
            player.displayClientMessage(
                    Component.literal("Lava Shuriken needs bendable earth nearby."), true);
            AbilitySupport.finish(bender);
            return;
        }
        if (!AbilitySupport.spend(bender, 28f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        // The same range upgrades set both speed and maximum distance, for example 1.12 and 88
        // with RangeI.
        double speed = bender.plrData.canUseUpgrade("lavaShurikenRangeII") ? 1.35
                : bender.plrData.canUseUpgrade("lavaShurikenRangeI") ? 1.12 : 0.92;
        double maxRange = bender.plrData.canUseUpgrade("lavaShurikenRangeII") ? 112.0
                : bender.plrData.canUseUpgrade("lavaShurikenRangeI") ? 88.0 : 64.0;
        float damage = bender.plrData.canUseUpgrade("lavaShurikenHeatI") ? 10f : 7f;
        UUID id = LavaShurikenManager.create(player, source, speed, maxRange, damage,
                bender.plrData.canUseUpgrade("lavaShurikenControlII"));
        // The UUID is the only link to the manager's shuriken, and the other handlers check for it
        // before acting.
        bender.abilityData = id;
        bender.setCurrAbility(this);
        player.displayClientMessage(
                Component.literal("Lava Shuriken formed. Press Shift to release it, then left-click to launch."),
                true);
    }

    public void onLeftClick(Bender bender, boolean isHold) {
        // Only a single click counts; held clicks and a missing id are ignored.
        if (isHold || !(bender.player instanceof ServerPlayer player) || !(bender.abilityData instanceof UUID id)) {
            return;
        }
        // launch returns false until the shuriken has been released, and in that case the player
        // is told to sneak first.
        if (LavaShurikenManager.launch(id, player)) {
            bender.abilityData = null;
            AbilitySupport.finish(bender);
            player.displayClientMessage(
                    Component.literal("Lava Shuriken thrown. Chi regeneration resumed."),
                    true);
        } else {
            player.displayClientMessage(
                    Component.literal("Press Shift to release the Lava Shuriken first."),
                    true);
        }
    }

    public void onTick(Bender bender) {
        // This also covers a shuriken that the manager has ended by itself, for example after it
        // has been launched.
        if (!(bender.abilityData instanceof UUID id) || !LavaShurikenManager.isActive(id)) {
            bender.abilityData = null;
            AbilitySupport.finish(bender);
            return;
        }
        if (bender.player instanceof ServerPlayer player && player.isShiftKeyDown()) {
            // The message is shown only when release returns true, so holding Shift over several
            // ticks does not repeat it.
            if (LavaShurikenManager.release(id, player)) {
                player.displayClientMessage(
                        Component.literal("Lava Shuriken released. Aim at a target and left-click to launch."),
                        true);
            }
        }
        // Holding the shuriken drains chi every 10 ticks
        if (bender.player.tickCount % 10 == 0 && !bender.reduceChi(1f)) {
            // Running out of chi cancels the shuriken and finishes the ability through onRemove.
            onRemove(bender);
        }
    }

    public void onRightClick(Bender bender, boolean isHold) {
        if (!isHold) {
            onRemove(bender);
        }
    }

    /**
     * Safe to call more than once: the id is cleared after the first cancel, so later calls only
     * finish the ability.
     */
    public void onRemove(Bender bender) {
        if (bender.abilityData instanceof UUID id) {
            LavaShurikenManager.cancel(id);
            bender.abilityData = null;
        }
        AbilitySupport.finish(bender);
    }

    /**
     * The block under the crosshair within 8 blocks is tried first. Failing that, squares around
     * the block below the feet are searched with radius 0 to 3, smallest square first, looking for
     * a bendable surface found by findSurface within 3 blocks. The first match in x-then-z order
     * is returned, and null means there is no bendable earth nearby.
     */
    private static BlockPos findSource(ServerPlayer player, Bender bender) {
        ServerLevel world = player.serverLevel();
        HitResult hit = player.pick(8, 0, false);
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                && EarthElement.isBlockBendable(world.getBlockState(blockHit.getBlockPos()), bender)) {
            return blockHit.getBlockPos();
        }
        BlockPos center = player.blockPosition().below();
        for (int radius = 0; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos source = AbilitySupport.findSurface(world, center.offset(x, 0, z), 3);
                    if (source != null && EarthElement.isBlockBendable(world.getBlockState(source), bender)) {
                        return source;
                    }
                }
            }
        }
        return null;
    }
}
