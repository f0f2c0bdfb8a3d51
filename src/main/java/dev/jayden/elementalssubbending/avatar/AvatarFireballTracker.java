/*
 * Steers fireballs toward a target each server tick and detonates them when close. track stores a
 * fireball's dimension, owner, target and a 120-tick lifetime in a static map keyed by the
 * fireball's UUID. tick then walks that map at the end of every server tick, drops entries whose
 * world, fireball or lifetime is gone, bends each live fireball's velocity toward its target's
 * eyes, and explodes it once it is within 3.5 blocks. The map lives only in memory and is not
 * saved.
 */
package dev.jayden.elementalssubbending.avatar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AvatarFireballTracker {
    /**
     * Static and keyed by entity UUID; tracking the same fireball again replaces its entry and
     * resets its lifetime.
     */
    private static final Map<UUID, HomingFireball> FIREBALLS = new HashMap<>();

    private AvatarFireballTracker() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AvatarFireballTracker::tick);
    }

    /**
     * Owner and target may be null; a null target means the entry only counts down and never
     * steers.
     */
    public static void track(ServerLevel world, LargeFireball fireball, Entity owner, LivingEntity target) {
        FIREBALLS.put(fireball.getUUID(), new HomingFireball(
                world.dimension(),
                owner == null ? null : owner.getUUID(),
                target == null ? null : target.getUUID(),
                120
        ));
    }

    private static void tick(MinecraftServer server) {
        // An explicit iterator is used so entries can be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, HomingFireball>> iterator = FIREBALLS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, HomingFireball> entry = iterator.next();
            HomingFireball data = entry.getValue();
            ServerLevel world = server.getLevel(data.worldKey());
            if (world == null || data.ticksLeft() <= 0) {
                iterator.remove();
                continue;
            }

            Entity entity = world.getEntity(entry.getKey());
            if (!(entity instanceof LargeFireball fireball) || !fireball.isAlive()) {
                iterator.remove();
                continue;
            }

            Entity targetEntity = data.targetUuid() == null ? null : world.getEntity(data.targetUuid());
            if (targetEntity instanceof LivingEntity target && target.isAlive()) {
                Vec3 desired = target.getEyePosition().subtract(fireball.position()).normalize();
                Vec3 current = fireball.getDeltaMovement();
                // A speed below 0.1 blocks per tick gives no usable direction, so the desired
                // direction is used in its place.
                if (current.lengthSqr() < 0.01) {
                    current = desired;
                }
                // Blends the current heading (weight 0.72) with the direction to the target
                // (weight 0.62) and sets speed to 1.75; with current (1,0,0) and desired (0,1,0)
                // this gives about (0.758, 0.653, 0) times 1.75, or roughly (1.33, 1.14, 0).
                Vec3 velocity = current.normalize().scale(0.72).add(desired.scale(0.62)).normalize().scale(1.75);
                fireball.setDeltaMovement(velocity);
                // Flags the entity so the new velocity is sent to clients.
                fireball.hurtMarked = true;

                // 12.25 is 3.5 squared, so this fires within 3.5 blocks of the target.
                if (fireball.distanceToSqr(target) < 12.25) {
                    // With no owner UUID the fireball itself is the source; an owner UUID whose
                    // entity is not loaded gives null.
                    Entity ownerEntity = data.ownerUuid() == null ? fireball : world.getEntity(data.ownerUuid());
                    // Explodes unless a loaded owner is within 10 blocks (100 is 10 squared); in
                    // that case the fireball keeps homing and tries again next tick.
                    if (ownerEntity == null || ownerEntity == fireball || fireball.distanceToSqr(ownerEntity) >= 100.0) {
                        world.explode(
                                ownerEntity,
                                fireball.getX(),
                                fireball.getY(),
                                fireball.getZ(),
                                7.0f,
                                AvatarGriefingRules.canDamageBlocks(world),
                                AvatarGriefingRules.explosionSourceType(world)
                        );
                        fireball.discard();
                        iterator.remove();
                        continue;
                    }
                }
            }

            // The record is immutable, so the entry is replaced with a copy whose lifetime is one
            // tick lower.
            entry.setValue(data.tickDown());
        }
    }

    private record HomingFireball(ResourceKey<Level> worldKey, UUID ownerUuid, UUID targetUuid, int ticksLeft) {
        private HomingFireball tickDown() {
            return new HomingFireball(worldKey, ownerUuid, targetUuid, ticksLeft - 1);
        }
    }
}
