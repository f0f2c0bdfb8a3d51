// Stand-in for Minecraft: VoxelShape, a collision shape, here the box it was made of (Shapes.create), written for this mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }
}
