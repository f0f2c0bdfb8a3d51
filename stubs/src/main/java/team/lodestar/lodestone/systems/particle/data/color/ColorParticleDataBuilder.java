// Stand-in for Lodestone: ColorParticleDataBuilder, sets a ColorParticleData's coefficient and easing, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data.color;

import java.awt.Color;

import team.lodestar.lodestone.systems.easing.Easing;

public class ColorParticleDataBuilder {
    private final Color start;
    private final Color end;
    private float coefficient = 1.0F;
    private Easing easing = Easing.LINEAR;

    ColorParticleDataBuilder(Color start, Color end) {
        this.start = start;
        this.end = end;
    }

    public ColorParticleDataBuilder setCoefficient(float coefficient) {
        this.coefficient = coefficient;
        return this;
    }

    public ColorParticleDataBuilder setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    public ColorParticleData build() {
        return new ColorParticleData(start, end, coefficient, easing);
    }
}
