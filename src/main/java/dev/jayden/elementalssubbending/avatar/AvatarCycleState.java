/*
 * Keeps the Avatar cycle as world save data on the overworld: the current and previous Avatar
 * UUIDs, a counter of handoffs, a broken flag and an ordered list of past Avatar lives. get loads
 * or creates the single instance, fromNbt and save convert it to and from NBT, and the mutators
 * update fields and mark it dirty so the change is written at the next save. Each recorded life
 * stores a one-based number, the player's UUID and name, and the element and upgrade names they
 * had.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.PlayerData;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class AvatarCycleState extends SavedData {
    /**
     * Creates an empty state when no saved data exists and uses fromNbt when loading; the registry
     * lookup passed in is not used.
     */
    private static final SavedData.Factory<AvatarCycleState> TYPE = new SavedData.Factory<>(
            AvatarCycleState::new,
            (nbt, registryLookup) -> fromNbt(nbt),
            null
    );

    /**
     * Null when no Avatar is assigned, after clearCurrentAvatar or breakCycle.
     */
    private UUID currentAvatar;
    private UUID previousAvatar;
    /**
     * Counts setCurrentAvatar calls; clearing or breaking the cycle does not change it.
     */
    private int cycleIndex;
    private boolean cycleBroken;
    /**
     * Kept in the order lives were recorded, which also sets the order of the lineage sets.
     */
    private final List<AvatarLife> lives = new ArrayList<>();

    /**
     * Always read from the overworld's data storage under one fixed key, so every dimension shares
     * one state; it is marked dirty on every access so it is saved even if no mutator runs.
     */
    public static AvatarCycleState get(MinecraftServer server) {
        ServerLevel world = server.overworld();
        AvatarCycleState state = world.getDataStorage().computeIfAbsent(TYPE, "elementalssubbending_avatar_cycle");
        state.setDirty();
        return state;
    }

    /**
     * Missing UUID keys leave the fields null, and a missing CycleIndex or CycleBroken reads as 0
     * or false; life entries without a UUID are skipped.
     */
    public static AvatarCycleState fromNbt(CompoundTag nbt) {
        AvatarCycleState state = new AvatarCycleState();
        if (nbt.hasUUID("CurrentAvatar")) {
            state.currentAvatar = nbt.getUUID("CurrentAvatar");
        }
        if (nbt.hasUUID("PreviousAvatar")) {
            state.previousAvatar = nbt.getUUID("PreviousAvatar");
        }
        state.cycleIndex = nbt.getInt("CycleIndex");
        state.cycleBroken = nbt.getBoolean("CycleBroken");
        if (nbt.contains("Lives", ListTag.TAG_LIST)) {
            ListTag livesNbt = nbt.getList("Lives", CompoundTag.TAG_COMPOUND);
            for (int i = 0; i < livesNbt.size(); i++) {
                CompoundTag lifeNbt = livesNbt.getCompound(i);
                if (lifeNbt.hasUUID("UUID")) {
                    state.lives.add(new AvatarLife(
                            lifeNbt.getInt("Number"),
                            lifeNbt.getUUID("UUID"),
                            lifeNbt.getString("Name"),
                            readStringSet(lifeNbt, "Elements"),
                            readStringSet(lifeNbt, "Upgrades")
                    ));
                }
            }
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        // Null UUIDs are left out rather than written, which fromNbt reads back as null.
        if (currentAvatar != null) {
            nbt.putUUID("CurrentAvatar", currentAvatar);
        }
        if (previousAvatar != null) {
            nbt.putUUID("PreviousAvatar", previousAvatar);
        }
        nbt.putInt("CycleIndex", cycleIndex);
        nbt.putBoolean("CycleBroken", cycleBroken);
        ListTag livesNbt = new ListTag();
        for (AvatarLife life : lives) {
            CompoundTag lifeNbt = new CompoundTag();
            lifeNbt.putInt("Number", life.number());
            lifeNbt.putUUID("UUID", life.uuid());
            lifeNbt.putString("Name", life.name());
            lifeNbt.put("Elements", writeStringSet(life.elements()));
            lifeNbt.put("Upgrades", writeStringSet(life.upgrades()));
            livesNbt.add(lifeNbt);
        }
        nbt.put("Lives", livesNbt);
        return nbt;
    }

    public Optional<UUID> getCurrentAvatar() {
        return Optional.ofNullable(currentAvatar);
    }

    public boolean isCurrentAvatar(UUID uuid) {
        // False while the cycle is broken or for a null UUID, even if the UUIDs would otherwise
        // match.
        return !cycleBroken && uuid != null && uuid.equals(currentAvatar);
    }

    /**
     * Shifts the old current into previous and counts one handoff even when the same UUID is set
     * again; with current A and index 3, setting B gives previous A, current B and index 4.
     */
    public void setCurrentAvatar(UUID uuid) {
        previousAvatar = currentAvatar;
        currentAvatar = uuid;
        cycleIndex++;
        setDirty();
    }

    public void clearCurrentAvatar() {
        previousAvatar = currentAvatar;
        currentAvatar = null;
        setDirty();
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    public boolean isCycleBroken() {
        return cycleBroken;
    }

    /**
     * Only clears the flag; currentAvatar stays null until setCurrentAvatar is called.
     */
    public void repairCycle() {
        cycleBroken = false;
        setDirty();
    }

    /**
     * Leaves no current Avatar, so isCurrentAvatar is false for every player until the cycle is
     * repaired and a new Avatar is set.
     */
    public void breakCycle() {
        cycleBroken = true;
        previousAvatar = currentAvatar;
        currentAvatar = null;
        setDirty();
    }

    public int getPreviousAvatarCount() {
        return lives.size();
    }

    public List<AvatarLife> getLives() {
        // Callers get an unmodifiable copy, so they cannot change the stored list.
        return List.copyOf(lives);
    }

    /**
     * Union over all lives in recording order; a name seen in several lives appears once, at its
     * first position.
     */
    public Set<String> getLineageElements() {
        Set<String> elements = new LinkedHashSet<>();
        for (AvatarLife life : lives) {
            elements.addAll(life.elements());
        }
        return elements;
    }

    public Set<String> getLineageUpgradeNames() {
        Set<String> upgrades = new LinkedHashSet<>();
        for (AvatarLife life : lives) {
            upgrades.addAll(life.upgrades());
        }
        return upgrades;
    }

    /**
     * Element names are stored without null entries and without the "None" element, and only
     * upgrades mapped to TRUE are kept.
     */
    public void recordAvatarLife(ServerPlayer player) {
        PlayerData data = Bender.getBender(player).plrData;
        Set<String> elements = new LinkedHashSet<>();
        for (Element element : data.elements) {
            if (element != null && !"None".equals(element.getName())) {
                elements.add(element.getName());
            }
        }
        Set<String> upgrades = new LinkedHashSet<>();
        for (Map.Entry<Upgrade, Boolean> entry : data.upgrades.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue()) && entry.getKey() != null) {
                upgrades.add(entry.getKey().name);
            }
        }
        // The number is one-based; with two lives already stored the new life gets number 3.
        lives.add(new AvatarLife(lives.size() + 1, player.getUUID(), player.getName().getString(), elements, upgrades));
        setDirty();
    }

    /**
     * Returns an empty set when the key is absent or not a list; the LinkedHashSet keeps list
     * order and drops repeated names.
     */
    private static Set<String> readStringSet(CompoundTag nbt, String key) {
        Set<String> values = new LinkedHashSet<>();
        if (!nbt.contains(key, ListTag.TAG_LIST)) {
            return values;
        }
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
     * One finished Avatar life as stored in NBT under the keys Number, UUID, Name, Elements and
     * Upgrades.
     */
    public record AvatarLife(int number, UUID uuid, String name, Set<String> elements, Set<String> upgrades) {
    }
}
