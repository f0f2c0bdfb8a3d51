/*
 * Decides whether Avatar explosions may break blocks. Block damage needs a non-null world, the
 * config switch on and the Elementals bending-griefing game rule on; if reading that rule throws,
 * the vanilla mob griefing rule decides instead.
 */
package dev.jayden.elementalssubbending.avatar;

import dev.jayden.elementalssubbending.config.AvatarGameplayConfig;
import dev.saperate.elementals.Elementals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class AvatarGriefingRules {
    private AvatarGriefingRules() {
    }

    public static boolean canDamageBlocks(ServerLevel world) {
        if (world == null) {
            return false;
        }
        if (!AvatarGameplayConfig.get().avatarBlockDamageEnabled()) {
            return false;
        }
        try {
            // A LinkageError or runtime exception here, for example when the Elementals rule
            // cannot be resolved, falls back to mobGriefing.
            return world.getGameRules().getBoolean(Elementals.BENDING_GRIEFING);
        } catch (LinkageError | RuntimeException ignored) {
            return world.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
        }
    }

    public static Level.ExplosionInteraction explosionSourceType(ServerLevel world) {
        // Maps the result to an explosion type, TNT to break blocks or NONE to leave them intact.
        return canDamageBlocks(world) ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
    }
}
