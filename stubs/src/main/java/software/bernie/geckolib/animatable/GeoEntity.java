// Stand-in for GeckoLib: GeoEntity, a GeoAnimatable entity, written for this mod's calls.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
}
