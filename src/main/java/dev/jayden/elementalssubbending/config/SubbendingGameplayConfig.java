/*
 * Holds the sub-bending gameplay settings, read from a pretty-printed JSON file on the first get
 * and cached from then on. A readable file is rewritten at once, filling in missing keys with
 * defaults and clamping the lava chance. A missing or empty file gets the defaults written out. A
 * file that fails to read or parse yields defaults in memory and is left untouched. The public
 * save writes the cached instance back to disk.
 */
package dev.jayden.elementalssubbending.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class SubbendingGameplayConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Paths.get("config", "elementalssubbending-gameplay.json");

    private static SubbendingGameplayConfig INSTANCE;

    /** If true, completing the Earth tree may grant Lava. */
    public boolean earthMasteryLavaChanceEnabled = true;
    /**
     * Chance from 0 to 1; lavaChance clamps it, and save stores the clamped value.
     */
    public float earthMasteryLavaChance = 0.25F;
    /** If true, a Lava bender can't also learn Metal, and the other way round. */
    public boolean lavaAndMetalMutuallyExclusive = true;

    private SubbendingGameplayConfig() {}

    public static SubbendingGameplayConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public static void save() {
        // Goes through get, so a call before any read loads the file first.
        save(get());
    }

    public float lavaChance() {
        // Clamped to 0 through 1: -0.5 reads as 0 and 2 reads as 1.
        return Math.max(0.0F, Math.min(1.0F, this.earthMasteryLavaChance));
    }

    private static SubbendingGameplayConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson uses the no-argument constructor, so keys absent from the file keep their
                // field defaults; an empty file yields null and falls through to the defaults.
                SubbendingGameplayConfig config = GSON.fromJson(reader, SubbendingGameplayConfig.class);
                if (config != null) {
                    save(config);
                    return config;
                }
            } catch (IOException | RuntimeException ignored) {
                // After a parse or read error the defaults are returned without being saved, so
                // the broken file stays as written.
                return new SubbendingGameplayConfig();
            }
        }

        SubbendingGameplayConfig config = new SubbendingGameplayConfig();
        save(config);
        return config;
    }

    private static void save(SubbendingGameplayConfig config) {
        config.earthMasteryLavaChance = config.lavaChance();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }
}
