/*
 * Shared static helpers for this package's abilities: chi spending with an upgrade discount,
 * unlock checks that cancel the current ability, picking living targets ahead of a player,
 * knockback, a block-griefing rule check, a surface search, and particle shapes. spendUnlocked
 * checks the unlock before any chi is taken. Every particle helper ends in spawn, which emits only
 * on a ServerLevel, so calling them on a client level draws nothing.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.Elementals;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class AbilitySupport {
    private AbilitySupport() {}

    static boolean spend(Bender bender, float baseCost, String efficiencyUpgrade) {
        // The efficiency upgrade lowers the cost to 65 percent, so a base cost of 40 becomes 26
        // chi.
        float cost = bender.plrData.canUseUpgrade(efficiencyUpgrade) ? baseCost * 0.65f : baseCost;
        return bender.reduceChi(cost);
    }

    static boolean spendUnlocked(Bender bender, String elementName, String abilityUpgrade, float baseCost, String efficiencyUpgrade) {
        // The && short-circuits, so chi is reduced only after the unlock check passes.
        return requireUnlocked(bender, elementName, abilityUpgrade) && spend(bender, baseCost, efficiencyUpgrade);
    }

    static boolean requireUnlocked(Bender bender, String elementName, String abilityUpgrade) {
        if (isUnlocked(bender, elementName, abilityUpgrade)) return true;
        // Clearing abilityData and the current ability ends the ability before the player is told
        // why. The message goes to the action bar and only to server-side players.
        bender.abilityData = null;
        finish(bender);
        if (bender.player instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("You have not unlocked this " + elementName + " ability."), true);
        }
        return false;
    }

    static boolean isUnlocked(Bender bender, String elementName, String abilityUpgrade) {
        Element element = Element.getElement(elementName);
        // False when the element name resolves to nothing, the bender lacks that element, or the
        // upgrade is not usable.
        return element != null && bender.hasElement(element) && bender.plrData.canUseUpgrade(abilityUpgrade);
    }

    static void finish(Bender bender) {
        bender.setCurrAbility(null);
    }

    /**
     * Builds a box around the segment from the eye to range blocks along the look direction,
     * widened by width on every side. It then keeps only living entities other than the player
     * within range of the eye. With range 6, an entity inside the widened box but 7 blocks from
     * the eye is dropped.
     */
    static List<LivingEntity> targetsInFront(Player player, double range, double width) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        AABB box = new AABB(eye, end).inflate(width);
        return player.level().getEntitiesOfClass(LivingEntity.class, box, entity ->
                entity.isAlive() && entity != player && entity.distanceToSqr(eye) <= range * range
        );
    }

    static void pushAway(Player player, LivingEntity target, double strength, double lift) {
        Vec3 direction = target.position().subtract(player.position()).normalize();
        // When target and player stand almost on the same spot, the normalized offset is near
        // zero, so the look direction is used instead.
        if (direction.lengthSqr() < 0.01) {
            direction = player.getLookAngle().normalize();
        }

        // Only the horizontal part of the direction is scaled by strength; the vertical push is
        // always the fixed lift.
        target.push(direction.x * strength, lift, direction.z * strength);
        // Marks the velocity as changed so the push is sent to clients.
        target.hurtMarked = true;
    }

    static boolean canDamageBlocks(ServerLevel world) {
        // Uses the Elementals bending-griefing rule when it can be read; if reading it throws a
        // linkage or runtime error, falls back to vanilla mobGriefing.
        try {
            return world.getGameRules().getBoolean(Elementals.BENDING_GRIEFING);
        } catch (LinkageError | RuntimeException ignored) {
            return world.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        }
    }

    static BlockPos findSurface(ServerLevel world, BlockPos around, int verticalRange) {
        // Scans from verticalRange blocks above around down to verticalRange below and returns the
        // first non-air block with no fluid. With range 3 it checks 7 positions, and it returns
        // null if none qualifies.
        for (int offset = verticalRange; offset >= -verticalRange; offset--) {
            BlockPos pos = around.offset(0, offset, 0);
            BlockState state = world.getBlockState(pos);
            if (!state.isAir() && state.getFluidState().isEmpty()) return pos;
        }
        return null;
    }

    static void spawnLine(Level world, Vec3 start, Vec3 direction, double range, ParticleOptions particle, int points) {
        spawnHelix(world, start, direction, range, 0.0, particle, points);
    }

    static void spawnHelix(Level world, Vec3 start, Vec3 direction, double range, double radius, ParticleOptions particle, int points) {
        Vec3 forward = direction.normalize();
        // Crossing with world up fails when forward is nearly vertical, so the x axis is used as
        // the reference there. side and up then form a frame around forward.
        Vec3 side = forward.cross(Math.abs(forward.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
        Vec3 up = side.cross(forward);
        for (int i = 0; i < points; i++) {
            // Each point turns 45 degrees, giving one full turn every 8 points.
            double angle = i * Math.PI / 4.0;
            // Points are spaced evenly from start to start plus range. Math.max avoids dividing by
            // zero when points is 1. With radius 0 the points lie on a straight line, which is how
            // spawnLine works.
            Vec3 point = start.add(forward.scale(range * i / Math.max(1, points - 1)))
                    .add(side.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
            spawn(world, point, particle);
        }
    }

    static void spawnRing(Level world, Vec3 center, double radius, ParticleOptions particle, int points) {
        for (int i = 0; i < points; i++) {
            // Ring in the horizontal XZ plane. A points value of 0 spawns nothing.
            double angle = Math.PI * 2.0 * i / points;
            spawn(world, center.add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius), particle);
        }
    }

    static void spawnVerticalRing(Level world, Vec3 center, double radius, ParticleOptions particle, int points) {
        for (int i = 0; i < points; i++) {
            // Same spacing as spawnRing, but in the vertical XY plane.
            double angle = Math.PI * 2.0 * i / points;
            spawn(world, center.add(Math.cos(angle) * radius, Math.sin(angle) * radius, 0.0), particle);
        }
    }

    private static void spawn(Level world, Vec3 point, ParticleOptions particle) {
        if (world instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(particle, point.x, point.y, point.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
