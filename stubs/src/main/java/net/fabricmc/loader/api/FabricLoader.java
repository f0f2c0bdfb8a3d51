// Stand-in for Fabric Loader: which mods are loaded and where settings live, written for this mod's calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public interface FabricLoader {
    /** The mods the launcher loads; it may change this set before the mods start. */
    Set<String> LOADED_MODS = new CopyOnWriteArraySet<>(List.of("elementals", "elementalssubbending"));

    static FabricLoader getInstance() {
        return Impl.INSTANCE;
    }

    boolean isModLoaded(String id);

    Path getConfigDir();

    final class Impl implements FabricLoader {
        private static final Impl INSTANCE = new Impl();

        @Override
        public boolean isModLoaded(String id) {
            return LOADED_MODS.contains(id);
        }

        @Override
        public Path getConfigDir() {
            // Relative to the working directory, not the game directory.
            return Path.of("config");
        }
    }
}
