/*
 * Turns a strip of bendable ground into lava, moving away from the player one section at a time.
 * onCall works out the horizontal direction toward the block being looked at and the number of
 * steps, then stores both in a LavaFlowState in bender.abilityData. Each onTick that falls on an
 * even tick advances one step and calls createSection, which converts a row of surface blocks
 * across the path. When step reaches maxSteps the state is cleared and the ability finishes.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.earth.EarthElement;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LavaFlowAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        // The instanceof check comes first, so on the client nothing is spent.
        if (!(bender.player instanceof ServerPlayer player)
                || !AbilitySupport.spendUnlocked(bender, "Lava", "lavaFlow", 16f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }
        double range = bender.plrData.canUseUpgrade("lavaFlowRangeII") ? 12.0
                : bender.plrData.canUseUpgrade("lavaFlowRangeI") ? 9.0 : 6.0;
        // These duration upgrades set the half-width of each row: 0, 1 or 2 give rows 1, 3 or 5
        // blocks wide.
        int width = bender.plrData.canUseUpgrade("lavaFlowDurationII") ? 2
                : bender.plrData.canUseUpgrade("lavaFlowDurationI") ? 1 : 0;
        HitResult hit = player.pick(range, 0, false);
        Vec3 target = hit.getType() == HitResult.Type.MISS
                ? player.getEyePosition().add(player.getLookAngle().scale(range))
                : hit.getLocation();
        // Only the horizontal offset from the player's feet is kept, so the flow follows the
        // ground even when the player aims up or down.
        Vec3 horizontal = target.subtract(player.position()).multiply(1, 0, 1);
        Vec3 forward = horizontal.normalize();
        // When the target is almost straight above or below, the flattened vector is near zero, so
        // the flattened look direction is used instead. If that also fails because the player
        // looks straight up or down, the flow falls back to +Z.
        if (forward.lengthSqr() < 0.01) {
            forward = player.getLookAngle().multiply(1, 0, 1).normalize();
        }
        if (forward.lengthSqr() < 0.01) {
            forward = new Vec3(0, 0, 1);
        }
        // The step count is the horizontal distance to the target, at least 1 and at most range,
        // rounded up. With range 6 and a target 4.3 blocks away there are 5 steps, and a target
        // 0.5 blocks away gives 1 step.
        int maxSteps = Math.max(1, Mth.ceil(Math.min(range, Math.max(1, horizontal.length()))));
        bender.abilityData = new LavaFlowState(player.position(), forward,
                new Vec3(-forward.z, 0, forward.x), width, maxSteps);
        bender.setCurrAbility(this);
    }

    public void onTick(Bender bender) {
        if (!(bender.player instanceof ServerPlayer player) || !(bender.abilityData instanceof LavaFlowState state)) {
            AbilitySupport.finish(bender);
            return;
        }
        // The flow advances one section every other tick
        if ((player.tickCount & 1) != 0) {
            return;
        }
        // step is increased before createSection runs, so the first row is one block ahead of the
        // start point, not under the player.
        state.step++;
        createSection(player, bender, state);
        if (state.step >= state.maxSteps) {
            bender.abilityData = null;
            AbilitySupport.finish(bender);
        }
    }

    public void onRemove(Bender bender) {
        if (bender.abilityData instanceof LavaFlowState) {
            bender.abilityData = null;
        }
    }

    private static void createSection(ServerPlayer player, Bender bender, LavaFlowState state) {
        ServerLevel world = player.serverLevel();
        for (int offset = -state.width; offset <= state.width; offset++) {
            Vec3 point = state.start.add(state.forward.scale(state.step)).add(state.side.scale(offset));
            // below() moves from the block containing the point, which is at foot level, to the
            // block underneath, which is where the surface search starts.
            BlockPos source = BlockPos.containing(point).below();
            BlockPos top = AbilitySupport.findSurface(world, source, 4);
            if (top == null) {
                continue;
            }
            BlockState topState = world.getBlockState(top);
            // A column is skipped, leaving a gap in the row, if its surface block is not bendable
            // earth, if the world does not allow block damage, or if the player may not edit that
            // position.
            if (!EarthElement.isBlockBendable(topState, bender) || !AbilitySupport.canDamageBlocks(world)
                    || !player.mayInteract(world, top)) {
                continue;
            }
            // Flag 3 both updates the neighbouring blocks and sends the change to clients.
            world.setBlock(top, Blocks.LAVA.defaultBlockState(), 3);
        }
    }

    /**
     * Mutable progress for one flow; only step changes after it is built, and start stays fixed at
     * the player's position when the flow began.
     */
    private static final class LavaFlowState {
        private final Vec3 start;
        private final Vec3 forward;
        private final Vec3 side;
        private final int width;
        private final int maxSteps;
        private int step;

        private LavaFlowState(Vec3 start, Vec3 forward, Vec3 side, int width, int maxSteps) {
            this.start = start;
            this.forward = forward;
            this.side = side;
            this.width = width;
            this.maxSteps = maxSteps;
        }
    }
}
