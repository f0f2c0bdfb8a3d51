/*
 * Tracks which players are in the Avatar State and refuses activation while a per-player cooldown
 * runs. State lives in two static maps keyed by player UUID, one of live states and one of
 * cooldown end ticks. The flow is canActivate, then activate, which saves the previous element
 * index, binds the Avatar loadout and starts the visual. deactivate restores the element index and
 * default bindings, stops the visual and can start the cooldown. The server tick ends states whose
 * player has left, died or changed level. A player join replays the visual of every live state,
 * and shrapnel spends balls from the earth ring.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.jayden.elementalssubbending.elements.AvatarElement;
import dev.jayden.elementalssubbending.elements.abilities.AvatarWaterHomingProjectilesAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Server side of the Avatar State: who is in it, its earth ring, and its cooldown. */
public final class AvatarStateManager {
    /**
     * Number of balls each new state's earth ring starts with; spendEarthRingForShrapnel only
     * lowers it.
     */
    static final int EARTH_RING_BALLS = 34;
    /**
     * Half-width of the cube searched for water: 9 gives a 19 by 19 by 19 cube, 6,859 positions.
     */
    private static final int WATER_RADIUS = 9;
    // The visual lasts until the stop packet ends it.
    private static final int VISUAL_TICKS = Integer.MAX_VALUE - 40;

    /**
     * A plain HashMap that the tick handler and the join task (run through server.execute) both
     * reach on the server thread; loops copy its values first because deactivate removes entries
     * while they run.
     */
    private static final Map<UUID, ActiveState> ACTIVE = new HashMap<>();
    /**
     * Game time, in ticks, at which each player's cooldown ends; it is compared with the game time
     * of the player's current level.
     */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new HashMap<>();
    /**
     * Keeps a second register call from adding duplicate tick and join listeners.
     */
    private static boolean registered;

