// Stand-in for Elementals: a node of an element's upgrade tree, equal by name, written for this mod's calls.
package dev.saperate.elementals.elements;

import java.util.function.Consumer;

public final class Upgrade {
    public final String name;
    public final Upgrade[] children;
    public final boolean exclusive;
    public final int offset;
    public final int cost;

    public Upgrade(String name, Upgrade[] children, boolean exclusive, int offset, int cost) {
        this.name = name;
        this.children = children;
        this.exclusive = exclusive;
        this.offset = offset;
        this.cost = cost;
    }

    public Upgrade(String name, Upgrade[] children, int cost) {
        this(name, children, false, 0, cost);
    }

    public Upgrade(String name, int cost) {
        this(name, new Upgrade[0], cost);
    }

    public Upgrade getUpgradeByNameRecursive(String upgradeName) {
        if (name.equals(upgradeName)) {
            return this;
        }
        for (Upgrade child : children) {
            Upgrade found = child.getUpgradeByNameRecursive(upgradeName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Host: this upgrade and every one below it. */
    public void forEach(Consumer<Upgrade> action) {
        action.accept(this);
        for (Upgrade child : children) {
            child.forEach(action);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Upgrade other && name.equals(other.name);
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
