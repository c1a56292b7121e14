/*
 * Rotates an object's offset from the camera into depth and across, then divides by depth for
 * screen position and size. Character.draw calls drawBox for each object. The static table serves
 * the camera's direction and the sway.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the stage's objects onto GameScreen.graphics as seen from the camera, each as a plain box
 * of its projected size. Also holds the game's sine table: 4096 is a whole turn and 1.0.
 */
public final class RenderContext {
    private static final int[] sines = new int[4096];

    static {
        for (int i = 0; i < 4096; i++) {
            // Entry i is the sine of i/4096 of a turn, times 4096, so sines[1024] is 4096.
            sines[i] = (int) (Math.sin(i * Math.PI / 2048) * 4096);
        }
    }

    private final Camera camera;

    public RenderContext(final Camera camera) {
        this.camera = camera;
    }

    public static int sine(final int angle) {
        // The mask wraps any angle, negative ones too, into 0 to 4095.
        return sines[angle & 4095];
    }

    public static int cosine(final int angle) {
        // The cosine is the sine a quarter turn (1024) later; + binds tighter than &.
        return sines[angle + 1024 & 4095];
    }

    /**
     * Draws a box standing at base, width and height in world units, with its top half moved
     * sway units across; an outline when distant. Nothing is drawn at or behind the eye.
     */
    public final void drawBox(final Vector3D base, final int width, final int height, final int sway, final int color, final boolean distant) {
        final Vector3D eye = camera.position;
        final Vec3 direction = camera.getDirection();
        final int dx = base.x - eye.x;
        final int dz = base.z - eye.z;
        // depth along the view direction, across at right angles to it, to the right positive
        final int depth = dx * direction.x + dz * direction.z >> 12;
        // Anything nearer than 256 along the view is skipped, which also keeps the divisions below
        // away from zero.
        if (depth < 256) {
            return;
        }
        // Example: at yaw 0, with direction (0, 4096), dx 500 and dz 1000 give depth 1000 and
        // across 500.
        final int across = dx * direction.z - dz * direction.x >> 12;
        // the focal length of half the screen width gives a view of 90 degrees
        final int focal = GameScreen.screenWidth >> 1;
        // On a 240-wide screen the focal length is 120, so across 500 at depth 1000 lands at x 120
        // + 60 = 180.
        final int x = focal + across * focal / depth;
        final int y = (GameScreen.screenHeight >> 1) - (base.y - eye.y) * focal / depth;
        // The +1 keeps even far boxes at least one pixel wide and tall.
        final int w = width * focal / depth + 1;
        final int h = height * focal / depth + 1;
        final Graphics g = GameScreen.graphics;
        g.setColor(color);
        if (distant) {
            // The outline spans from the base y up the full height.
            g.drawRect(x - (w >> 1), y - h, w, h);
        } else {
            // The bottom half sits directly above the base y; the top half is shifted sideways by
            // the projected sway.
            g.fillRect(x - (w >> 1), y - (h >> 1), w, h - (h >> 1));
            g.fillRect(x - (w >> 1) + sway * focal / depth, y - h, w, h >> 1);
        }
    }
}
