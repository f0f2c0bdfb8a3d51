// Stand-in for Minecraft: ServerPlayer, a connected player; what it is sent is kept in `received`, written for this mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /** Lines the player was sent: "[chat] text", "[actionbar] text", "[title] text". */
    public final List<String> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), 0.0F, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** 4 for an operator (PlayerList.op), else 0. */
    public int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        received.add((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    /** Dies, and the host respawns the player at the start of the next tick (MinecraftServer.respawnPlayer). */
    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        // Minecraft waits for the client to ask for a respawn; here it is queued by itself, once,
        // on the change from alive to dead.
        if (!wasDead && dead) {
            server.execute(() -> server.respawnPlayer(this));
        }
    }

    /** Carries over what a respawned player keeps: abilities, the received lines and, with keepEverything, inventory and health. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        getAbilities().invulnerable = old.getAbilities().invulnerable;
        getAbilities().mayfly = old.getAbilities().mayfly;
        getAbilities().instabuild = old.getAbilities().instabuild;
        getAbilities().mayBuild = old.getAbilities().mayBuild;
        received.addAll(old.received);
        if (keepEverything) {
            getInventory().replaceWith(old.getInventory());
            setHealth(old.getHealth());
            getFoodData().setFoodLevel(old.getFoodData().getFoodLevel());
            getFoodData().setSaturation(old.getFoodData().getSaturationLevel());
            setAirSupply(old.getAirSupply());
        }
    }
}
