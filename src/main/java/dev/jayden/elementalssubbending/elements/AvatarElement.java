/*
 * Defines the Avatar element. Its skill tree has one root, avatarState, whose only child
 * avatarDestructivePath splits into air, earth, water and fire path nodes, and each path node
 * holds the leaf upgrades. Seven abilities are registered against the element. The abilities sit
 * in static fields, so bindAvatarStateLoadout binds the same instances the constructor registered.
 * isSkillTreeComplete counts the tree as finished only when all thirteen upgrade names are usable
 * and the bender also holds all four base elements. The two path predicates return constants
 * whatever the bender is.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.elements.abilities.AvatarAirGustAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarEarthLaunchAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarEarthShrapnelAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarFireSplitShotAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarStateAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarWaterHomingProjectilesAbility;
import dev.jayden.elementalssubbending.elements.abilities.AvatarWaterWaveAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

public class AvatarElement extends Element {

    /**
     * These are shared single instances. The constructor registers each one with addAbility, and
     * bindAvatarStateLoadout later binds four of them by reference, so replacing one here changes
     * both places.
     */
    public static final AvatarStateAbility AVATAR_STATE = new AvatarStateAbility();
    public static final AvatarAirGustAbility AIR_GUST = new AvatarAirGustAbility();
    public static final AvatarEarthShrapnelAbility EARTH_SHRAPNEL = new AvatarEarthShrapnelAbility();
    public static final AvatarEarthLaunchAbility EARTH_LAUNCH = new AvatarEarthLaunchAbility();
    public static final AvatarWaterWaveAbility WATER_WAVE = new AvatarWaterWaveAbility();
    public static final AvatarWaterHomingProjectilesAbility WATER_HOMING_PROJECTILES = new AvatarWaterHomingProjectilesAbility();
    public static final AvatarFireSplitShotAbility FIRE_SPLIT_SHOT = new AvatarFireSplitShotAbility();

    public AvatarElement() {
        // The nested arrays give the tree its shape: each Upgrade's array holds its children, and
        // leaves pass an empty array. The other arguments go to Upgrade unchanged; the root uses
        // the shorter form with a single trailing 3.
        super("Avatar", new Upgrade[]{
                new Upgrade("avatarState", new Upgrade[]{
                        new Upgrade("avatarDestructivePath", new Upgrade[]{
                                new Upgrade("avatarAirPath", new Upgrade[]{
                                        new Upgrade("avatarAirGust", new Upgrade[0], false, -10, 1)
                                }, false, -10, 1),
                                new Upgrade("avatarEarthPath", new Upgrade[]{
                                        new Upgrade("avatarEarthShrapnel", new Upgrade[0], false, -5, 1),
                                        new Upgrade("avatarEarthLaunch", new Upgrade[0], false, -2, 1)
                                }, false, -5, 1),
                                new Upgrade("avatarWaterPath", new Upgrade[]{
                                        new Upgrade("avatarWaterWave", new Upgrade[0], false, 2, 1),
                                        new Upgrade("avatarWaterHomingProjectiles", new Upgrade[0], false, 5, 1),
                                        new Upgrade("avatarWaterProjectileGuard", new Upgrade[0], false, 8, 1)
                                }, false, 4, 1),
                                new Upgrade("avatarFirePath", new Upgrade[]{
                                        new Upgrade("avatarFireSplitShot", new Upgrade[0], false, 11, 1)
                                }, false, 11, 1)
                        }, false, -7, 1)
                }, 3)
        });

        // The six path abilities are added with the flag true, and AVATAR_STATE is added last with
        // false.
        addAbility(AIR_GUST, true);
        addAbility(EARTH_SHRAPNEL, true);
        addAbility(EARTH_LAUNCH, true);
        addAbility(WATER_WAVE, true);
        addAbility(WATER_HOMING_PROJECTILES, true);
        addAbility(FIRE_SPLIT_SHOT, true);
        addAbility(AVATAR_STATE, false);
    }

    /**
     * Colors are packed 0xRRGGBB integers.
     */
    public int getColor() {
        return 0xF2F7FF;
    }

    public int getSecondaryColor() {
        return 0x5DC8FF;
    }

    public int getTertiaryColor() {
        return 0xFFB84D;
    }

    /**
     * Looks the element up by its registered name, so callers such as bindAvatarStateLoadout must
     * handle a null result.
     */
    public static Element get() {
        return getElement("Avatar");
    }

    // Switches to the Avatar element and binds one ability per base element to slots 0-3.
    public static void bindAvatarStateLoadout(Bender bender) {
        Element avatar = get();
        // Nothing changes if Avatar is not registered or the bender lacks it, so the existing
        // bindings are kept in that case.
        if (avatar == null || !bender.hasElement(avatar)) {
            return;
        }

        // If Avatar is not in the list (index -1), the active element stays as it was, but the
        // bindings below are still replaced.
        int avatarIndex = bender.plrData.elements.indexOf(avatar);
        if (avatarIndex >= 0) {
            bender.plrData.activeElementIndex = avatarIndex;
        }

        // Clearing first drops every earlier binding, so after this call only slots 0-3 are bound.
        // EARTH_LAUNCH and WATER_HOMING_PROJECTILES are registered but are not part of this
        // loadout.
        bender.clearBindings();
        bender.bindAbility(AIR_GUST, 0);
        bender.bindAbility(EARTH_SHRAPNEL, 1);
        bender.bindAbility(WATER_WAVE, 2);
        bender.bindAbility(FIRE_SPLIT_SHOT, 3);
    }

    /**
     * Both predicates ignore the bender: this one always returns false, and isDestructivePath
     * always returns true.
     */
    public static boolean isControlledPath(Bender bender) {
        return false;
    }

    public static boolean isDestructivePath(Bender bender) {
        return true;
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        // With the avatarState check below, these names cover all thirteen nodes in the tree,
        // parents as well as leaves. A node added to the constructor but not listed here would let
        // the tree count as complete without it.
        boolean destructiveComplete =
        bender.plrData.canUseUpgrade("avatarDestructivePath")
                && bender.plrData.canUseUpgrade("avatarFirePath")
            && bender.plrData.canUseUpgrade("avatarEarthPath")
            && bender.plrData.canUseUpgrade("avatarWaterPath")
            && bender.plrData.canUseUpgrade("avatarAirPath")
            && bender.plrData.canUseUpgrade("avatarFireSplitShot")
            && bender.plrData.canUseUpgrade("avatarEarthShrapnel")
            && bender.plrData.canUseUpgrade("avatarEarthLaunch")
            && bender.plrData.canUseUpgrade("avatarWaterWave")
            && bender.plrData.canUseUpgrade("avatarWaterHomingProjectiles")
            && bender.plrData.canUseUpgrade("avatarWaterProjectileGuard")
            && bender.plrData.canUseUpgrade("avatarAirGust");

        // The bender must hold Avatar itself plus Air, Water, Earth and Fire. For example, a
        // bender with every upgrade but no Fire gets false.
        return bender.hasElement(this)
            && SubbendingElements.hasAllBaseElements(bender)
                && bender.plrData.canUseUpgrade("avatarState")
            && destructiveComplete;
    }
}
