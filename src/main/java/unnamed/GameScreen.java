/*
 * Loads messages, terrain and stage in the constructor, then runs a 50 ms loop on its own thread.
 * Each tick, held keys change speed and yaw, the camera moves along its view direction and sits
 * EYE_HEIGHT above the ground, the HUD and stage tick, and a frame is painted before the sleep.
 * Key events only set and clear bits in keys, which the loop reads. The statics give other classes
 * the screen size, the current Graphics, messages, cached images, random numbers and a small
 * vector pool.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas, which runs the stage and the HUD, and the statics that the game's classes
 * share.
 */
public final class GameScreen extends Canvas implements Runnable {
    // the Graphics of the frame being painted
    public static Graphics graphics;
    /**
     * Read after setFullScreenMode, so they cover the whole screen; other classes use them for
     * layout.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String[] messages;

    /**
     * A lazily filled cache indexed by image id, so ids must be 0 to 33.
     */
    private static final Image[] images = new Image[34];
    private static final Random random = new Random();
    /**
     * Holds at most four released vectors; further releases are simply dropped.
     */
    private static final Vec3[] vectorPool = new Vec3[4];
    private static int pooledVectors;

    private static final int MAX_SPEED = 400;
    private static final int EYE_HEIGHT = 1536;

    private final HudTimer hud;
    private final Terrain terrain;
    private final Camera camera;
    private final RenderContext renderContext;
    private final StageLoader stage;
    /**
     * Volatile so that a stop called from another thread is seen by run; clearing it ends the loop
     * at its next check.
     */
    private volatile Thread thread;
    // one bit for each game action held down
    private int keys;
    /**
     * Ranges from 0 to MAX_SPEED, in world units moved per tick.
     */
    private int speed;
    /**
     * Game time in milliseconds, advanced by 50 each tick and passed to the HUD.
     */
    private long time;

    public GameScreen() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        TextRenderer.init();
        messages = loadMessages("/messages.txt");
        hud = new HudTimer(screenWidth, screenHeight);
        terrain = new Terrain("/stage/terrain.bin");
        camera = new Camera();
        // Starts at the middle of the world along x, with z left at 0.
        camera.position.x = terrain.worldSize >> 1;
        renderContext = new RenderContext(camera);
        stage = new StageLoader();
        stage.load("/stage/stage.bin", terrain);
        hud.setState(0, 3000);
    }

    /**
     * Each line of the file is an id, a space and the message's text.
     */
    private static String[] loadMessages(final String path) {
        // Starts empty and grows to the largest id + 1, so missing ids stay null. On any
        // exception, such as a line with no space, reading stops and the entries stored so far are
        // returned. A last line with no trailing newline is not stored.
        String[] table = new String[0];
        try {
            final InputStreamReader in = new InputStreamReader(GameScreen.class.getResourceAsStream(path), "UTF-8");
            final StringBuffer line = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                final String text = line.toString();
                line.setLength(0);
                final int space = text.indexOf(' ');
                final int id = Integer.parseInt(text.substring(0, space));
                if (id >= table.length) {
                    // Example: a table of length 3 and id 7 gives an array of 8 with the first 3
                    // entries copied.
                    final String[] grown = new String[id + 1];
                    System.arraycopy(table, 0, grown, 0, table.length);
                    table = grown;
                }
                table[id] = text.substring(space + 1);
            }
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return table;
    }

    public static Image getImage(final int id) {
        if (images[id] == null) {
            try {
                // Loaded on first use; a missing file becomes an unchecked exception, so callers
                // need no try.
                images[id] = Image.createImage("/img/" + id + ".png");
            } catch (IOException ex) {
                throw new RuntimeException(ex.toString());
            }
        }
        return images[id];
    }

    public static String[] messageLines(final int id, final int width) {
        return TextRenderer.wrapText(messages[id], width);
    }

    // 0 to n - 1 from the game's shared generator
    public static int randomInt(final int n) {
        return nextInt(random, n);
    }

    public static int nextInt(final Random r, final int n) {
        // The unsigned shift clears the sign bit, so the remainder is never negative; n must be
        // positive.
        return (r.nextInt() >>> 1) % n;
    }

    // Brings v into lo..hi by whole periods, so positions wrap round instead of piling up.
    public static int keepInRange(final int v, final int lo, final int hi) {
        // The double modulo handles v below lo, since Java's % keeps the dividend's sign. Example:
        // lo 0, hi 9, v -3 gives period 10 and (-3 % 10 + 10) % 10 = 7.
        final int period = hi - lo + 1;
        return lo + ((v - lo) % period + period) % period;
    }

    // a pooled copy of v, to be handed back to releaseVector
    public static Vec3 borrowVector(final Vector3D v) {
        // Reuses the last pooled vector if there is one, otherwise allocates.
        final Vec3 copy = pooledVectors > 0 ? vectorPool[--pooledVectors] : new Vec3();
        copy.x = v.x;
        copy.y = v.y;
        copy.z = v.z;
        return copy;
    }

    public static void releaseVector(final Vec3 v) {
        if (pooledVectors < vectorPool.length) {
            vectorPool[pooledVectors++] = v;
        }
    }

    public final void start() {
        // Each start replaces the field, so an older thread sees the mismatch in run and exits.
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        thread = null;
    }

    public final void run() {
        while (thread == Thread.currentThread()) {
            // Tests the bit that keyPressed set for that game action.
            if ((keys & 1 << UP) != 0) {
                speed = Math.min(speed + 20, MAX_SPEED);
            }
            if ((keys & 1 << DOWN) != 0) {
                speed = Math.max(speed - 20, 0);
            }
            if ((keys & 1 << LEFT) != 0) {
                // Turns 48 of the 4096 units in a turn per 50 ms tick while the key is held.
                camera.yaw -= 48;
            }
            if ((keys & 1 << RIGHT) != 0) {
                camera.yaw += 48;
            }
            final Vec3 direction = camera.getDirection();
            // Direction is 4096-scaled, so >> 12 leaves speed units: at yaw 0 and speed 400, z
            // grows by 400 a tick.
            camera.position.x += direction.x * speed >> 12;
            camera.position.z += direction.z * speed >> 12;
            camera.position.y = terrain.heightAt(camera.position.x, camera.position.z) + EYE_HEIGHT;
            hud.tick(50);
            stage.tick();
            time += 50;
            repaint();
            // Waits until the pending paint has run, so the next tick does not move the camera
            // during a frame.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                // An interrupt ends the loop at once.
                return;
            }
        }
    }

    protected final void keyPressed(final int keyCode) {
        // getGameAction gives 0 for a key with no action, which sets bit 0, a bit that run never
        // tests.
        keys |= 1 << getGameAction(keyCode);
    }

    protected final void keyReleased(final int keyCode) {
        keys &= ~(1 << getGameAction(keyCode));
    }

    protected final void paint(final Graphics g) {
        // Stored before drawing the stage, because RenderContext draws through
        // GameScreen.graphics.
        graphics = g;
        g.setColor(0x6090C0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Update runs before render; StageLoaderTest shows update drawing far objects and render
        // drawing the deferred near ones.
        stage.update(renderContext, camera, camera.position.x, camera.position.z, 0L);
        stage.render(renderContext);
        hud.paint(g, true, speed, MAX_SPEED, time, false);
    }
}
