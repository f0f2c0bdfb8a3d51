/*
 * Casts a line of lava spikes. `onCall` spends the cost, finds an origin block from a 5-block pick
 * (or the block under the player), and raises magma-block earth entities forward along the
 * player's grid-snapped facing, with random extra spikes to each side. Each spike is recorded with
 * its caster's UUID in a static map. An end-of-server-tick handler sets fire to living entities
 * touching any spike, except the caster, until the spike entity is gone.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;
import dev.saperate.elementals.elements.earth.EarthElement;
import dev.saperate.elementals.entities.earth.EarthBlockEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class LavaSpikeAbility implements Ability {

    /**
     * Maps a spike entity's UUID to its caster's UUID.
     */
    private static final Map<UUID, UUID> ACTIVE_SPIKES = new HashMap<>();

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(LavaSpikeAbility::tickSpikes);
    }

    @Override
    public void onCall(Bender bender, long chargeTime) {
        // Stops and finishes when the caller is not a server player or when `spendUnlocked`
        // returns false.
        if (!(bender.player instanceof ServerPlayer player)
                || !AbilitySupport.spendUnlocked(bender, "Lava", "lavaSpike", 20.0f, "avatarStateEfficiencyI")) {
            AbilitySupport.finish(bender);
            return;
        }

        HitResult hit = player.pick(5, 0, false);
        BlockPos origin = hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                ? blockHit.getBlockPos()
                : player.blockPosition().below();

        // Facing is snapped to the grid by rounding. Yaw 0 gives (0, +1), yaw 90 gives (−1, 0),
        // and yaw 45 rounds to the diagonal (−1, +1). The side axis (forwardZ, −forwardX) is
        // perpendicular to it.
        int forwardX = (int) Math.round(-Math.sin(Math.toRadians(player.getYRot())));
        int forwardZ = (int) Math.round(Math.cos(Math.toRadians(player.getYRot())));
        int sideX = forwardZ;
        int sideZ = -forwardX;
        // The line runs 4 steps past the origin, or 8 with the count upgrade; power upgrades raise
        // damage from 4 to 6 or 9.
        int range = bender.plrData.canUseUpgrade("lavaSpikeCountI") ? 8 : 4;
        float damage = bender.plrData.canUseUpgrade("lavaSpikePowerII") ? 9.0f
                : bender.plrData.canUseUpgrade("lavaSpikePowerI") ? 6.0f
                : 4.0f;

        spawnSpike(origin, bender, damage);
        for (int step = 1; step <= range; step++) {
            spawnSpike(origin.offset(forwardX * step, 0, forwardZ * step), bender, damage);
            // At each step, side columns 2 (or 3 with the higher power upgrade) to either side
            // each get a spike with a 1-in-4 chance, since only a roll of 1 from 0–3 passes.
            int spread = bender.plrData.canUseUpgrade("lavaSpikePowerII") ? 3 : 2;
            for (int side = -spread; side <= spread; side++) {
                if (side == 0 || player.getRandom().nextIntBetweenInclusive(0, 3) != 1) continue;
                spawnSpike(origin.offset(forwardX * step + sideX * side, 0, forwardZ * step + sideZ * side), bender, damage);
            }
        }
        AbilitySupport.finish(bender);
    }

    /**
     * Uses the given position if it is bendable, otherwise the block below it; if neither is
     * bendable, no spike is made. The spike is a non-dropping magma block that moves to one block
     * above the source centre and lasts 60 ticks.
     */
    private static void spawnSpike(BlockPos position, Bender bender, float damage) {
        ServerPlayer player = (ServerPlayer) bender.player;
        BlockPos source = EarthElement.isBlockBendable(position, bender)
                ? position
                : EarthElement.isBlockBendable(position.below(), bender) ? position.below() : null;
        if (source == null) return;

        EarthBlockEntity spike = new EarthBlockEntity(player.level(), player, source.getX() + 0.5, source.getY(), source.getZ() + 0.5);
        spike.setModelShapeId(2);
        spike.setBlockState(Blocks.MAGMA_BLOCK.defaultBlockState());
        spike.setDrops(false);
        spike.setMaxLifeTime(60);
        spike.setMovementSpeed(0.6f);
        spike.setDamageOnTouch(true);
        spike.setDamage(damage);
        spike.setShiftToFreeze(false);
        spike.setTargetPosition(source.getCenter().toVector3f().add(0, 1, 0));
        player.level().addFreshEntity(spike);
        ACTIVE_SPIKES.put(spike.getUUID(), player.getUUID());
    }

    /**
     * Drops entries whose entity is gone or removed. For the rest, every tick it sets fire for 6
     * seconds to living non-caster entities within 0.35 of the spike's box.
     */
    private static void tickSpikes(MinecraftServer server) {
        Iterator<Map.Entry<UUID, UUID>> iterator = ACTIVE_SPIKES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, UUID> entry = iterator.next();
            Entity spike = findEntity(server, entry.getKey());
            if (spike == null || spike.isRemoved()) {
                iterator.remove();
                continue;
            }
            for (LivingEntity target : spike.level().getEntitiesOfClass(LivingEntity.class, spike.getBoundingBox().inflate(0.35),
                    living -> living.isAlive() && !living.getUUID().equals(entry.getValue()))) {
                target.igniteForSeconds(6.0f);
            }
        }
    }

    /**
     * Searches each loaded level in turn and returns the first match, or null if none has the
     * UUID.
     */
    private static Entity findEntity(MinecraftServer server, UUID uuid) {
        for (ServerLevel world : server.getAllLevels()) {
            Entity entity = world.getEntity(uuid);
            if (entity != null) return entity;
        }
        return null;
    }

    public void onRemove(Bender bender) {
        AbilitySupport.finish(bender);
    }
}
