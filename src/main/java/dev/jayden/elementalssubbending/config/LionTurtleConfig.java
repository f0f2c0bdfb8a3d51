/*
 * Holds the lion turtle settings, read from a pretty-printed JSON file on the first get and cached
 * from then on. A readable file is rewritten at once, filling in missing keys with defaults and
 * clamping maxAttachedBlocks. A missing or empty file gets the defaults written out. A file that
 * fails to read or parse yields defaults in memory and is left untouched. The public save writes
 * the cached instance back to disk, loading it first if needed.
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

public final class LionTurtleConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = Paths.get("config", "elementalssubbending-lion-turtle.json");

    private static LionTurtleConfig INSTANCE;

    /** If true, blocks the moving turtle breaks in its way drop as items. */
    public boolean dropBrokenCollisionBlocks = false;
    /** If true, the shell's stored blocks are outlined and logged. */
    public boolean debugAttachedBlocks = false;
    /** Upper bound on the blocks the shell carries; the default island alone holds 2,289. */
    public int maxAttachedBlocks = 4096;

    private LionTurtleConfig() {}

    public static LionTurtleConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    public static void save() {
        // Goes through get, so a call before any read loads the file first and then writes it.
        save(get());
    }

    public int maxAttachedBlocks() {
        // Clamped to 2,289 through 32,768: 1,000 becomes 2,289 and 50,000 becomes 32,768.
        return Math.max(2289, Math.min(32768, this.maxAttachedBlocks));
    }

    private static LionTurtleConfig load() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                // Gson uses the no-argument constructor, so keys absent from the file keep their
                // field defaults; an empty file yields null and falls through to the defaults.
                LionTurtleConfig config = GSON.fromJson(reader, LionTurtleConfig.class);
                if (config != null) {
                    save(config);
                    return config;
                }
            } catch (IOException | RuntimeException ignored) {
                // After a parse or read error the defaults are returned without being saved, so
                // the broken file stays as written.
                return new LionTurtleConfig();
            }
        }

        LionTurtleConfig config = new LionTurtleConfig();
        save(config);
        return config;
    }

    private static void save(LionTurtleConfig config) {
        // The clamped value is stored into the object, not only written to the file.
        config.maxAttachedBlocks = config.maxAttachedBlocks();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException ignored) {
        }
    }
}
