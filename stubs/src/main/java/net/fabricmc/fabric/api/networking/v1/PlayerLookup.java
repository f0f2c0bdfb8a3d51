// Stand-in for Fabric API: which players see an entity, written for this mod's calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** Every player in the entity's level (the whole level is in view here), the entity itself excepted. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Only supported on server worlds!");
        }
        List<ServerPlayer> players = new ArrayList<>(level.players());
        players.remove(entity);
        return players;
    }
}
