/*
 * Subtraction works in place on this vector, and dot shifts by 12 so its product keeps the 4096
 * scale.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Vector3D;

/**
 * A vector with the arithmetic the stage needs, fixed point with 4096 as 1.0.
 */
public final class Vec3 extends Vector3D {

    public final void sub(final Vector3D v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    // Two unit vectors give 4096.
    public final int dot(final Vector3D v) {
        return x * v.x + y * v.y + z * v.z >> 12;
    }
}
