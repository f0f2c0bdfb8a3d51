// Stand-in for GeckoLib: PlayState, whether a controller keeps playing, written for this mod's calls.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
