// Stand-in for Minecraft: BuiltInRegistries (blocks, items, entity types), written for this mod's calls.
package net.minecraft.core.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Mapped<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Mapped<>(Registries.ITEM, ResourceLocation.withDefaultNamespace("air"));
    /**
     * Unknown ids give null here; Minecraft defaults this registry to the pig, so its get and
     * getKey return the pig entry instead.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Mapped<>(Registries.ENTITY_TYPE, null);

    private BuiltInRegistries() {
    }

    /** Loads the vanilla classes, which register their entries, before anyone looks a name up. */
    private static void bootstrap() {
        Object touch = Blocks.AIR;
        touch = Items.AIR;
        touch = EntityType.PLAYER;
    }

    private static final class Mapped<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final ResourceLocation defaultId;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

        Mapped(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
            this.key = key;
            this.defaultId = defaultId;
        }

        @Override
        public ResourceKey<? extends Registry<T>> key() {
            return key;
        }

        @Override
        public T get(ResourceLocation id) {
            bootstrap();
            T value = byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        @Override
        public ResourceLocation getKey(T value) {
            bootstrap();
            ResourceLocation id = byValue.get(value);
            return id != null ? id : defaultId;
        }

        @Override
        public boolean containsKey(ResourceLocation id) {
            bootstrap();
            return byId.containsKey(id);
        }

        @Override
        public Set<ResourceLocation> keySet() {
            bootstrap();
            return Collections.unmodifiableSet(byId.keySet());
        }

        @Override
        public Iterator<T> iterator() {
            bootstrap();
            return Collections.unmodifiableCollection(byId.values()).iterator();
        }

        @Override
        public <U extends T> U add(ResourceLocation id, U value) {
            // No frozen check: adding works at any time, while Minecraft's registries throw once
            // frozen after bootstrap.
            if (byId.containsKey(id)) {
                throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
            }
            byId.put(id, value);
            byValue.put(value, id);
            return value;
        }
    }
}
