/*
 * Sends Avatar State animation packets to clients: a start packet with position, yaw, duration,
 * water and earth-ball data, a stop packet with only the Avatar's UUID, and ability packets with
 * up to five targets. Every send goes to each online player whose level is the same object as the
 * Avatar's, so players in other dimensions get nothing. The shorter overloads fill in defaults and
 * call the full versions.
 */
package dev.jayden.elementalssubbending.avatar;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AvatarStateAnimationSync {
    /**
     * Aliases for the payload types declared in NetworkPayloads, so callers can name the three
     * packet types from here.
     */
    public static final CustomPacketPayload.Type<NetworkPayloads.AvatarStateStart> START = NetworkPayloads.AvatarStateStart.ID;
    public static final CustomPacketPayload.Type<NetworkPayloads.AvatarStateStop> STOP = NetworkPayloads.AvatarStateStop.ID;
    public static final CustomPacketPayload.Type<NetworkPayloads.AvatarStateAbility> ABILITY = NetworkPayloads.AvatarStateAbility.ID;

    private AvatarStateAnimationSync() {
    }

    /**
     * Defaults to not controlled, animation age 0 and a full ring of
     * AvatarStateManager.EARTH_RING_BALLS earth balls.
     */
    public static void start(ServerPlayer avatar, int totalTicks, boolean hasNearbyWater) {
        start(avatar, totalTicks, hasNearbyWater, false);
    }

    public static void start(ServerPlayer avatar, int totalTicks, boolean hasNearbyWater, boolean controlled) {
        start(avatar, totalTicks, hasNearbyWater, 0, AvatarStateManager.EARTH_RING_BALLS, controlled);
    }

    /**
     * Same as the full start but with controlled set to false.
     */
    public static void start(ServerPlayer avatar, int totalTicks, boolean hasNearbyWater, int animationAge, int earthBallsRemaining) {
        start(avatar, totalTicks, hasNearbyWater, animationAge, earthBallsRemaining, false);
    }

    public static void start(ServerPlayer avatar, int totalTicks, boolean hasNearbyWater, int animationAge, int earthBallsRemaining, boolean controlled) {
        for (ServerPlayer viewer : avatar.getServer().getPlayerList().getPlayers()) {
            // Compares level objects by reference, so only viewers in the Avatar's own dimension
            // are sent the packet.
            if (viewer.level() == avatar.level()) {
                ServerPlayNetworking.send(viewer, startPayload(avatar, totalTicks, hasNearbyWater, animationAge, earthBallsRemaining, controlled));
            }
        }
    }

    /**
     * The stop packet carries only the Avatar's UUID, so clients must already know that Avatar
     * from an earlier start packet.
     */
    public static void stop(ServerPlayer avatar) {
        for (ServerPlayer viewer : avatar.getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == avatar.level()) {
                ServerPlayNetworking.send(viewer, new NetworkPayloads.AvatarStateStop(avatar.getUUID()));
            }
        }
    }

    /**
     * Uses -1 for earth balls remaining, 0 spent and no targets, which sends an empty target list.
     */
    public static void ability(ServerPlayer avatar, int abilityId, int durationTicks) {
        ability(avatar, abilityId, durationTicks, -1, 0, List.of(), List.of());
    }

    public static void ability(ServerPlayer avatar, int abilityId, int durationTicks, int earthBallsRemaining, int earthBallsSpent) {
        ability(avatar, abilityId, durationTicks, earthBallsRemaining, earthBallsSpent, List.of(), List.of());
    }

    public static void ability(ServerPlayer avatar, int abilityId, int durationTicks, int earthBallsRemaining, int earthBallsSpent, List<? extends Entity> targets, List<Vec3> fallbackTargets) {
        for (ServerPlayer viewer : avatar.getServer().getPlayerList().getPlayers()) {
            if (viewer.level() == avatar.level()) {
                // Takes the longer of the two lists and caps it at 5; with 2 entities and 7
                // fallback points, 5 targets are sent.
                int targetCount = Math.min(5, Math.max(targets.size(), fallbackTargets.size()));
                List<NetworkPayloads.Target> targetPayloads = new ArrayList<>(targetCount);
                for (int i = 0; i < targetCount; i++) {
                    // A slot with no entity sends id -1, and a slot with no fallback point uses
                    // the Avatar's current eye position; with 2 entities and no fallbacks, both
                    // targets carry entity ids plus the Avatar's eye position.
                    Entity target = i < targets.size() ? targets.get(i) : null;
                    Vec3 fallback = i < fallbackTargets.size() ? fallbackTargets.get(i) : avatar.getEyePosition();
                    targetPayloads.add(new NetworkPayloads.Target(
                            target == null ? -1 : target.getId(),
                            fallback.x,
                            fallback.y,
                            fallback.z
                    ));
                }
                ServerPlayNetworking.send(viewer, new NetworkPayloads.AvatarStateAbility(
                        avatar.getUUID(),
                        avatar.getX(),
                        avatar.getY(),
                        avatar.getZ(),
                        avatar.getYRot(),
                        abilityId,
                        durationTicks,
                        earthBallsRemaining,
                        earthBallsSpent,
                        targetPayloads
                ));
            }
        }
    }

    /**
     * Reads the Avatar's position and yaw at the moment of sending, so each viewer gets the same
     * snapshot.
     */
    private static NetworkPayloads.AvatarStateStart startPayload(ServerPlayer avatar, int totalTicks, boolean hasNearbyWater, int animationAge, int earthBallsRemaining, boolean controlled) {
        return new NetworkPayloads.AvatarStateStart(
                avatar.getUUID(),
                avatar.getX(),
                avatar.getY(),
                avatar.getZ(),
                avatar.getYRot(),
                totalTicks,
                hasNearbyWater,
                animationAge,
                earthBallsRemaining,
                controlled
        );
    }
}
