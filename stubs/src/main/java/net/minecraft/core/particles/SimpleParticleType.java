// Stand-in for Minecraft: SimpleParticleType, a particle type that is its own options, written for this mod's calls.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name, boolean overrideLimiter) {
        super(overrideLimiter);
        this.name = name;
    }

    @Override
    public SimpleParticleType getType() {
        return this;
    }

    @Override
    public String toString() {
        return name;
    }
}
