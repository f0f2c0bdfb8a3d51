// Stand-in for Minecraft: DimensionDataStorage, a level's saved data; saving keeps the tags in a process-wide store that a restarted server reads, written for this mod's calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    /** Host machinery: the saved tags of every level, keyed "dimension/name" (e.g. "minecraft:overworld/foo"); clear it for a new world. */
    public static final Map<String, CompoundTag> STORE = new ConcurrentHashMap<>();

    private final ResourceKey<Level> dimension;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag saved = STORE.get(storeKey(name));
            // The registry lookup is passed as null; Minecraft passes the server's registries.
            data = saved != null ? factory.deserializer().apply(saved.copy(), null) : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        if (cache.containsKey(name) || STORE.containsKey(storeKey(name))) {
            return computeIfAbsent(factory, name);
        }
        return null;
    }

    /** Calls each data's save and keeps the result in STORE. */
    public void save() {
        cache.forEach((name, data) -> STORE.put(storeKey(name), data.save(new CompoundTag(), null)));
    }

    private String storeKey(String name) {
        return dimension.location() + "/" + name;
    }
}
