// Stand-in for Minecraft: ParticleOptions, what a particle call takes, written for this mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
