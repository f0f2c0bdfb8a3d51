// Stand-in for Lodestone: LodestoneParticleTypes, the registered Lodestone particle types, written for this mod's calls.
package team.lodestar.lodestone.registry.common.particle;

import java.util.function.Supplier;

import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

public class LodestoneParticleTypes {
    public static final Supplier<LodestoneWorldParticleType> WISP_PARTICLE = register("wisp");
    public static final Supplier<LodestoneWorldParticleType> SPARK_PARTICLE = register("spark");
    public static final Supplier<LodestoneWorldParticleType> SMOKE_PARTICLE = register("smoke");
    public static final Supplier<LodestoneWorldParticleType> SPARKLE_PARTICLE = register("sparkle");

    private static Supplier<LodestoneWorldParticleType> register(String name) {
        // Each type is made at once and never registered, whereas Lodestone registers its particle
        // types in the game's particle registry.
        LodestoneWorldParticleType type = new LodestoneWorldParticleType("lodestone:" + name);
        return () -> type;
    }
}
