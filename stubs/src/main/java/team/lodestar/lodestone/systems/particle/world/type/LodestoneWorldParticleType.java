// Stand-in for Lodestone: LodestoneWorldParticleType, a named Lodestone particle type, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.world.type;

import net.minecraft.core.particles.ParticleType;

import team.lodestar.lodestone.systems.particle.world.options.WorldParticleOptions;

public class LodestoneWorldParticleType extends ParticleType<WorldParticleOptions> {
    private final String name;

    public LodestoneWorldParticleType(String name) {
        super(false);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
