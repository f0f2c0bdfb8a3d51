// Stand-in for Minecraft: Shapes, the collision-shape factory, written for this mod's calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private Shapes() {
    }

    public static VoxelShape create(AABB box) {
        return new VoxelShape(box);
    }
}
