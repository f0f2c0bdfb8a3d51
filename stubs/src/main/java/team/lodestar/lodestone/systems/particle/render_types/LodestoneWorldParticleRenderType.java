// Stand-in for Lodestone: LodestoneWorldParticleRenderType, how a particle is blended, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.render_types;

/**
 * Only names, unlike Lodestone's blending setup.
 */
public class LodestoneWorldParticleRenderType {
    public static final LodestoneWorldParticleRenderType ADDITIVE = new LodestoneWorldParticleRenderType("additive");
    public static final LodestoneWorldParticleRenderType TRANSPARENT = new LodestoneWorldParticleRenderType("transparent");

    private final String name;

    private LodestoneWorldParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
