// Stand-in for Lodestone: ColorParticleData, a colour eased from one RGB to another, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data.color;

import java.awt.Color;

import team.lodestar.lodestone.systems.easing.Easing;

public class ColorParticleData {
    public final float r1;
    public final float g1;
    public final float b1;
    public final float r2;
    public final float g2;
    public final float b2;
    public final float coefficient;
    public final Easing colorCurveEasing;

    ColorParticleData(Color start, Color end, float coefficient, Easing easing) {
        this.r1 = start.getRed() / 255.0F;
        this.g1 = start.getGreen() / 255.0F;
        this.b1 = start.getBlue() / 255.0F;
        this.r2 = end.getRed() / 255.0F;
        this.g2 = end.getGreen() / 255.0F;
        this.b2 = end.getBlue() / 255.0F;
        this.coefficient = coefficient;
        this.colorCurveEasing = easing;
    }

    public static ColorParticleDataBuilder create(Color start, Color end) {
        return new ColorParticleDataBuilder(start, end);
    }
}
