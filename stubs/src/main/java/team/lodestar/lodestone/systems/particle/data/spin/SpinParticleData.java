// Stand-in for Lodestone: SpinParticleData, a particle's spin from start to end plus an offset, written for this mod's calls.
package team.lodestar.lodestone.systems.particle.data.spin;

import team.lodestar.lodestone.systems.easing.Easing;
import team.lodestar.lodestone.systems.particle.data.GenericParticleData;

public class SpinParticleData extends GenericParticleData {
    public final float spinOffset;

    SpinParticleData(float start, float end, float spinOffset, Easing easing) {
        super(start, (start + end) / 2.0F, end, easing, easing);
        this.spinOffset = spinOffset;
    }

    public static SpinParticleDataBuilder create(float start, float end) {
        return new SpinParticleDataBuilder(start, end);
    }
}
