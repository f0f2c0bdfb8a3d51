// Stand-in for Lodestone: SpinParticleDataBuilder, sets a SpinParticleData's offset and easing, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data.spin;

import team.lodestar.lodestone.systems.easing.Easing;

public class SpinParticleDataBuilder {
    private final float start;
    private final float end;
    private float spinOffset;
    private Easing easing = Easing.LINEAR;

    SpinParticleDataBuilder(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public SpinParticleDataBuilder setSpinOffset(float spinOffset) {
        this.spinOffset = spinOffset;
        return this;
    }

    public SpinParticleDataBuilder setEasing(Easing easing) {
        this.easing = easing;
        return this;
    }

    public SpinParticleData build() {
        return new SpinParticleData(start, end, spinOffset, easing);
    }
}
