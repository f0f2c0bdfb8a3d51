/*
 * Client-side handling of blocks mounted on a lion turtle's shell. A sync receiver rebuilds a
 * turtle's stored blocks from NBT. Each tick turns the use and attack keys into PLACE and BREAK
 * packets aimed at the nearest shell target along the player's view. Placement fires once per
 * press of the use key; breaking builds up progress each tick and sends BREAK once progress
 * reaches 1. The mining state is static and shared across all turtles. The two shouldSuppress
 * methods report whether a shell target exists, so vanilla use or attack handling can be skipped.
 */
package dev.jayden.elementalssubbending.client.entity;

import dev.jayden.elementalssubbending.avatar.NetworkPayloads;
import dev.jayden.elementalssubbending.entity.LionTurtleEntity;
import dev.jayden.elementalssubbending.entity.LionTurtleHabitatManager;
import dev.jayden.elementalssubbending.entity.LionTurtleShellNetworking;
import dev.jayden.elementalssubbending.entity.StoredShellBlock;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LionTurtleShellClient {
    /**
     * Use-key state from the previous tick, used to detect the moment the key goes down.
     */
    private static boolean useDown;
    /**
     * -1 together with a null miningPosition means no block is being mined.
     */
    private static int miningEntityId = -1;
    private static BlockPos miningPosition;
    private static float miningProgress;
    /**
     * Set once BREAK has been sent, so the packet isn't repeated every tick; cleared when the
     * target changes or mining resets.
     */
    private static boolean waitingForBreak;

    private LionTurtleShellClient() {
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(NetworkPayloads.LionTurtleShellSync.ID, (payload, context) -> {
            // Moves the work onto the client thread. It is dropped if there is no level, for
            // example after leaving a world.
            context.client().execute(() -> {
                if (context.client().level == null) {
                    return;
                }
                Entity entity = context.client().level.getEntity(payload.entityId());
                // Ignores ids that are not a loaded lion turtle, and payloads without shell data.
                if (entity instanceof LionTurtleEntity turtle && payload.shell() != null) {
                    turtle.readShellBlocksFromNbt(payload.shell());
                }
            });
        });
    }

    public static void tick(Minecraft client) {
        // An open screen counts as not playing, so opening a GUI releases both keys and resets
        // mining.
        boolean playing = client.player != null && client.level != null && client.screen == null;
        boolean use = playing && client.options.keyUse.isDown();
        // Only searches for a target on the tick the key goes from up to down; holding use doesn't
        // repeat placements.
        Target placement = use && !useDown ? findTarget(client, LionTurtleShellNetworking.PLACE) : null;
        if (placement != null) {
            sendAction(placement, LionTurtleShellNetworking.PLACE);
        }
        // Updated whether or not a target was found, so a press that started over empty space
        // doesn't place when the view later crosses the shell.
        useDown = use;
        tickMining(client, playing && client.options.keyAttack.isDown());
    }

    public static boolean shouldSuppressVanillaUse(Minecraft client) {
        return client.player != null && client.level != null && findTarget(client, LionTurtleShellNetworking.PLACE) != null;
    }

    public static boolean shouldSuppressVanillaAttack(Minecraft client) {
        return client.player != null && client.level != null && findTarget(client, LionTurtleShellNetworking.BREAK) != null;
    }

    private static void tickMining(Minecraft client, boolean attacking) {
        if (!attacking) {
            resetMining();
            return;
        }
        Target target = findTarget(client, LionTurtleShellNetworking.BREAK);
        if (target == null) {
            resetMining();
            return;
        }
        // Looking at a different turtle or a different block restarts progress from zero.
        if (target.turtle().getId() != miningEntityId || !target.relative().equals(miningPosition)) {
            miningEntityId = target.turtle().getId();
            miningPosition = target.relative();
            miningProgress = 0.0F;
            waitingForBreak = false;
        }
        // After BREAK is sent, mining stays idle until the block disappears (which resets), the
        // target changes, or attack is released.
        if (waitingForBreak) {
            return;
        }
        StoredShellBlock mounted = target.turtle().getShellBlockStorage().get(target.relative());
        if (mounted == null || mounted.state().isAir()) {
            resetMining();
            return;
        }
        float delta = breakingDelta(client, target.turtle(), mounted);
        // Unbreakable blocks return 0, so progress is held without advancing.
        if (delta <= 0.0F) {
            return;
        }
        miningProgress += delta;
        if (miningProgress >= 1.0F) {
            sendAction(target, LionTurtleShellNetworking.BREAK);
            waitingForBreak = true;
        }
    }

    // BREAK targets an existing mounted block; any other action targets a placement position
    private static Target findTarget(Minecraft client, int action) {
        // The ray reaches 12 blocks along the view. Turtles are looked up within 42 blocks of the
        // player's box, and stationary ones are excluded.
        Vec3 start = client.player.getEyePosition(1.0F);
        Vec3 end = start.add(client.player.getViewVector(1.0F).scale(12.0D));
        AABB search = client.player.getBoundingBox().inflate(42.0D);
        LionTurtleEntity bestTurtle = null;
        BlockPos bestPos = null;
        double bestDistance = Double.MAX_VALUE;
        for (LionTurtleEntity turtle : client.level.getEntitiesOfClass(LionTurtleEntity.class, search, entity -> !entity.isStationary())) {
            BlockPos relative = action == LionTurtleShellNetworking.BREAK
                    ? LionTurtleHabitatManager.raycastMountedBlock(turtle, start, end)
                    : LionTurtleHabitatManager.placementPosition(turtle, start, end);
            if (relative == null) {
                continue;
            }
            // Chooses the turtle whose target block centre is nearest to the eye, by squared
            // distance. The centre comes from the shell pose recorded by the renderer.
            double distance = start.distanceToSqr(LionTurtleHabitatManager.attachedBlockWorldCenter(
                    turtle.getShellInteractionPosition(),
                    turtle.getShellInteractionYaw(),
                    relative
            ));
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTurtle = turtle;
                bestPos = relative;
            }
        }
        if (bestTurtle == null || bestPos == null) {
            return null;
        }
        return new Target(bestTurtle, bestPos);
    }

    /**
     * Creative mode breaks at once. Hardness below 0 is unbreakable and gives 0, and hardness 0
     * gives 1. Otherwise the result is tool speed divided by hardness, then by 30 with the correct
     * tool or 100 without. For example, speed 6 on hardness 1.5 with the correct tool gives 0.133
     * per tick, so BREAK is sent on the 8th tick. Hardness is read at the turtle's block position,
     * since the shell block is stored on the entity rather than placed in the world.
     */
    private static float breakingDelta(Minecraft client, LionTurtleEntity turtle, StoredShellBlock mounted) {
        if (client.player.getAbilities().instabuild) {
            return 1.0F;
        }
        float hardness = mounted.state().getDestroySpeed(client.level, turtle.blockPosition());
        if (hardness < 0.0F) {
            return 0.0F;
        }
        if (hardness == 0.0F) {
            return 1.0F;
        }
        float divisor = client.player.hasCorrectToolForDrops(mounted.state()) ? 30.0F : 100.0F;
        return client.player.getDestroySpeed(mounted.state()) / hardness / divisor;
    }

    /**
     * Identifies the target by turtle entity id and the shell-relative position, together with the
     * action code.
     */
    private static void sendAction(Target target, int action) {
        ClientPlayNetworking.send(new NetworkPayloads.LionTurtleShellAction(
                target.turtle().getId(),
                action,
                target.relative()
        ));
    }

    private static void resetMining() {
        miningEntityId = -1;
        miningPosition = null;
        miningProgress = 0.0F;
        waitingForBreak = false;
    }

    /**
     * Pairs a turtle with a position relative to its shell.
     */
    private record Target(LionTurtleEntity turtle, BlockPos relative) {
    }
}
