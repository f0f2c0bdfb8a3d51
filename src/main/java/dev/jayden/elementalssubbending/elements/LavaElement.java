/*
 * Registers the Lava element with four ability branches (flow, spike, magma armor, shuriken), each
 * holding tier upgrades, and decides when the tree is finished. Completion needs Earth or Fire as
 * a base element and every leaf upgrade in each branch.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.elements.abilities.LavaFlowAbility;
import dev.jayden.elementalssubbending.elements.abilities.LavaShurikenAbility;
import dev.jayden.elementalssubbending.elements.abilities.LavaSpikeAbility;
import dev.jayden.elementalssubbending.elements.abilities.MagmaArmorAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.PlayerData;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

public class LavaElement extends Element {

    public LavaElement() {
        // Flow range and duration, spike power, and shuriken range and control go two tiers deep,
        // with II nested under I. Spike count, both magma armor upgrades and shuriken heat are
        // single-tier leaves.
        super("Lava", new Upgrade[]{
                new Upgrade("lavaFlow", new Upgrade[]{
                        new Upgrade("lavaFlowRangeI", new Upgrade[]{
                                new Upgrade("lavaFlowRangeII", 1)
                        }, 1),
                        new Upgrade("lavaFlowDurationI", new Upgrade[]{
                                new Upgrade("lavaFlowDurationII", 2)
                        }, 2)
                }, 2),
                new Upgrade("lavaSpike", new Upgrade[]{
                        new Upgrade("lavaSpikePowerI", new Upgrade[]{
                                new Upgrade("lavaSpikePowerII", 2)
                        }, 2),
                        new Upgrade("lavaSpikeCountI", 1)
                }, 3),
                new Upgrade("magmaArmor", new Upgrade[]{
                        new Upgrade("magmaArmorDurationI", 1),
                        new Upgrade("magmaArmorHeatI", 2)
                }, 3),
                new Upgrade("lavaShuriken", new Upgrade[]{
                        new Upgrade("lavaShurikenRangeI", new Upgrade[]{
                                new Upgrade("lavaShurikenRangeII", 2)
                        }, 1),
                        new Upgrade("lavaShurikenControlI", new Upgrade[]{
                                new Upgrade("lavaShurikenControlII", 2)
                        }, 2),
                        new Upgrade("lavaShurikenHeatI", 1)
                }, 4)
        });

        // All four abilities are added with the same true flag and are not kept in fields.
        addAbility(new LavaFlowAbility(), true);
        addAbility(new LavaSpikeAbility(), true);
        addAbility(new MagmaArmorAbility(), true);
        addAbility(new LavaShurikenAbility(), true);
    }

    public int getColor() {
        return 0xFF8A24;
    }

    public int getSecondaryColor() {
        return 0xC7361A;
    }

    public int getTertiaryColor() {
        return 0x3D2420;
    }

    public static Element get() {
        return Element.getElement("Lava");
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        PlayerData data = bender.plrData;
        return SubbendingElements.hasAnyBaseElement(bender, "Earth", "Fire")
                && data.canUseUpgrade("lavaFlowRangeII")
                && data.canUseUpgrade("lavaFlowDurationII")
                && data.canUseUpgrade("lavaSpikePowerII")
                && data.canUseUpgrade("lavaSpikeCountI")
                && data.canUseUpgrade("magmaArmorDurationI")
                && data.canUseUpgrade("magmaArmorHeatI")
                && data.canUseUpgrade("lavaShurikenRangeII")
                && data.canUseUpgrade("lavaShurikenControlII")
                && data.canUseUpgrade("lavaShurikenHeatI");
    }
}
