/*
 * Runs server-side lava shurikens. `create` tears out a source block, spawns a visual entity and
 * adds a `Shuriken` to a shared static list, and an end-of-server-tick handler then advances every
 * entry in that list. Each shuriken moves through three phases set by its `released` and
 * `launched` flags: forming (it arcs to a point in front of the owner's eyes), held (it is steered
 * toward the owner's gaze), and launched (it flies at a ray-picked target or at an aim point).
 * Movement is split into quarter steps that cut blocks, turn the shuriken to obsidian in water and
 * hurt nearby living entities. Callers use `create`, then `release` once forming is done, then
 * `launch`.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.entity.LavaShurikenVisualEntity;
import dev.jayden.elementalssubbending.entity.SubbendingEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LavaShurikenManager {
    /**
     * Length of the forming arc in ticks; `release` is refused until a shuriken's age reaches it.
     */
    private static final int FORM_TICKS = 16;
    /**
     * Minimum gap, measured in shuriken age ticks, between two hits on the same entity.
     */
    private static final int CONTACT_DAMAGE_INTERVAL = 10;
    /**
     * Length of the gaze ray used to pick a launch target; it also sets the aim distance when no
     * target is found.
     */
    private static final double TARGET_RANGE = 64.0;
    /**
     * Every live shuriken; the tick handler and the public id lookups all read this one list.
     */
    private static final List<Shuriken> ACTIVE = new ArrayList<>();

    private LavaShurikenManager() {}

    /**
     * Each registration adds another handler, so calling this twice would advance every shuriken
     * twice per server tick.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(LavaShurikenManager::tick);
    }

    /**
     * Returns the id that `release`, `launch`, `isActive` and `cancel` expect. The source block is
     * destroyed without drops only when block damage is allowed and the owner may interact there;
     * otherwise the block stays and the shuriken is still formed.
     */
    public static UUID create(ServerPlayer owner, BlockPos source, double speed, double maxRange, float damage, boolean mastered) {
        ServerLevel world = owner.serverLevel();
        Vec3 sourceCenter = Vec3.atCenterOf(source);
        if (AbilitySupport.canDamageBlocks(world) && owner.mayInteract(world, source)) {
            world.destroyBlock(source, false, owner);
        }

        LavaShurikenVisualEntity visual = new LavaShurikenVisualEntity(SubbendingEntities.LAVA_SHURIKEN.get(), world);
        visual.setPos(sourceCenter);
        world.addFreshEntity(visual);

        // Position starts at the source block's centre, which is also where the forming arc
        // begins.
        Shuriken shuriken = new Shuriken(UUID.randomUUID(), owner.getUUID(), world, sourceCenter, speed, maxRange, damage, mastered, visual);
        ACTIVE.add(shuriken);
        return shuriken.id;
    }

    /**
     * Only the owner may release, only once, and only after `FORM_TICKS`. An unknown id, the wrong
     * owner or a second call returns false. Velocity is zeroed so the held phase starts from rest.
     */
    public static boolean release(UUID id, ServerPlayer owner) {
        for (Shuriken shuriken : ACTIVE) {
            if (shuriken.id.equals(id) && shuriken.ownerUuid.equals(owner.getUUID()) && shuriken.age >= FORM_TICKS && !shuriken.released) {
                shuriken.released = true;
                shuriken.velocity = Vec3.ZERO;
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a released shuriken but does not check `launched`, so a later call on the same id
     * re-aims it and resets its launch origin and its 200-tick clock.
     */
    public static boolean launch(UUID id, ServerPlayer owner) {
        for (Shuriken shuriken : ACTIVE) {
            if (shuriken.id.equals(id) && shuriken.ownerUuid.equals(owner.getUUID()) && shuriken.released) {
                LivingEntity target = findTarget(owner);
                shuriken.targetUuid = target == null ? null : target.getUUID();

                // A found target is aimed at 55% of its box height, so a 1.8-block-tall mob is
                // aimed at 0.99 above its feet; otherwise the aim is the point 64 blocks along the
                // owner's look.
                Vec3 aim = target == null
                        ? owner.getEyePosition().add(owner.getLookAngle().normalize().scale(TARGET_RANGE))
                        : target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
                Vec3 direction = aim.subtract(shuriken.pos);
                // If the aim point almost coincides with the shuriken, normalizing the difference
                // gives no usable direction, so the owner's look is used instead.
                if (direction.lengthSqr() < 0.001) {
                    direction = owner.getLookAngle();
                }
                shuriken.velocity = direction.normalize().scale(shuriken.speed);
                shuriken.launched = true;
                // Range is measured from where the launch happened, not from the source block.
                shuriken.launchOrigin = shuriken.pos;
                shuriken.launchedTicks = 0;
                return true;
            }
        }
        return false;
    }

    public static boolean isActive(UUID id) {
        return ACTIVE.stream().anyMatch(shuriken -> shuriken.id.equals(id));
    }

    /**
     * Discards the visual and removes the first match; an unknown id does nothing.
     */
    public static void cancel(UUID id) {
        Iterator<Shuriken> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Shuriken shuriken = iterator.next();
            if (shuriken.id.equals(id)) {
                shuriken.discard();
                iterator.remove();
                return;
            }
        }
    }

    /**
     * A shuriken is removed when its level belongs to a different server or when its phase tick
     * returns false; its visual is always discarded before removal.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Shuriken> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            Shuriken shuriken = iterator.next();
            if (shuriken.world.getServer() != server || !tick(shuriken)) {
                shuriken.discard();
                iterator.remove();
            }
        }
    }

    /**
     * Returns false to have the caller remove the shuriken. Age advances before the owner check,
     * so it counts every tick since creation.
     */
    private static boolean tick(Shuriken shuriken) {
        ServerPlayer owner = shuriken.world.getServer().getPlayerList().getPlayer(shuriken.ownerUuid);
        shuriken.age++;
        if (owner == null || !owner.isAlive() || owner.serverLevel() != shuriken.world) {
            return false;
        }

        if (!shuriken.released) {
            Vec3 target = owner.getEyePosition().add(owner.getLookAngle().normalize().scale(1.8));
            // Example: at age 8 of 16, progress 0.5 stays 0.5 after smoothing, so the shuriken
            // sits halfway to the target and sin(π/2)·1.15 = 1.15 blocks higher; the lift is zero
            // at both ends of the arc.
            if (shuriken.age <= FORM_TICKS) {
                float progress = (float) shuriken.age / FORM_TICKS;
                progress = smooth(progress);
                shuriken.pos = shuriken.source.lerp(target, progress).add(0.0, Math.sin(progress * Math.PI) * 1.15, 0.0);
            } else {
                // After forming, it closes 32% of the remaining gap each tick, so it trails the
                // owner's moving aim.
                shuriken.pos = shuriken.pos.lerp(target, 0.32);
            }
            shuriken.velocity = Vec3.ZERO;
            updateVisual(shuriken, owner.getLookAngle());
            return true;
        }

        // Held phase: the shuriken is steered toward a point 7 blocks along the owner's look and
        // can already cut blocks and hit entities.
        if (!shuriken.launched) {
            Vec3 controlledTarget = owner.getEyePosition().add(owner.getLookAngle().normalize().scale(7.0));
            Vec3 toTarget = controlledTarget.subtract(shuriken.pos);
            // Within 0.2 blocks of the point (0.04 squared), velocity is zeroed.
            if (toTarget.lengthSqr() <= 0.04) {
                shuriken.velocity = Vec3.ZERO;
            } else {
                // Desired speed is 35% of the distance, at least 0.12 and at most `speed`.
                // Example: with speed 1.0, a gap of 4 gives 1.4, which is capped to 1.0; a gap of
                // 0.3 gives 0.105, which is raised to 0.12. The new velocity then blends 55% old
                // and 45% desired.
                double controlledSpeed = Math.min(shuriken.speed, Math.max(0.12, toTarget.length() * 0.35));
                Vec3 desired = toTarget.normalize().scale(controlledSpeed);
                shuriken.velocity = shuriken.velocity.scale(0.55).add(desired.scale(0.45));
            }
            moveThroughWorld(shuriken, owner);
            updateVisual(shuriken, owner.getLookAngle());
            return true;
        }

        shuriken.launchedTicks++;
        // The flight ends once the shuriken is `maxRange` from its launch origin or 200 ticks
        // after launch, whichever comes first.
        if (shuriken.launchOrigin != null && (shuriken.pos.distanceToSqr(shuriken.launchOrigin) >= shuriken.maxRange * shuriken.maxRange || shuriken.launchedTicks >= 200)) {
            return false;
        }
        steerTowardTarget(shuriken);
        moveThroughWorld(shuriken, owner);
        // In flight the visual faces along the velocity instead of the owner's look.
        updateVisual(shuriken, shuriken.velocity);
        return true;
    }

    /**
     * A nearly still shuriken only checks hits where it is. A moving one advances in four
     * quarter-velocity substeps, so a fast shuriken cannot skip over a block or an entity within
     * one tick.
     */
    private static void moveThroughWorld(Shuriken shuriken, ServerPlayer owner) {
        if (shuriken.velocity.lengthSqr() < 0.0001) {
            hitEntities(shuriken, owner);
            return;
        }
        Vec3 step = shuriken.velocity.scale(0.25);
        for (int i = 0; i < 4; i++) {
            Vec3 nextPos = shuriken.pos.add(step);
            BlockPos blockPos = BlockPos.containing(nextPos);
            // Water in the next cell turns the shuriken to obsidian even if that cell then blocks
            // the move.
            if (shuriken.world.getFluidState(blockPos).is(FluidTags.WATER)) {
                turnToObsidian(shuriken);
            }

            CutResult result = cutBlock(shuriken, owner, blockPos);
            // A blocked cell ends the remaining substeps and leaves the position unchanged; cut
            // progress kept on that block lets later substeps finish it.
            if (result == CutResult.BLOCKED) {
                break;
            }

            shuriken.pos = nextPos;
            hitEntities(shuriken, owner);
        }
    }

    /**
     * Because `&&` binds tighter than `||`, this returns early when there is no target or when the
     * shuriken is obsidian but not mastered. Only the obsidian, unmastered case also sinks by
     * 0.025 per tick.
     */
    private static void steerTowardTarget(Shuriken shuriken) {
        if (shuriken.targetUuid == null || shuriken.obsidian && !shuriken.mastered) {
            if (shuriken.obsidian && !shuriken.mastered) {
                shuriken.velocity = shuriken.velocity.add(0.0, -0.025, 0.0);
            }
            return;
        }

        LivingEntity target = findLivingEntity(shuriken.world, shuriken.targetUuid);
        // A vanished or dead target is cleared, so the shuriken keeps flying straight without
        // further lookups.
        if (target == null || !target.isAlive()) {
            shuriken.targetUuid = null;
            return;
        }

        Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
        Vec3 desired = aim.subtract(shuriken.pos);
        if (desired.lengthSqr() > 0.001) {
            desired = desired.normalize().scale(shuriken.speed);
            // The new velocity is 86% old heading and 14% toward the target, renormalized to
            // `speed`, so the shuriken turns gradually at a constant speed.
            shuriken.velocity = shuriken.velocity.scale(0.86).add(desired.scale(0.14)).normalize().scale(shuriken.speed);
        }
    }

    /**
     * Air and fluids pass and clear any stored progress for that cell. A disallowed cell or an
     * unbreakable block (negative hardness) blocks. Otherwise each substep adds cutting power
     * until it reaches max(0.5, hardness × 3). Example: at hardness 1.5 the total needed is 4.5,
     * which takes five molten substeps at 1.0 each or two obsidian substeps at 2.5 each.
     */
    private static CutResult cutBlock(Shuriken shuriken, ServerPlayer owner, BlockPos pos) {
        BlockState state = shuriken.world.getBlockState(pos);
        if (state.isAir() || !state.getFluidState().isEmpty()) {
            shuriken.blockProgress.remove(pos);
            return CutResult.PASS;
        }
        if (!AbilitySupport.canDamageBlocks(shuriken.world) || !owner.mayInteract(shuriken.world, pos)) {
            return CutResult.BLOCKED;
        }

        float hardness = state.getDestroySpeed(shuriken.world, pos);
        if (hardness < 0.0F) {
            return CutResult.BLOCKED;
        }

        float required = Math.max(0.5F, hardness * 3.0F);
        float cuttingPower = shuriken.obsidian ? 2.5F : 1.0F;
        float progress = shuriken.blockProgress.getOrDefault(pos, 0.0F) + cuttingPower;
        if (progress < required) {
            // Stores an immutable copy so the map key cannot change later.
            shuriken.blockProgress.put(pos.immutable(), progress);
            return CutResult.BLOCKED;
        }

        shuriken.blockProgress.remove(pos);
        shuriken.world.destroyBlock(pos, false, owner);
        // Only a molten shuriken sets fire, and only next to the block it broke.
        if (!shuriken.obsidian) {
            igniteNear(shuriken.world, pos);
        }
        return CutResult.BROKEN;
    }

    private static void hitEntities(Shuriken shuriken, ServerPlayer owner) {
        // Hits any living entity other than the owner whose box touches a cube reaching 0.82
        // blocks each way from the shuriken's position.
        AABB hitBox = new AABB(shuriken.pos, shuriken.pos).inflate(0.82);
        for (LivingEntity target : shuriken.world.getEntitiesOfClass(LivingEntity.class, hitBox, entity -> entity.isAlive() && entity != owner)) {
            // The `Integer.MIN_VALUE / 2` default makes the first hit always pass the interval
            // check without the subtraction overflowing.
            int lastHit = shuriken.lastHitTicks.getOrDefault(target.getUUID(), Integer.MIN_VALUE / 2);
            if (shuriken.age - lastHit < CONTACT_DAMAGE_INTERVAL) continue;
            shuriken.lastHitTicks.put(target.getUUID(), shuriken.age);

            // Obsidian multiplies damage by 1.8, so a base of 5 deals 9.
            float damage = shuriken.obsidian ? shuriken.damage * 1.8F : shuriken.damage;
            target.hurt(owner.damageSources().playerAttack(owner), damage);
            // Knockback is 0.65 horizontally along the flight direction plus a fixed 0.22 upward;
            // a still shuriken gives only the upward push.
            Vec3 knockback = shuriken.velocity.lengthSqr() > 0.001 ? shuriken.velocity.normalize().scale(0.65) : Vec3.ZERO;
            target.push(knockback.x, 0.22, knockback.z);
            // Marks the entity so its changed motion is sent to clients.
            target.hurtMarked = true;
            if (!shuriken.obsidian) target.igniteForSeconds(6.0F);
        }
    }

    /**
     * Returns the living entity, other than the owner, whose box enlarged by 0.75 is crossed
     * nearest along the 64-block gaze ray. The search box around the ray is padded by 1.5, and the
     * result is null when nothing is crossed.
     */
    private static LivingEntity findTarget(ServerPlayer owner) {
        Vec3 start = owner.getEyePosition();
        Vec3 end = start.add(owner.getLookAngle().normalize().scale(TARGET_RANGE));
        AABB path = new AABB(start, end).inflate(1.5);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity target : owner.serverLevel().getEntitiesOfClass(LivingEntity.class, path, entity -> entity.isAlive() && entity != owner)) {
            Optional<Vec3> hit = target.getBoundingBox().inflate(0.75).clip(start, end);
            if (hit.isEmpty()) continue;
            double distance = start.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static LivingEntity findLivingEntity(ServerLevel world, UUID uuid) {
        Entity entity = world.getEntity(uuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * Does nothing if the shuriken is already obsidian. An unmastered shuriken loses its target
     * and 18% of its speed; a mastered one keeps homing.
     */
    private static void turnToObsidian(Shuriken shuriken) {
        if (shuriken.obsidian) return;
        shuriken.obsidian = true;
        shuriken.visual.setObsidian(true);
        if (!shuriken.mastered) {
            shuriken.targetUuid = null;
            shuriken.velocity = shuriken.velocity.scale(0.82);
        }
    }

    /**
     * Places fire at the first neighbour, in `Direction.values()` order, that is air and can hold
     * fire, then stops, so at most one fire block is made. Flag 3 both updates neighbours and
     * notifies clients.
     */
    private static void igniteNear(ServerLevel world, BlockPos impact) {
        for (Direction direction : Direction.values()) {
            BlockPos firePos = impact.relative(direction);
            BlockState fire = Blocks.FIRE.defaultBlockState();
            if (world.getBlockState(firePos).isAir() && fire.canSurvive(world, firePos)) {
                world.setBlock(firePos, fire, 3);
                return;
            }
        }
    }

    /**
     * Yaw follows atan2(-x, z), so facing +z gives 0° and facing +x gives −90°; pitch is the
     * negated arcsine of y. Both move 28% of the way to the target each tick, and yaw uses
     * `rotLerp` so it turns across ±180° the short way. A zero facing falls back to +z.
     */
    private static void updateVisual(Shuriken shuriken, Vec3 facing) {
        Vec3 direction = facing.lengthSqr() > 0.001 ? facing.normalize() : new Vec3(0.0, 0.0, 1.0);
        float targetYaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        float targetPitch = (float) Math.toDegrees(-Math.asin(Mth.clamp(direction.y, -1.0, 1.0)));
        shuriken.renderYaw = Mth.rotLerp(0.28F, shuriken.renderYaw, targetYaw);
        shuriken.renderPitch = Mth.lerp(0.28F, shuriken.renderPitch, targetPitch);
        shuriken.visual.setPos(shuriken.pos);
        shuriken.visual.setYRot(shuriken.renderYaw);
        shuriken.visual.setXRot(shuriken.renderPitch);
        shuriken.visual.setDeltaMovement(shuriken.velocity);
    }

    /**
     * Smoothstep 3t² − 2t³ on the value clamped to [0, 1]; for example 0.25 maps to 0.15625 and
     * 0.5 stays 0.5.
     */
    private static float smooth(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Only `BLOCKED` stops a substep; `PASS` and `BROKEN` both let the shuriken move into the
     * cell.
     */
    private enum CutResult {
        PASS,
        BROKEN,
        BLOCKED
    }

    /**
     * Mutable state of one shuriken, owned and changed only by the manager's static methods.
     */
    private static final class Shuriken {
        private final UUID id;
        private final UUID ownerUuid;
        private final ServerLevel world;
        private final Vec3 source;
        private final double speed;
        private final double maxRange;
        private final float damage;
        private final boolean mastered;
        private final LavaShurikenVisualEntity visual;
        /**
         * Maps an entity's UUID to the shuriken age at which that entity was last hit.
         */
        private final Map<UUID, Integer> lastHitTicks = new HashMap<>();
        /**
         * Cut progress built up on partly cut blocks, carried across substeps and ticks.
         */
        private final Map<BlockPos, Float> blockProgress = new HashMap<>();
        private Vec3 pos;
        private Vec3 velocity = Vec3.ZERO;
        /**
         * Null until launch; range checks skip while it is null.
         */
        private Vec3 launchOrigin;
        private UUID targetUuid;
        private int age;
        private int launchedTicks;
        private float renderYaw;
        private float renderPitch;
        private boolean obsidian;
        private boolean released;
        private boolean launched;

        private Shuriken(UUID id, UUID ownerUuid, ServerLevel world, Vec3 source, double speed, double maxRange, float damage, boolean mastered, LavaShurikenVisualEntity visual) {
            this.id = id;
            this.ownerUuid = ownerUuid;
            this.world = world;
            this.source = source;
            this.pos = source;
            this.speed = speed;
            this.maxRange = maxRange;
            this.damage = damage;
            this.mastered = mastered;
            this.visual = visual;
        }

        /**
         * Removes only the visual; callers take the entry out of the active list themselves.
         */
        private void discard() {
            visual.discard();
        }
    }
}
