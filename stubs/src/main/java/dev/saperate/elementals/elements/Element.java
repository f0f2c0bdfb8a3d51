// Stand-in for Elementals: a bending element, registered by name, with its upgrade tree and abilities, written for this mod's calls.
package dev.saperate.elementals.elements;

import dev.saperate.elementals.data.Bender;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Element {
    private static final Map<String, Element> ELEMENTS = new LinkedHashMap<>();

    public final String name;
    /** The tree's root carries the element's name; the upgrades given are its children. */
    public Upgrade root;
    private final List<Ability> abilities = new ArrayList<>();
    private final List<Ability> bindable = new ArrayList<>();

    public Element(String name, Upgrade[] upgrades) {
        this.name = name;
        this.root = new Upgrade(name, upgrades, 0);
        ELEMENTS.put(name, this);
    }

    public static Element getElement(String name) {
        return ELEMENTS.get(name);
    }

    public static List<Element> getElementList() {
        return new ArrayList<>(ELEMENTS.values());
    }

    /** Host: the element an ability belongs to, or null. */
    public static Element getElementOf(Ability ability) {
        for (Element element : ELEMENTS.values()) {
            if (element.abilities.contains(ability)) {
                return element;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void addAbility(Ability ability, boolean isBindable) {
        abilities.add(ability);
        if (isBindable) {
            bindable.add(ability);
        }
    }

    /** The index-th bindable ability, or null past the end. */
    public Ability getBindableAbility(int index) {
        return index >= 0 && index < bindable.size() ? bindable.get(index) : null;
    }

    /** Host: every ability, bindable or not, in the order added. */
    public List<Ability> getAbilities() {
        return abilities;
    }

    public abstract boolean isSkillTreeComplete(Bender bender);

    /** Host: the bender has the element and every upgrade below the root. */
    protected boolean hasWholeTree(Bender bender) {
        boolean[] complete = {bender.hasElement(this)};
        for (Upgrade upgrade : root.children) {
            upgrade.forEach(u -> complete[0] &= bender.plrData.canUseUpgrade(u.name));
        }
        return complete[0];
    }

    public int getColor() {
        return 0xFFFFFF;
    }

    public int getSecondaryColor() {
        return 0xBBBBBB;
    }

    public int getTertiaryColor() {
        return 0x777777;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Element other && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
