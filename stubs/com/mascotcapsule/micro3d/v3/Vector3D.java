// Stand-in for the phone's 3D API class of this name: only the members the game calls.
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;

    /** Scales the vector to length 4096; a zero vector stays zero. */
    public final void unit() {
        final int length = (int) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (length != 0) {
            x = (int) (((long) x << 12) / length);
            y = (int) (((long) y << 12) / length);
            z = (int) (((long) z << 12) / length);
        }
    }
}
