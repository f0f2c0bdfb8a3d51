// Stand-in for GeckoLib: AnimationController, runs its state handler and keeps the animation it sets, written for this mod's calls.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentRawAnimation;
    private RawAnimation pendingAnimation;
    private PlayState playState = PlayState.STOP;

    /**
     * transitionTicks is ignored here, while GeckoLib blends into a new animation over that many
     * ticks.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public T getAnimatable() {
        return animatable;
    }

    public void setAnimation(RawAnimation animation) {
        pendingAnimation = animation;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentRawAnimation;
    }

    // One render pass: ask the handler, keep what it set; STOP leaves nothing playing.
    public PlayState process(AnimationState<T> state, double tick) {
        pendingAnimation = null;
        playState = stateHandler.handle(state.withController(this));
        if (playState == PlayState.STOP || pendingAnimation == null) {
            currentRawAnimation = null;
        } else if (!pendingAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = pendingAnimation;
        }
        return playState;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
