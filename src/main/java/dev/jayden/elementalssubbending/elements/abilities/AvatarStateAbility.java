/*
 * Toggles Avatar state for a server-side player who has unlocked it. If the state is already
 * active, it is switched off at no cost. Otherwise it is switched on only when canActivate allows
 * it and 30 chi is paid. Every path ends the ability.
 */
package dev.jayden.elementalssubbending.elements.abilities;

import dev.jayden.elementalssubbending.avatar.AvatarStateManager;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Ability;

import net.minecraft.server.level.ServerPlayer;

public class AvatarStateAbility implements Ability {
    @Override
    public void onCall(Bender bender, long deltaT) {
        if (!AbilitySupport.requireUnlocked(bender, "Avatar", "avatarState")) {
            AbilitySupport.finish(bender);
            return;
        }
        if (!(bender.player instanceof ServerPlayer player)) {
            AbilitySupport.finish(bender);
            return;
        }

        if (AvatarStateManager.isActive(player)) {
            AvatarStateManager.deactivate(player, true);
            AbilitySupport.finish(bender);
            return;
        }

        if (!AvatarStateManager.canActivate(player, false, false)) {
            AbilitySupport.finish(bender);
            return;
        }

        // Chi is charged only after canActivate agrees, so a refused activation costs nothing.
        if (!bender.reduceChi(30f)) {
            AbilitySupport.finish(bender);
            return;
        }

        AvatarStateManager.activate(player, false, false);
        AbilitySupport.finish(bender);
    }

    public void onRemove(Bender bender) {}
}
