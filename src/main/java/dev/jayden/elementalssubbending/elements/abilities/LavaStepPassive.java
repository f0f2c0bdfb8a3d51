/*
 * Cools lava at and under the feet of players who have the Lava element into obsidian on every
 * world tick. It tracks each cooled block per level and restores its original state 60 ticks after
 * it was last cooled. A block is restored only if it is still obsidian; otherwise its entry is
 * simply dropped.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class LavaStepPassive {
    private static final int RESTORE_TICKS = 60;
    /**
     * For each level, maps a cooled position to its original state and the game time at which it
     * should be restored.
     */
    private static final Map<ServerLevel, Map<BlockPos, CooledStep>> ACTIVE = new HashMap<>();

    private LavaStepPassive() {}

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(LavaStepPassive::tick);
    }

    private static void tick(ServerLevel world) {
        // Restoring runs before cooling. A block still under a lava bender is therefore restored
        // and cooled again in the same tick, so it stays obsidian.
        Map<BlockPos, CooledStep> cooled = ACTIVE.computeIfAbsent(world, ignored -> new HashMap<>());
        long time = world.getGameTime();
        Iterator<Map.Entry<BlockPos, CooledStep>> iterator = cooled.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, CooledStep> entry = iterator.next();
            if (entry.getValue().restoreAt > time) continue;
            if (world.getBlockState(entry.getKey()).is(Blocks.OBSIDIAN)) {
                world.setBlock(entry.getKey(), entry.getValue().original, 3);
            }
            iterator.remove();
        }

        // When block damage is disabled, nothing new is cooled, but blocks already cooled are
        // still restored.
        if (!AbilitySupport.canDamageBlocks(world)) return;
        for (ServerPlayer player : world.players()) {
            if (!hasLava(player)) continue;
            coolLava(world, player.blockPosition(), time, cooled);
            coolLava(world, player.blockPosition().below(), time, cooled);
        }
    }

    private static void coolLava(ServerLevel world, BlockPos pos, long time, Map<BlockPos, CooledStep> cooled) {
        BlockState state = world.getBlockState(pos);
        if (!state.getFluidState().is(FluidTags.LAVA)) return;
        // If an entry already exists, its first recorded original state is kept and only the
        // deadline moves to 60 ticks after now.
        cooled.compute(pos.immutable(), (ignored, existing) -> existing == null
                ? new CooledStep(state, time + RESTORE_TICKS)
                : new CooledStep(existing.original, time + RESTORE_TICKS));
        world.setBlock(pos, Blocks.OBSIDIAN.defaultBlockState(), 3);
    }

    /**
     * Any runtime exception while looking up the bender or the element counts as not having lava.
     */
    private static boolean hasLava(ServerPlayer player) {
        try {
            Bender bender = Bender.getBender(player);
            Element lava = Element.getElement("Lava");
            return lava != null && bender.hasElement(lava);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private record CooledStep(BlockState original, long restoreAt) {
    }
}
