// Stand-in for Minecraft: MinecraftServer, the overworld, players, tick loop, task queue, commands and saving, written for this mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        this(0L);
    }

    /** Creates the overworld (its saved data is read back from DimensionDataStorage.STORE) and the commands. */
    public MinecraftServer(long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
        playerList = new PlayerList(this);
        commands = new Commands();
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** Queues the task; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Always queued, even from the server thread; the game runs it at once when called on its
        // own thread outside another task.
        tasks.add(task);
    }

    /** One tick: the tasks queued before it, then each level (entities, random ticks) and END_WORLD_TICK, then END_SERVER_TICK. */
    public void tickServer() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            Runnable task = tasks.poll();
            if (task == null) {
                break;
            }
            task.run();
        }
        // No START_SERVER_TICK or START_WORLD_TICK is fired here, though Fabric fires both each
        // tick.
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host machinery: an offline-mode player joins at the overworld spawn; fires the tracking events and JOIN. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer online = playerList.getPlayerByName(name);
        if (online != null) {
            disconnectPlayer(online);
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = overworld();
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0.0F);
        new ServerGamePacketListenerImpl(this, player);
        playerList.placeNewPlayer(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, this);
        return player;
    }

    /** Host machinery: the player leaves (no mod hook). */
    public void disconnectPlayer(ServerPlayer player) {
        playerList.remove(player);
    }

    /**
     * Host machinery: replaces a dead player with a new ServerPlayer (same profile, UUID and connection) at spawn
     * and fires AFTER_RESPAWN. Returns the player now online for that UUID.
     */
    public ServerPlayer respawnPlayer(ServerPlayer dead) {
        if (playerList.getPlayer(dead.getUUID()) != dead) {
            return playerList.getPlayer(dead.getUUID());
        }
        ServerPlayer fresh = playerList.respawn(dead, false);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(dead, fresh, false);
        return fresh;
    }

    /** Saves every level's SavedData (kept in DimensionDataStorage.STORE for a server started later in this process). */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        saveAll();
        running = false;
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            playerList.remove(player);
        }
    }
}
