// Stand-in for Lodestone: GenericParticleData, a start/middle/end value eased over a particle's life, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data;

import team.lodestar.lodestone.systems.easing.Easing;

public class GenericParticleData {
    public final float startingValue;
    public final float middleValue;
    public final float endingValue;
    public final Easing startToMiddleEasing;
    public final Easing middleToEndEasing;

    protected GenericParticleData(float startingValue, float middleValue, float endingValue,
                                  Easing startToMiddleEasing, Easing middleToEndEasing) {
        this.startingValue = startingValue;
        this.middleValue = middleValue;
        this.endingValue = endingValue;
        this.startToMiddleEasing = startToMiddleEasing;
        this.middleToEndEasing = middleToEndEasing;
    }

    public static GenericParticleDataBuilder create(float start, float middle, float end) {
        return new GenericParticleDataBuilder(start, middle, end);
    }

    // The value at a point of the particle's life (0..1): start to middle over the first half, then to the end.
    public float getValue(float lifeProgress) {
        if (lifeProgress < 0.5F) {
            return startingValue + (middleValue - startingValue) * startToMiddleEasing.ease(lifeProgress * 2.0F);
        }
        return middleValue + (endingValue - middleValue) * middleToEndEasing.ease(lifeProgress * 2.0F - 1.0F);
    }
}
