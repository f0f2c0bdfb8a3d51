// Stand-in for Elementals: the base elements Air, Water and Fire with placeholder abilities, host machinery.
package dev.saperate.elementals.elements;

import dev.saperate.elementals.data.Bender;

public class BasicElement extends Element {
    private final int color;

    /** One bindable placeholder ability per root upgrade, named after it. */
    public BasicElement(String name, int color, Upgrade[] upgrades) {
        super(name, upgrades);
        this.color = color;
        for (Upgrade upgrade : upgrades) {
            addAbility(new BasicAbility(upgrade.name, 10f), true);
        }
    }

    @Override
    public boolean isSkillTreeComplete(Bender bender) {
        return hasWholeTree(bender);
    }

    @Override
    public int getColor() {
        return color;
    }
}
