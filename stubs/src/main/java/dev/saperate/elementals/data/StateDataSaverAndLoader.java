// Stand-in for Elementals: every player's bending data, kept as SavedData in the overworld, written for this mod's calls.
package dev.saperate.elementals.data;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class StateDataSaverAndLoader extends SavedData {
    private static final SavedData.Factory<StateDataSaverAndLoader> TYPE =
            new SavedData.Factory<>(StateDataSaverAndLoader::new, (nbt, lookup) -> createFromNbt(nbt), null);

    public final HashMap<UUID, PlayerData> players = new HashMap<>();
    /** The live Bender of each player, not saved. */
    final Map<UUID, Bender> benders = new HashMap<>();

    public static StateDataSaverAndLoader getServerState(MinecraftServer server) {
        StateDataSaverAndLoader state = server.overworld().getDataStorage().computeIfAbsent(TYPE, "elementals");
        state.setDirty();
        return state;
    }

    public PlayerData getPlayerData(UUID id) {
        return players.computeIfAbsent(id, key -> new PlayerData());
    }

    public static StateDataSaverAndLoader createFromNbt(CompoundTag tag) {
        StateDataSaverAndLoader state = new StateDataSaverAndLoader();
        CompoundTag playersTag = tag.getCompound("players");
        for (String key : playersTag.getAllKeys()) {
            state.players.put(UUID.fromString(key), PlayerData.load(playersTag.getCompound(key)));
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag playersTag = new CompoundTag();
        players.forEach((id, data) -> playersTag.put(id.toString(), data.save()));
        tag.put("players", playersTag);
        return tag;
    }
}
