// Stand-in for Elementals: a bendable ability, called by the Bender on cast, each tick while current, and on clicks, written for this mod's calls.
package dev.saperate.elementals.elements;

import dev.saperate.elementals.data.Bender;

public interface Ability {
    void onCall(Bender bender, long deltaT);

    void onRemove(Bender bender);

    default void onTick(Bender bender) {
    }

    default void onLeftClick(Bender bender, boolean isHold) {
    }

    default void onRightClick(Bender bender, boolean isHold) {
    }

    static String getName(Ability ability) {
        if (ability == null) {
            return null;
        }
        return ability instanceof BasicAbility basic ? basic.name : ability.getClass().getSimpleName();
    }
}
