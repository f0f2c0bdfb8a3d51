/*
 * Registers the Plant element with vine whip, root snare and plant healing branches plus a
 * standalone plantMastery leaf. Completion means holding Water and being able to use every leaf
 * upgrade.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.elements.abilities.PlantHealAbility;
import dev.jayden.elementalssubbending.elements.abilities.RootSnareAbility;
import dev.jayden.elementalssubbending.elements.abilities.VineWhipAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.PlayerData;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

public class PlantElement extends Element {

    public PlantElement() {
        // Each ability node holds a two-tier chain and one single-tier sibling. plantMastery has
        // no children and sits beside the ability roots.
        super("Plant", new Upgrade[]{
                new Upgrade("vineWhip", new Upgrade[]{
                        new Upgrade("vineWhipRangeI", new Upgrade[]{
                                new Upgrade("vineWhipRangeII", 1)
                        }, 1),
                        new Upgrade("vineWhipPowerI", 2)
                }, 2),
                new Upgrade("rootSnare", new Upgrade[]{
                        new Upgrade("rootSnareHoldI", new Upgrade[]{
                                new Upgrade("rootSnareHoldII", 2)
                        }, 2),
                        new Upgrade("rootSnareRadiusI", 1)
                }, 3),
                new Upgrade("plantHealing", new Upgrade[]{
                        new Upgrade("plantHealingPowerI", new Upgrade[]{
                                new Upgrade("plantHealingPowerII", 2)
                        }, 2),
                        new Upgrade("plantHealingEfficiencyI", 1)
                }, 3),
                new Upgrade("plantMastery", 4)
        });

        // The abilities are constructed inline, so nothing else in these files holds a reference
        // to them.
        addAbility(new VineWhipAbility(), true);
        addAbility(new RootSnareAbility(), true);
        addAbility(new PlantHealAbility(), true);
    }

    public int getColor() {
        return 0x71C65B;
    }

    public int getSecondaryColor() {
        return 0x2F7E45;
    }

    public int getTertiaryColor() {
        return 0x18452C;
    }

    public static Element get() {
        return Element.getElement("Plant");
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        PlayerData data = bender.plrData;
        return SubbendingElements.hasAnyBaseElement(bender, "Water")
                && data.canUseUpgrade("vineWhipRangeII")
                && data.canUseUpgrade("vineWhipPowerI")
                && data.canUseUpgrade("rootSnareHoldII")
                && data.canUseUpgrade("rootSnareRadiusI")
                && data.canUseUpgrade("plantHealingPowerII")
                && data.canUseUpgrade("plantHealingEfficiencyI")
                && data.canUseUpgrade("plantMastery");
    }
}
