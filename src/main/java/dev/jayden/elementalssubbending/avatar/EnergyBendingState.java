/*
 * Keeps each sealed player's bending snapshot in saved data on the overworld, keyed by player
 * UUID. get loads or creates the single instance. fromNbt and save convert between the map and a
 * "Players" list of compounds holding UUID, Elements, Upgrades and ActiveElement. seal and unseal
 * change the map and mark it dirty.
 */
package dev.jayden.elementalssubbending.avatar;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class EnergyBendingState extends SavedData {
    /**
     * An empty state is built for new worlds and fromNbt for saved ones, with the registry lookup
     * unused.
     */
    private static final SavedData.Factory<EnergyBendingState> TYPE = new SavedData.Factory<>(
            EnergyBendingState::new,
            (nbt, registryLookup) -> fromNbt(nbt),
            null
    );

    private final Map<UUID, SealedBending> sealedBending = new HashMap<>();

    public static EnergyBendingState get(MinecraftServer server) {
        ServerLevel world = server.overworld();
        // Stored under one fixed name in the overworld's storage, so every dimension shares the
        // same state.
        EnergyBendingState state = world.getDataStorage().computeIfAbsent(TYPE, "elementalssubbending_energy_bending");
        // Marking dirty on every get means each lookup, even a read-only isSealed check, causes a
        // write on the next save.
        state.setDirty();
        return state;
    }

    public static EnergyBendingState fromNbt(CompoundTag nbt) {
        EnergyBendingState state = new EnergyBendingState();
        // A tag with no "Players" list loads as an empty state.
        if (!nbt.contains("Players", ListTag.TAG_LIST)) {
            return state;
        }

        ListTag players = nbt.getList("Players", CompoundTag.TAG_COMPOUND);
        for (int i = 0; i < players.size(); i++) {
            CompoundTag playerNbt = players.getCompound(i);
            // Entries without a UUID are dropped rather than failing the whole load.
            if (!playerNbt.hasUUID("UUID")) {
                continue;
            }

            UUID uuid = playerNbt.getUUID("UUID");
            state.sealedBending.put(uuid, new SealedBending(
                    readStringSet(playerNbt, "Elements"),
                    readStringSet(playerNbt, "Upgrades"),
                    playerNbt.getString("ActiveElement")
            ));
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        ListTag players = new ListTag();
        // HashMap order is used, so the order of players in the saved list can change between
        // saves.
        for (Map.Entry<UUID, SealedBending> entry : sealedBending.entrySet()) {
            CompoundTag playerNbt = new CompoundTag();
            playerNbt.putUUID("UUID", entry.getKey());
            playerNbt.put("Elements", writeStringSet(entry.getValue().elements()));
            playerNbt.put("Upgrades", writeStringSet(entry.getValue().upgrades()));
            playerNbt.putString("ActiveElement", entry.getValue().activeElement());
            players.add(playerNbt);
        }
        nbt.put("Players", players);
        return nbt;
    }

    public boolean isSealed(UUID uuid) {
        return sealedBending.containsKey(uuid);
    }

    public Optional<SealedBending> getSealed(UUID uuid) {
        return Optional.ofNullable(sealedBending.get(uuid));
    }

    public void seal(UUID uuid, SealedBending bending) {
        sealedBending.put(uuid, bending);
        setDirty();
    }

    /**
     * Marks the state dirty only when an entry was actually removed. Returns empty when the player
     * was not sealed.
     */
    public Optional<SealedBending> unseal(UUID uuid) {
        SealedBending removed = sealedBending.remove(uuid);
        if (removed != null) {
            setDirty();
        }
        return Optional.ofNullable(removed);
    }

    private static Set<String> readStringSet(CompoundTag nbt, String key) {
        Set<String> values = new LinkedHashSet<>();
        if (!nbt.contains(key, ListTag.TAG_LIST)) {
            return values;
        }

        // Duplicate strings in a saved list collapse into one entry in the set.
        ListTag list = nbt.getList(key, CompoundTag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            values.add(list.getString(i));
        }
        return values;
    }

    private static ListTag writeStringSet(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.valueOf(value));
        }
        return list;
    }

    /**
     * Names of elements and upgrades, plus the active element name, which is "" when there is
     * none.
     */
    public record SealedBending(Set<String> elements, Set<String> upgrades, String activeElement) {
    }
}
