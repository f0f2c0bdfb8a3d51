/*
 * Registers the Energy element with a single energyBending upgrade and its one ability, which is
 * kept in a static field. The tree is complete once the bender holds Energy and can use that
 * upgrade.
 */
package dev.jayden.elementalssubbending.elements;

import dev.jayden.elementalssubbending.elements.abilities.EnergyBendingAbility;
import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;
import dev.saperate.elementals.elements.Upgrade;

public class EnergyElement extends Element {

    public static final EnergyBendingAbility ENERGY_BENDING = new EnergyBendingAbility();

    public EnergyElement() {
        super("Energy", new Upgrade[]{
                new Upgrade("energyBending", 0)
        });

        addAbility(ENERGY_BENDING, true);
    }

    public int getColor() {
        return 0x8FFFE0;
    }

    public int getSecondaryColor() {
        return 0x36CFA2;
    }

    public int getTertiaryColor() {
        return 0xE9FFF8;
    }

    public static Element get() {
        return Element.getElement("Energy");
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        // Unlike Combustion, Lava and Plant, no base element is required here.
        return bender.hasElement(this) && bender.plrData.canUseUpgrade("energyBending");
    }
}
