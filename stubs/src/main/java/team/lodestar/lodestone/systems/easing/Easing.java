// Stand-in for Lodestone: Easing, named easing curves over 0..1, written for this mod's calls.
package team.lodestar.lodestone.systems.easing;

import java.util.function.DoubleUnaryOperator;

public abstract class Easing {
    public static final Easing LINEAR = of("linear", t -> t);
    public static final Easing SINE_IN = of("sineIn", t -> 1.0 - Math.cos(t * Math.PI / 2.0));
    public static final Easing SINE_OUT = of("sineOut", t -> Math.sin(t * Math.PI / 2.0));
    public static final Easing QUAD_IN = of("quadIn", t -> t * t);
    public static final Easing QUAD_OUT = of("quadOut", t -> 1.0 - (1.0 - t) * (1.0 - t));

    public final String name;

    protected Easing(String name) {
        this.name = name;
    }

    public abstract float ease(float t);

    private static Easing of(String name, DoubleUnaryOperator curve) {
        return new Easing(name) {
            @Override
            public float ease(float t) {
                return (float) curve.applyAsDouble(t);
            }
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
