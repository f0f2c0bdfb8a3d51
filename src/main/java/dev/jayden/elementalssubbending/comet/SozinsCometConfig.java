/*
 * Holds Sozin's Comet settings, read from a pretty-printed JSON file on the first get and cached
 * from then on. The safe accessors clamp each value to a fixed range, and save writes those
 * clamped values back both into the object and to disk. A readable file is rewritten at once,
 * which fills in missing keys with defaults. A missing or empty file gets the defaults written
 * out. A file that fails to read or parse yields defaults in memory and is left untouched. Day
 * counts become ticks at 24,000 per day.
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

public final class SozinsCometConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Paths.get("config", "elementalssubbending-sozins-comet.json");
    /**
     * Ticks in one day; with the defaults the comet comes every 2,400,000 ticks and stays 72,000.
     */
    static final int TICKS_PER_DAY = 24000;

    private static SozinsCometConfig INSTANCE;

    public boolean cometEnabled = true;
    /** Days between arrivals; the comet arrives at each multiple of this. */
    public int frequencyDays = 100;
    /** Days the comet stays. */
    public int durationDays = 3;
    /** Fire damage dealt by players is multiplied by this while the comet is here. */
    public float powerMultiplier = 2.0F;
    /** Fire cooldowns are multiplied by this while the comet is here. */
    public float cooldownMultiplier = 0.5F;
    /**
     * Clamped to 0 through 3 by safeBrightness.
     */
    public float brightness = 1.0F;
    /**
     * Clamped to 0.2 through 5 by safeSize.
     */
    public float size = 1.0F;

    private SozinsCometConfig() {}

    public static SozinsCometConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public int frequencyTicks() {
        // At least one day; the result is an int.
        return Math.max(1, this.frequencyDays) * TICKS_PER_DAY;
    }

    public int durationTicks() {
        return Math.max(1, this.durationDays) * TICKS_PER_DAY;
    }

    public float safePowerMultiplier() {
        // Clamped to 1 through 10, so the comet can't weaken fire damage.
        return Math.max(1.0F, Math.min(10.0F, this.powerMultiplier));
    }

    public float safeCooldownMultiplier() {
        // Clamped to 0.05 through 1, so cooldowns never grow and at most drop to a twentieth.
        return Math.max(0.05F, Math.min(1.0F, this.cooldownMultiplier));
    }

    public float safeBrightness() {
        return Math.max(0.0F, Math.min(3.0F, this.brightness));
    }

    public float safeSize() {
        return Math.max(0.2F, Math.min(5.0F, this.size));
    }

    private static SozinsCometConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson uses the no-argument constructor, so keys absent from the file keep their
                // field defaults; an empty file yields null and falls through to the defaults.
                SozinsCometConfig config = GSON.fromJson(reader, SozinsCometConfig.class);
                if (config != null) {
                    save(config);
                    return config;
                }
            } catch (IOException | RuntimeException ignored) {
                // After a parse or read error the defaults are returned without being saved, so
                // the broken file stays as written.
                return new SozinsCometConfig();
            }
        }

        SozinsCometConfig config = new SozinsCometConfig();
        save(config);
        return config;
    }

    private static void save(SozinsCometConfig config) {
        // Each value is clamped into the object as well as into the file, so the cached config
        // holds the corrected numbers.
        config.frequencyDays = Math.max(1, config.frequencyDays);
        config.durationDays = Math.max(1, config.durationDays);
        config.powerMultiplier = config.safePowerMultiplier();
        config.cooldownMultiplier = config.safeCooldownMultiplier();
        config.brightness = config.safeBrightness();
        config.size = config.safeSize();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }
}
