/*
 * Holds the Day of Black Sun settings, read from a pretty-printed JSON file on the first get and
 * cached from then on. When a readable file exists, load writes it straight back through save, so
 * keys missing from it are filled in with defaults and out-of-range numbers are corrected on disk.
 * A missing file or an empty file gets the defaults written out. A file that fails to read or
 * parse yields defaults in memory and is left untouched.
 */
package dev.jayden.elementalssubbending.comet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class DayOfBlackSunConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The path is relative to the working directory, under a config folder.
     */
    private static final Path CONFIG_PATH = Paths.get("config", "elementalssubbending-day-of-black-sun.json");

    private static DayOfBlackSunConfig INSTANCE;

    public boolean enabled = true;
    /** If true, firebending deals no damage during the Day of Black Sun; else it is weakened. */
    public boolean disableFirebending = false;
    /** Chat line and title when the Day of Black Sun begins and ends. */
    public boolean eventMessages = true;
    /**
     * Kept within 0 to 1 by safeWeaknessMultiplier, both when read and when saved.
     */
    public float weaknessMultiplier = 0.25F;
    /**
     * 480 seconds, that is 8 minutes.
     */
    public int durationSeconds = 8 * 60;

    private DayOfBlackSunConfig() {}

    public static DayOfBlackSunConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public float safeWeaknessMultiplier() {
        return Math.max(0.0F, Math.min(1.0F, this.weaknessMultiplier));
    }

    public long safeDurationTicks() {
        // At least 1 second; the long multiply turns the default 480 seconds into 9,600 ticks.
        return Math.max(1, this.durationSeconds) * 20L;
    }

    private static DayOfBlackSunConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson builds the object through the no-argument constructor, so field
                // initialisers supply defaults for keys absent from the file; an empty file yields
                // null and falls through to the defaults.
                DayOfBlackSunConfig config = GSON.fromJson(reader, DayOfBlackSunConfig.class);
                if (config != null) {
                    save(config);
                    return config;
                }
            } catch (IOException | RuntimeException ignored) {
                // After a parse or read error the defaults are returned without being saved, so
                // the broken file stays as written.
                return new DayOfBlackSunConfig();
            }
        }

        DayOfBlackSunConfig config = new DayOfBlackSunConfig();
        save(config);
        return config;
    }

    private static void save(DayOfBlackSunConfig config) {
        config.weaknessMultiplier = config.safeWeaknessMultiplier();
        // The clamping in save changes the cached object too, not only the file.
        config.durationSeconds = Math.max(1, config.durationSeconds);
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }
}
