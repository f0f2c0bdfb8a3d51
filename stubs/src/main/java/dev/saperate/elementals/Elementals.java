// Stand-in for Elementals: the host mod's entry (base elements, items, game rule, bender ticking), written for this mod's calls.
package dev.saperate.elementals;

import dev.saperate.elementals.data.Bender;
import dev.saperate.elementals.elements.BasicElement;
import dev.saperate.elementals.elements.Upgrade;
import dev.saperate.elementals.elements.earth.EarthElement;
import dev.saperate.elementals.entities.earth.EarthBlockEntity;
import dev.saperate.elementals.items.ElementalsItems;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameRules;

public class Elementals {
    public static final String MOD_ID = "elementals";
    public static final GameRules.Key<GameRules.BooleanValue> BENDING_GRIEFING =
            GameRules.register("bendingGriefing", GameRules.Category.MISC, GameRules.BooleanValue.create(true));
    private static boolean initialized;

    /** Host: loads Elementals once: the elements Air, Water, Earth and Fire, its items and entity, and the server tick that ticks each online bender. */
    public static synchronized void onInitialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        new BasicElement("Air", 0xDDEEFF, new Upgrade[]{
                new Upgrade("airGust", new Upgrade[]{new Upgrade("airGustRange", 1)}, 1),
                new Upgrade("airBall", 2),
                new Upgrade("airScooter", 2)});
        new BasicElement("Water", 0x3A7BD5, new Upgrade[]{
                new Upgrade("waterJet", new Upgrade[]{new Upgrade("waterJetRange", 1)}, 1),
                new Upgrade("waterHealing", 2),
                new Upgrade("waterShield", 2)});
        new EarthElement();
        new BasicElement("Fire", 0xFF5A1F, new Upgrade[]{
                new Upgrade("fireBall", new Upgrade[]{new Upgrade("fireBallPower", 1)}, 1),
                new Upgrade("fireWall", 2),
                new Upgrade("fireJet", 2)});
        ElementalsItems.register();
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, "earth_block"), EarthBlockEntity.TYPE);
        ServerTickEvents.END_SERVER_TICK.register(Bender::tickAll);
    }
}
