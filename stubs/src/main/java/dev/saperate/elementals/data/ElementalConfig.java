// Stand-in for Elementals: its settings (only the chi cap), written for this mod's calls.
package dev.saperate.elementals.data;

public class ElementalConfig {
    private static final ElementalConfig INSTANCE = new ElementalConfig();

    public int MAX_CHI = 100;

    public static ElementalConfig get() {
        return INSTANCE;
    }
}
