/*
 * Package-private helpers that the element classes use to test which base elements a bender holds,
 * looking each element up by name in the element registry.
 */
package dev.jayden.elementalssubbending.elements;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.Element;

final class SubbendingElements {
    private SubbendingElements() {
    }

    /**
     * Stops at the first name the bender holds. Names with no registered element are skipped, and
     * an empty name list gives false.
     */
    static boolean hasAnyBaseElement(Bender bender, String... names) {
        for (String name : names) {
            Element element = Element.getElement(name);
            if (element != null && bender.hasElement(element)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasAllBaseElements(Bender bender) {
        return hasAnyBaseElement(bender, "Air")
                && hasAnyBaseElement(bender, "Water")
                && hasAnyBaseElement(bender, "Earth")
                && hasAnyBaseElement(bender, "Fire");
    }
}
