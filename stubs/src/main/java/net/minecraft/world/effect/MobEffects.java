// Stand-in for Minecraft: MobEffects, written for this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness");
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue");
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance");
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance");
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision");
    public static final Holder<MobEffect> SATURATION = register("saturation");
    public static final Holder<MobEffect> GLOWING = register("glowing");

    private MobEffects() {
    }

    /**
     * Builds an unregistered holder around a bare named effect, where the game registers each
     * effect, with its category and color, in the mob effect registry.
     */
    private static Holder<MobEffect> register(String name) {
        return new Holder.Reference<>(ResourceKey.createRaw(ResourceLocation.withDefaultNamespace("mob_effect"),
                ResourceLocation.withDefaultNamespace(name)), new MobEffect(name));
    }
}
