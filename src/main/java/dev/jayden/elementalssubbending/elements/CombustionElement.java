/*
 * Registers the Combustion element with three ability branches (beam, concussive blast, burst
 * step) and a standalone combustionMastery leaf, and decides when its tree counts as finished.
 * Completion needs the bender to hold Fire and to be able to use every leaf upgrade.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.elements.abilities.BurstStepAbility;
import dev.jayden.elementalssubbending.elements.abilities.CombustionBeamAbility;
import dev.jayden.elementalssubbending.elements.abilities.ConcussiveBlastAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.data.PlayerData;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

public class CombustionElement extends Element {

    public CombustionElement() {
        super("Combustion", new Upgrade[]{
                new Upgrade("combustionBeam", new Upgrade[]{
                        new Upgrade("combustionBeamRangeI", new Upgrade[]{
                                new Upgrade("combustionBeamRangeII", 1)
                        }, 1),
                        new Upgrade("combustionBeamPowerI", new Upgrade[]{
                                new Upgrade("combustionBeamPowerII", 2)
                        }, 2)
                }, 2),
                new Upgrade("concussiveBlast", new Upgrade[]{
                        new Upgrade("concussiveRadiusI", new Upgrade[]{
                                new Upgrade("concussiveRadiusII", 2)
                        }, 1),
                        new Upgrade("concussiveControlI", 1)
                }, 3),
                new Upgrade("burstStep", new Upgrade[]{
                        new Upgrade("burstStepRangeI", new Upgrade[]{
                                new Upgrade("burstStepRangeII", 1)
                        }, 1),
                        new Upgrade("burstStepEfficiencyI", 2)
                }, 2),
                new Upgrade("combustionMastery", 4)
        });

        // The abilities are created fresh here rather than kept in static fields, so no other code
        // in these files can bind them by reference.
        addAbility(new CombustionBeamAbility(), true);
        addAbility(new ConcussiveBlastAbility(), true);
        addAbility(new BurstStepAbility(), true);
    }

    public int getColor() {
        return 0xFFF1A6;
    }

    public int getSecondaryColor() {
        return 0xFF6B22;
    }

    public int getTertiaryColor() {
        return 0x7A1F12;
    }

    public static Element get() {
        return Element.getElement("Combustion");
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        PlayerData data = bender.plrData;
        return SubbendingElements.hasAnyBaseElement(bender, "Fire")
                && data.canUseUpgrade("combustionBeamRangeII")
                && data.canUseUpgrade("combustionBeamPowerII")
                && data.canUseUpgrade("concussiveRadiusII")
                && data.canUseUpgrade("concussiveControlI")
                && data.canUseUpgrade("burstStepRangeII")
                && data.canUseUpgrade("burstStepEfficiencyI")
                && data.canUseUpgrade("combustionMastery");
    }
}
