// Stand-in for Lodestone: WorldParticleBuilder, gathers particle data and spawns through the level's addParticle, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.builder;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import team.lodestar.lodestone.systems.particle.data.GenericParticleData;
import team.lodestar.lodestone.systems.particle.data.color.ColorParticleData;
import team.lodestar.lodestone.systems.particle.data.spin.SpinParticleData;
import team.lodestar.lodestone.systems.particle.render_types.LodestoneWorldParticleRenderType;
import team.lodestar.lodestone.systems.particle.world.options.WorldParticleOptions;
import team.lodestar.lodestone.systems.particle.world.type.LodestoneWorldParticleType;

public class WorldParticleBuilder {
    private final WorldParticleOptions options;
    private double maxXOffset;
    private double maxYOffset;
    private double maxZOffset;
    private double maxXSpeed;
    private double maxYSpeed;
    private double maxZSpeed;
    private double xMotion;
    private double yMotion;
    private double zMotion;

    private WorldParticleBuilder(LodestoneWorldParticleType type) {
        this.options = new WorldParticleOptions(type);
    }

    public static WorldParticleBuilder create(LodestoneWorldParticleType type) {
        return new WorldParticleBuilder(type);
    }

    public WorldParticleBuilder setRenderType(LodestoneWorldParticleRenderType renderType) {
        options.renderType = renderType;
        return this;
    }

    public WorldParticleBuilder setColorData(ColorParticleData colorData) {
        options.colorData = colorData;
        return this;
    }

    public WorldParticleBuilder setTransparencyData(GenericParticleData transparencyData) {
        options.transparencyData = transparencyData;
        return this;
    }

    public WorldParticleBuilder setScaleData(GenericParticleData scaleData) {
        options.scaleData = scaleData;
        return this;
    }

    public WorldParticleBuilder setSpinData(SpinParticleData spinData) {
        options.spinData = spinData;
        return this;
    }

    public WorldParticleBuilder setLifetime(int lifetime) {
        options.lifetime = lifetime;
        return this;
    }

    public WorldParticleBuilder setRandomOffset(double x, double y, double z) {
        maxXOffset = x;
        maxYOffset = y;
        maxZOffset = z;
        return this;
    }

    public WorldParticleBuilder setRandomMotion(double x, double y, double z) {
        maxXSpeed = x;
        maxYSpeed = y;
        maxZSpeed = z;
        return this;
    }

    public WorldParticleBuilder addMotion(Vec3 motion) {
        xMotion += motion.x;
        yMotion += motion.y;
        zMotion += motion.z;
        return this;
    }

    public WorldParticleBuilder enableNoClip() {
        options.noClip = true;
        return this;
    }

    public WorldParticleBuilder enableForcedSpawn() {
        options.forceSpawn = true;
        return this;
    }

    public WorldParticleBuilder setFullBrightLighting() {
        options.fullBright = true;
        return this;
    }

    // Random motion and offset each point a random direction, scaled by a random share of their maximum.
    public WorldParticleBuilder spawn(Level level, double x, double y, double z) {
        RandomSource random = level.random;
        double[] motion = randomVector(random, maxXSpeed, maxYSpeed, maxZSpeed);
        double[] offset = randomVector(random, maxXOffset, maxYOffset, maxZOffset);
        level.addParticle(options, x + offset[0], y + offset[1], z + offset[2],
                xMotion + motion[0], yMotion + motion[1], zMotion + motion[2]);
        return this;
    }

    private static double[] randomVector(RandomSource random, double maxX, double maxY, double maxZ) {
        double yaw = random.nextFloat() * Math.PI * 2.0;
        double pitch = random.nextFloat() * Math.PI - Math.PI / 2.0;
        return new double[]{
                Math.sin(yaw) * Math.cos(pitch) * random.nextFloat() * maxX,
                Math.sin(pitch) * random.nextFloat() * maxY,
                Math.cos(yaw) * Math.cos(pitch) * random.nextFloat() * maxZ};
    }
}
