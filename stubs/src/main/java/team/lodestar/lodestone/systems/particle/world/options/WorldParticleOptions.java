// Stand-in for Lodestone: WorldParticleOptions, a built particle's type and data (equal by type, so spawns group by type), written for this mod's calls.
package team.lodestar.lodestone.systems.particle.world.options;

import net.minecraft.core.particles.ParticleOptions;

import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;
import team.lodestar.lodestone.systems.particle.data.spin.SpinParticleData;
import team.lodestar.lodestone.systems.particle.render_types.LodestoneWorldParticleRenderType;
import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

public class WorldParticleOptions implements ParticleOptions {
    public final LodestoneWorldParticleType type;
    public LodestoneWorldParticleRenderType renderType = LodestoneWorldParticleRenderType.ADDITIVE;
    public ColorParticleData colorData;
    public GenericParticleData transparencyData;
    public GenericParticleData scaleData;
    public SpinParticleData spinData;
    public int lifetime = 20;
    public boolean noClip;
    public boolean forceSpawn;
    public boolean fullBright;

    public WorldParticleOptions(LodestoneWorldParticleType type) {
        this.type = type;
    }

    @Override
    public LodestoneWorldParticleType getType() {
        return type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof WorldParticleOptions options && options.type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
