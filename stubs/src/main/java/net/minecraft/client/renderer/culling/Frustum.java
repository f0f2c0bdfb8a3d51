// Stand-in for Minecraft: Frustum, here a view-distance sphere around the camera, written for this mod's calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 camera;
    private final double viewDistance;

    public Frustum(Vec3 camera, double viewDistance) {
        this.camera = camera;
        this.viewDistance = viewDistance;
    }

    public boolean isVisible(AABB box) {
        double dx = Math.max(0.0, Math.max(box.minX - camera.x, camera.x - box.maxX));
        double dy = Math.max(0.0, Math.max(box.minY - camera.y, camera.y - box.maxY));
        double dz = Math.max(0.0, Math.max(box.minZ - camera.z, camera.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= viewDistance * viewDistance;
    }
}
