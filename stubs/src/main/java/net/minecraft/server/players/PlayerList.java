// Stand-in for Minecraft: PlayerList, the online players and operators, written for this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    /** Host machinery: each player's data saved when they left, by UUID (the world's playerdata), for this process. */
    public static final Map<UUID, CompoundTag> PLAYER_DATA = new ConcurrentHashMap<>();

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        // An unmodifiable view here; Minecraft hands back its own list.
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    /** Host machinery: loads the player's saved data, lists the player and adds it to its level (which fires the tracking events). */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = PLAYER_DATA.get(player.getUUID());
        if (saved != null) {
            player.load(saved);
        }
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    /** Host machinery: saves the player's data, unlists the player and takes it out of its level. */
    public void remove(ServerPlayer player) {
        PLAYER_DATA.put(player.getUUID(), player.saveWithoutId(new CompoundTag()));
        players.remove(player);
        player.discard();
    }

    /**
     * A new ServerPlayer for the same profile (same UUID, id and connection) at the level's spawn, with the old
     * one's tags and abilities; swapped in for the old one in this list and in the level.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepEverything) {
        ServerLevel level = old.serverLevel();
        int index = players.indexOf(old);
        players.remove(old);
        old.discard();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.setId(old.getId());
        fresh.restoreFrom(old, keepEverything);
        for (String tag : old.getTags()) {
            fresh.addTag(tag);
        }
        // Always the level's shared spawn; Minecraft tries the player's own respawn point, such as
        // a bed or anchor, first.
        BlockPos spawn = level.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getSharedSpawnAngle(), 0.0F);
        // Keeps the old list position; Minecraft appends the respawned player at the end.
        players.add(index < 0 ? players.size() : index, fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }
}
