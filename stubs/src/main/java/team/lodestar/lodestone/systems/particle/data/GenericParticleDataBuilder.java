// Stand-in for Lodestone: GenericParticleDataBuilder, sets the easings of a GenericParticleData, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data;

import team.lodestar.lodestone.systems.easing.Easing;

public class GenericParticleDataBuilder {
    protected final float startingValue;
    protected final float middleValue;
    protected final float endingValue;
    protected Easing startToMiddleEasing = Easing.LINEAR;
    protected Easing middleToEndEasing = Easing.LINEAR;

    protected GenericParticleDataBuilder(float startingValue, float middleValue, float endingValue) {
        this.startingValue = startingValue;
        this.middleValue = middleValue;
        this.endingValue = endingValue;
    }

    public GenericParticleDataBuilder setEasing(Easing easing) {
        return setEasing(easing, easing);
    }

    public GenericParticleDataBuilder setEasing(Easing startToMiddle, Easing middleToEnd) {
        this.startToMiddleEasing = startToMiddle;
        this.middleToEndEasing = middleToEnd;
        return this;
    }

    public GenericParticleData build() {
        return new GenericParticleData(startingValue, middleValue, endingValue, startToMiddleEasing, middleToEndEasing);
    }
}
