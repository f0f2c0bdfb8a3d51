/*
 * Holds the server's Avatar gameplay settings as a lazily loaded singleton backed by a
 * pretty-printed JSON file. get creates the instance on first use and reload replaces it. Both go
 * through load, which parses the file, migrates an older key, clamps values and rewrites the file
 * so it lists the current fields. Accessors expose the settings and clamp again where a range
 * matters. The permanent-holder methods resolve a fixed Avatar from a UUID or a player name.
 */
package dev.jayden.elementalssubbending.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class AvatarGameplayConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Relative path, resolved against the process working directory.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "elementalssubbending-avatar.json");

    /**
     * Static, so Gson leaves it out of the file; it stays null until the first get or reload.
     */
    private static AvatarGameplayConfig INSTANCE;

    /**
     * Defaults to 600 seconds, which avatarStateCooldownTicks turns into 12000 ticks.
     */
    public int avatarStateCooldownSeconds = 2 * 60 * 5;
    public float avatarStateRingSize = 1.0F;
    public boolean worldHasAvatar = true;

    /**
     * Allows the Avatar to be reassigned while the current holder is offline.
     * Defaults to false.
     */
    public boolean allowOfflineAvatarReassignment = false;

    /**
     * If true, the Avatar cycle grants timed bending unlocks.
     */
    public boolean avatarCycleGrantsTimedBending = true;

    /**
     * If false, Avatar abilities cannot break blocks.
     */
    public boolean avatarAbilitiesDamageBlocks = true;

    /** Optional permanent Avatar holder by UUID. Blank = no fixed holder. */
    public String permanentAvatarUuid = "";

    /** Optional permanent Avatar holder by player name (case-insensitive). Blank = no fixed holder. */
    public String permanentAvatarName = "";

    /**
     * Gson uses this no-argument constructor, so any key missing from the file keeps the
     * initializer default above.
     */
    private AvatarGameplayConfig() {}

    public static AvatarGameplayConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public static AvatarGameplayConfig reload() {
        INSTANCE = load();
        return INSTANCE;
    }

    public static void save() {
        save(get());
    }

    public int avatarStateCooldownTicks() {
        // Negative values count as zero, at 20 ticks per second, so 30 seconds gives 600 ticks.
        return Math.max(0, this.avatarStateCooldownSeconds) * 20;
    }

    public float avatarStateRingSize() {
        // Stays within 0.5 to 2.5 even if the field was changed after loading; 3.0 returns 2.5 and
        // 0.1 returns 0.5.
        return Math.max(0.5F, Math.min(2.5F, this.avatarStateRingSize));
    }

    public boolean avatarRemoved() {
        return !this.worldHasAvatar;
    }

    public boolean canReassignOfflineAvatar() {
        return this.allowOfflineAvatarReassignment;
    }

    public boolean timedAvatarBendingUnlocksEnabled() {
        return this.avatarCycleGrantsTimedBending;
    }

    public boolean avatarBlockDamageEnabled() {
        return this.avatarAbilitiesDamageBlocks;
    }

    public Optional<UUID> permanentAvatarUuid() {
        // Null, blank and malformed strings all give empty, so callers fall back to the name.
        String value = this.permanentAvatarUuid == null ? "" : this.permanentAvatarUuid.trim();
        if (value.isEmpty()) return Optional.empty();
        try {
            return Optional.of(UUID.fromString(value));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    public boolean isPermanentAvatar(ServerPlayer player) {
        if (player == null) return false;
        Optional<UUID> uuid = permanentAvatarUuid();
        // A valid UUID decides on its own, and the name is not checked even when the UUID does not
        // match.
        if (uuid.isPresent()) return uuid.get().equals(player.getUUID());
        String name = this.permanentAvatarName == null ? "" : this.permanentAvatarName.trim();
        // A blank name means no fixed holder, so the empty string never matches a player.
        return !name.isEmpty() && name.equalsIgnoreCase(player.getGameProfile().getName());
    }

    public ServerPlayer findPermanentAvatar(MinecraftServer server) {
        if (server == null) return null;
        Optional<UUID> uuid = permanentAvatarUuid();
        // Unlike isPermanentAvatar, a UUID holder who is offline falls through to the name search
        // among online players.
        if (uuid.isPresent()) {
            ServerPlayer player = server.getPlayerList().getPlayer(uuid.get());
            if (player != null) return player;
        }
        String name = this.permanentAvatarName == null ? "" : this.permanentAvatarName.trim();
        if (name.isEmpty()) return null;
        // Returns the first online player whose name matches, ignoring case.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (name.equalsIgnoreCase(player.getGameProfile().getName())) return player;
        }
        return null;
    }

    private static AvatarGameplayConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                AvatarGameplayConfig config = GSON.fromJson(json, AvatarGameplayConfig.class);
                if (config != null) {
                    // Migrate the older boolean naming if present.
                    if (!json.has("worldHasAvatar") && json.has("removeAvatarFromWorldCompletely")) {
                        config.worldHasAvatar = !json.get("removeAvatarFromWorldCompletely").getAsBoolean();
                    }
                    config.clamp();
                    // The rewrite adds keys the file lacked and stores the clamped values.
                    save(config);
                    return config;
                }
            } catch (IOException | RuntimeException ignored) {
                // A read or parse failure gives defaults and leaves the file as it was.
                return new AvatarGameplayConfig();
            }
        }

        // Reached when the file is absent or Gson returns null; the defaults are written so a file
        // exists to edit.
        AvatarGameplayConfig config = new AvatarGameplayConfig();
        save(config);
        return config;
    }

    private static void save(AvatarGameplayConfig config) {
        // Clamping here means every write, including save() after edits at runtime, stores
        // normalized values.
        config.clamp();
        try {
            // Write failures are ignored, and the in-memory config stays in use.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private void clamp() {
        this.avatarStateCooldownSeconds = Math.max(0, this.avatarStateCooldownSeconds);
        this.avatarStateRingSize = Math.max(0.5F, Math.min(2.5F, this.avatarStateRingSize));
        // An explicit JSON null becomes an empty string, so the accessors always get a string to
        // trim.
        if (this.permanentAvatarUuid == null) this.permanentAvatarUuid = "";
        else this.permanentAvatarUuid = this.permanentAvatarUuid.trim();
        if (this.permanentAvatarName == null) this.permanentAvatarName = "";
        else this.permanentAvatarName = this.permanentAvatarName.trim();
    }
}
