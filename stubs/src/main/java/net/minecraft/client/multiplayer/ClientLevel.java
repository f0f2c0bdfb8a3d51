// Stand-in for Minecraft: ClientLevel, the client's view of a server level (its blocks, entities, time), with client copies of the players, written for this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel serverLevel;
    private final Map<UUID, AbstractClientPlayer> players = new LinkedHashMap<>();

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel);
        this.serverLevel = serverLevel;
    }

    public ServerLevel serverLevel() {
        return serverLevel;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return new ArrayList<>(players.values());
    }

    // Entities are the server's, except that players are seen through their client copies.
    @Override
    public Entity getEntity(int id) {
        return clientView(super.getEntity(id));
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> all = super.getAllEntities();
        all.replaceAll(this::clientView);
        return all;
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    private Entity clientView(Entity entity) {
        return entity instanceof Player && players.containsKey(entity.getUUID()) ? players.get(entity.getUUID()) : entity;
    }

    // Host machinery: one client player per server player of the level (the local one for its UUID), each following it.
    public void syncPlayers(LocalPlayer localPlayer) {
        Map<UUID, AbstractClientPlayer> previous = new LinkedHashMap<>(players);
        players.clear();
        for (ServerPlayer serverPlayer : serverLevel.players()) {
            UUID uuid = serverPlayer.getUUID();
            AbstractClientPlayer player = uuid.equals(localPlayer.getUUID()) ? localPlayer : previous.get(uuid);
            if (player == null) {
                player = new RemotePlayer(this, serverPlayer.getGameProfile());
            }
            player.setLevel(this);
            player.syncFrom(serverPlayer);
            players.put(uuid, player);
        }
    }
}
