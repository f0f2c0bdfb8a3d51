// Stand-in for Elementals: its earth armour items, registered on first use, written for this mod's calls.
package dev.saperate.elementals.items;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ElementalsItems {
    public static final Supplier<EarthArmorItem> EARTH_HELMET = item("earth_helmet");
    public static final Supplier<EarthArmorItem> EARTH_CHESTPLATE = item("earth_chestplate");
    public static final Supplier<EarthArmorItem> EARTH_LEGGINGS = item("earth_leggings");
    public static final Supplier<EarthArmorItem> EARTH_BOOTS = item("earth_boots");

    private static Supplier<EarthArmorItem> item(String name) {
        EarthArmorItem[] made = new EarthArmorItem[1];
        return () -> {
            synchronized (made) {
                if (made[0] == null) {
                    made[0] = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("elementals", name),
                            new EarthArmorItem(new Item.Properties().stacksTo(1)));
                }
                return made[0];
            }
        };
    }

    /** Host: registers the items (called by Elementals.onInitialize). */
    public static void register() {
        EARTH_HELMET.get();
        EARTH_CHESTPLATE.get();
        EARTH_LEGGINGS.get();
        EARTH_BOOTS.get();
    }
}
