// Stand-in for Minecraft: ParticleTypes, the vanilla particle types this mod names, written for this mod's calls.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType FLAME = register("flame");
    public static final SimpleParticleType CLOUD = register("cloud");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke");

    /**
     * Registered nowhere, unlike Minecraft's particle types.
     */
    private static SimpleParticleType register(String name) {
        return new SimpleParticleType("minecraft:" + name, false);
    }
}
