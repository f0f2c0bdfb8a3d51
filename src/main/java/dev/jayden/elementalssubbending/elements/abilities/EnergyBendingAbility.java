/*
 * Runs a timed energybending ritual between two players on the server. onCall checks that the
 * ability is unlocked, that a target is found and is standing still, and that enough chi is
 * available, then records a Ritual in the static ACTIVE map. register must be called once so that
 * tick runs at the end of every server tick. Each tick, tick freezes both players and advances
 * each ritual, dropping it when the connection breaks. After RITUAL_TICKS successful ticks it
 * calls EnergyBendingManager.toggleSeal. The map is keyed by the user's UUID, so each user can run
 * only one ritual at a time.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.EnergyBendingManager;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EnergyBendingAbility implements Ability {
    /**
     * 60 ticks, which is 3 seconds at the normal server rate.
     */
    private static final int RITUAL_TICKS = 60;
    private static final Map<UUID, Ritual> ACTIVE = new HashMap<>();
    /**
     * Keeps repeated register calls from adding tick as a listener more than once, which would
     * advance every ritual several times per tick.
     */
    private static boolean registered = false;

    public static void register() {
        if (registered)
            return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(EnergyBendingAbility::tick);
    }

    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.requireUnlocked(bender, "Energy", "energyBending")) {
            AbilitySupport.finish(bender);
            return;
        }
        // Rituals need ServerPlayer for messages, sounds and UUID lookups, so on the client side
        // the call just finishes.
        if (!(bender.player instanceof ServerPlayer user)) {
            AbilitySupport.finish(bender);
            return;
        }
        if (ACTIVE.containsKey(user.getUUID())) {
            user.displayClientMessage(
                    Component.literal("You are already bending another person's energy."),
                    true);
            AbilitySupport.finish(bender);
            return;
        }
        ServerPlayer target = findTarget(user);
        if (target == null) {
            user.displayClientMessage(
                    Component.literal("Look at a nearby player to energybend them."), true);
            AbilitySupport.finish(bender);
            return;
        }
        if (!isStill(target)) {
            user.displayClientMessage(
                    Component.literal("The target must stand completely still."), true);
            AbilitySupport.finish(bender);
            return;
        }
        // Chi is taken only after every check has passed, so a missing or moving target costs
        // nothing.
        if (!bender.reduceChi(35f)) {
            AbilitySupport.finish(bender);
            return;
        }
        // The target's position is saved here because tick measures any movement from this point.
        ACTIVE.put(user.getUUID(), new Ritual(user.getUUID(), target.getUUID(), target.position(), 0));
        user.displayClientMessage(
                Component.literal("Hold your position and keep contact with their energy."),
                true);
        target.displayClientMessage(
                Component.literal("An energybender has locked onto your life energy. Remain still."), true);
        user.serverLevel().playSound(null, target.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS,
                1.4f, 1.35f);
        AbilitySupport.finish(bender);
    }

    private static void tick(MinecraftServer server) {
        // An explicit iterator is used so that finished or broken rituals can be removed while the
        // map is being walked.
        Iterator<Map.Entry<UUID, Ritual>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Ritual> entry = iterator.next();
            Ritual ritual = entry.getValue();
            ServerPlayer user = server.getPlayerList().getPlayer(ritual.user());
            ServerPlayer target = server.getPlayerList().getPlayer(ritual.target());
            // 49.0 is 7 blocks squared and 0.09 is 0.3 blocks squared, so the ritual breaks if the
            // players move more than 7 blocks apart or the target drifts 0.3 blocks from where it
            // started. It also breaks if either player logs out, dies, changes dimension, or if
            // the user loses the unlock.
            if (user == null || target == null || !user.isAlive() || !target.isAlive()
                    || user.serverLevel() != target.serverLevel() || user.distanceToSqr(target) > 49.0
                    || !AbilitySupport.isUnlocked(Bender.getBender(user), "Energy", "energyBending")
                    || target.position().distanceToSqr(ritual.targetStart()) > 0.09) {
                if (user != null) {
                    user.displayClientMessage(
                            Component.literal("The energybending connection was broken."),
                            true);
                }
                iterator.remove();
                continue;
            }
            // Velocity is cleared and Slowness at amplifier 10 is reapplied every tick for 8
            // ticks, with no particles or icon, so both players stay pinned while the ritual
            // lasts.
            target.setDeltaMovement(Vec3.ZERO);
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 10, false, false, false));
            user.setDeltaMovement(Vec3.ZERO);
            user.hurtMarked = true;
            user.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 8, 10, false, false, false));
            // The pitch of the hum rises as the ritual goes on: at tick 10 it is 0.9, and at tick
            // 50 it is 1.3.
            int ticks = ritual.ticks() + 1;
            if (ticks % 10 == 0) {
                target.serverLevel().playSound(null, target.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                        SoundSource.PLAYERS, 0.7f, 0.8f + ticks / 100f);
            }
            // On tick 60 the seal is toggled and the entry is removed, so calling the ability
            // again on the same target reverses the seal.
            if (ticks >= RITUAL_TICKS) {
                EnergyBendingManager.toggleSeal(user, target);
                target.serverLevel().playSound(null, target.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                        SoundSource.PLAYERS, 1.6f, 0.75f);
                iterator.remove();
            } else {
                // Ritual is an immutable record, so the count advances by storing a new instance
                // in the entry.
                entry.setValue(new Ritual(ritual.user(), ritual.target(), ritual.targetStart(), ticks));
            }
        }
    }

    /**
     * Picks the player whose bounding-box centre lies closest to the look ray, within 7 blocks
     * forward of the eye. The box is only a cheap first filter. along is the distance of that
     * centre along the ray, and miss is the squared distance from the ray to the centre. A
     * candidate is accepted only if miss is at most 2.25, which means 1.5 blocks off the ray: a
     * player 5 blocks ahead whose centre is 1 block off the ray has a miss of 1.0 and is accepted.
     */
    private static ServerPlayer findTarget(ServerPlayer user) {
        Vec3 eye = user.getEyePosition();
        Vec3 look = user.getLookAngle().normalize();
        AABB box = new AABB(eye, eye.add(look.scale(7.0))).inflate(1.4);
        ServerPlayer best = null;
        double bestDistance = Double.MAX_VALUE;
        for (ServerPlayer candidate : user.serverLevel()
                .getPlayers(p -> p != user && p.isAlive() && box.intersects(p.getBoundingBox()))) {
            Vec3 point = candidate.getBoundingBox().getCenter();
            Vec3 toTarget = point.subtract(eye);
            double along = toTarget.dot(look);
            if (along <= 0 || along > 7.0) {
                continue;
            }
            double miss = toTarget.subtract(look.scale(along)).lengthSqr();
            if (miss < bestDistance) {
                bestDistance = miss;
                best = candidate;
            }
        }
        return bestDistance <= 2.25 ? best : null;
    }

    /**
     * Horizontal speed must be below about 0.032 blocks per tick. The looser vertical limit of
     * 0.08 lets a player standing on the ground count as still, since gravity gives them a small
     * downward velocity every tick.
     */
    private static boolean isStill(ServerPlayer target) {
        Vec3 movement = target.getDeltaMovement();
        return movement.horizontalDistanceSqr() < 0.001 && Math.abs(movement.y) < 0.08;
    }

    public void onRemove(Bender bender) {
    }

    private record Ritual(UUID user, UUID target, Vec3 targetStart, int ticks) {
    }
}
