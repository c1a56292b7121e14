/*
 * Holds the viewpoint that GameScreen moves each tick and RenderContext projects against; yaw
 * becomes a direction through the shared sine table.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * The eye: a position and a yaw, 4096 a whole turn. Yaw 0 looks along +z, and a larger yaw turns
 * right, towards +x.
 */
public final class Camera {
    public final Vector3D position = new Vector3D();
    public int yaw;
    /**
     * One reused vector: each getDirection call overwrites it, so a caller must not keep it across
     * calls.
     */
    private final Vec3 direction = new Vec3();

    // the unit view direction in the x-z plane
    public final Vec3 getDirection() {
        direction.x = RenderContext.sine(yaw);
        direction.z = RenderContext.cosine(yaw);
        return direction;
    }
}