    private AvatarStateManager() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(AvatarStateManager::tick);
        // The join handler defers its work to the server thread, then resends start for every live
        // state so the joining client also sees Avatar States already under way.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> server.execute(() -> {
            for (ActiveState state : List.copyOf(ACTIVE.values())) {
                // Elapsed ticks since activation, taken from the game time of the level the player
                // is in now.
                long age = state.player.serverLevel().getGameTime() - state.startTick;
                // The age is clamped to Integer.MAX_VALUE before the cast, so a very long state
                // can't wrap to a negative int.
                AvatarStateAnimationSync.start(state.player, VISUAL_TICKS, state.hasNearbyWater,
                        (int) Math.min(Integer.MAX_VALUE, age), state.earthBalls, state.controlled);
            }
        }));
    }

    public static boolean isActive(ServerPlayer player) {
        // Null-safe, and true only while the player has an entry in ACTIVE.
        return player != null && ACTIVE.containsKey(player.getUUID());
    }

    public static boolean canActivate(ServerPlayer player, boolean forced, boolean controlled) {
        Bender bender = Bender.getBender(player);
        Element avatar = AvatarElement.get();
        String refusal = null;
        // The checks run in order: unlock (Avatar element present and avatarState upgrade usable),
        // then seal, then cooldown; only the first failing reason is shown.
        if (avatar == null || !bender.hasElement(avatar) || !bender.plrData.canUseUpgrade("avatarState")) {
            refusal = "You have not unlocked the Avatar State.";
        } else if (EnergyBendingManager.isSealed(player)) {
            refusal = "Your bending is sealed.";
        } else {
            // With no cooldown entry the end tick defaults to 0, so remaining is negative and
            // activation goes ahead.
            long remaining = COOLDOWN_UNTIL.getOrDefault(player.getUUID(), 0L) - player.serverLevel().getGameTime();
            if (remaining > 0) {
                // Ticks are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2,
                // and 20 ticks gives 1.
                refusal = "The Avatar State is recovering for " + (remaining + 19) / 20 + " more seconds.";
            }
        }
        if (refusal != null) {
            // The true flag shows the refusal on the action bar, not in chat.
            player.displayClientMessage(Component.literal(refusal), true);
            return false;
        }
        return true;
    }

    public static boolean activate(ServerPlayer player, boolean forced, boolean controlled) {
        if (!canActivate(player, forced, controlled)) {
            return false;
        }
        Bender bender = Bender.getBender(player);
        // Water is checked once, here, and the stored result is what later join replays send.
        boolean water = hasNearbyWater(player.serverLevel(), player.blockPosition());
        // The active element index is recorded before bindAvatarStateLoadout changes the bender,
        // so deactivate can restore it.
        ACTIVE.put(player.getUUID(), new ActiveState(player, player.serverLevel().getGameTime(),
                bender.plrData.activeElementIndex, water, controlled));
        // Bind the loadout, then sync it to the client, then start the visual.
        AvatarElement.bindAvatarStateLoadout(bender);
        bender.syncElements();
        AvatarStateAnimationSync.start(player, VISUAL_TICKS, water, controlled);
        return true;
    }

    public static void deactivate(ServerPlayer player, boolean startCooldown) {
        // Removing first makes a second call for the same player a no-op.
        ActiveState state = ACTIVE.remove(player.getUUID());
        if (state == null) {
            return;
        }
        AvatarStateAnimationSync.stop(player);
        Bender bender = Bender.getBender(player);
        // The old index is restored only while it is still inside the element list, since that
        // list may have shrunk during the state.
        if (state.previousElementIndex < bender.plrData.elements.size()) {
            bender.plrData.activeElementIndex = state.previousElementIndex;
        }
        // Old bindings are cleared before the defaults are bound, and the sync sends the result to
        // the client.
        bender.clearBindings();
        bender.bindDefaultAbilities();
        bender.syncElements();
        // The tick handler passes false, so leaving, dying or changing level ends the state
        // without a cooldown.
        if (startCooldown) {
            COOLDOWN_UNTIL.put(player.getUUID(), player.serverLevel().getGameTime()
                    + AvatarGameplayConfig.get().avatarStateCooldownTicks());
        }
    }

    public static int earthRingBalls(ServerPlayer player) {
        ActiveState state = ACTIVE.get(player.getUUID());
        // 0 when the player is not in the Avatar State.
        return state == null ? 0 : state.earthBalls;
    }

    public static int spendEarthRingForShrapnel(ServerPlayer player, int balls) {
        ActiveState state = ACTIVE.get(player.getUUID());
        if (state == null) {
            return 0;
        }
        // The request is clamped to what is left: asking for 50 with 34 left spends 34 and leaves
        // 0, and a negative request spends 0.
        int spent = Math.max(0, Math.min(balls, state.earthBalls));
        state.earthBalls -= spent;
        return spent;
    }

    /** The natural earth and stone that Earth Launch may tear up. */
    public static boolean isEarthBendableBlock(BlockState state) {
        // Dirt, overworld base stone and sand match by block tag, so any block in those tags
        // counts; gravel matches only the single block.
        return state.is(BlockTags.DIRT) || state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.SAND) || state.is(Blocks.GRAVEL);
    }

    private static void tick(MinecraftServer server) {
        for (ActiveState state : List.copyOf(ACTIVE.values())) {
            ServerPlayer online = server.getPlayerList().getPlayer(state.player.getUUID());
            // The identity check ends the state when the player is offline (null) or has been
            // replaced by a different ServerPlayer object; the level check ends it after a change
            // of dimension.
            if (online != state.player || !online.isAlive() || online.serverLevel() != state.level) {
                deactivate(state.player, false);
            } else {
                // Runs every tick for each player still validly in the state.
                AvatarWaterHomingProjectilesAbility.tickPassiveGuard(online);
            }
        }
    }

    private static boolean hasNearbyWater(ServerLevel world, BlockPos center) {
        // Returns at the first water fluid found, so a miss costs the full 6,859 fluid lookups.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-WATER_RADIUS, -WATER_RADIUS, -WATER_RADIUS),
                center.offset(WATER_RADIUS, WATER_RADIUS, WATER_RADIUS))) {
            // The water fluid tag matches flowing water and waterlogged blocks as well as still
            // water.
            if (world.getFluidState(pos).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One live Avatar State; earthBalls is its only mutable field.
     */
    private static final class ActiveState {
        private final ServerPlayer player;
        private final ServerLevel level;
        private final long startTick;
        private final int previousElementIndex;
        private final boolean hasNearbyWater;
        private final boolean controlled;
        private int earthBalls = EARTH_RING_BALLS;

        private ActiveState(ServerPlayer player, long startTick, int previousElementIndex, boolean hasNearbyWater, boolean controlled) {
            this.player = player;
            // The level is captured at creation; tick compares it with the player's current level
            // to detect a change of dimension.
            this.level = player.serverLevel();
            this.startTick = startTick;
            this.previousElementIndex = previousElementIndex;
            this.hasNearbyWater = hasNearbyWater;
            this.controlled = controlled;
        }
    }
}
