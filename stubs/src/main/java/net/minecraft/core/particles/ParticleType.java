// Stand-in for Minecraft: ParticleType, the kind of a particle, written for this mod's calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
