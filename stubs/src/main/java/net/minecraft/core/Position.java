// Stand-in for Minecraft: Position (a point with x/y/z; Vec3 implements it), written for this mod's calls.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
