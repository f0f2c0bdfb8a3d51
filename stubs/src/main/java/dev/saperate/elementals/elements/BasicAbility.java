// Stand-in for Elementals: the placeholder ability of the base elements (spends its chi and ends), host machinery.
package dev.saperate.elementals.elements;

import dev.saperate.elementals.data.Bender;

public class BasicAbility implements Ability {
    public final String name;
    public final float chiCost;
    public int uses;

    public BasicAbility(String name, float chiCost) {
        this.name = name;
        this.chiCost = chiCost;
    }

    @Override
    public void onCall(Bender bender, long deltaT) {
        if (bender.reduceChi(chiCost)) {
            uses++;
        }
        bender.setCurrAbility(null);
    }

    @Override
    public void onRemove(Bender bender) {
    }

    @Override
    public String toString() {
        return name;
    }
}
