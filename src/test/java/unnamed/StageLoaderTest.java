/*
 * Exercises StageLoader against the shipped terrain and stage files. Loading must put every object
 * on its cell and ground; generate must place 90 objects on distinct cells, the same for the same
 * seed. Update draws far objects and marks near ones deferred for render, while shift and tick
 * move and animate everything. Each test gets a fresh terrain, camera and loader but shares the
 * booted Phone, and draws into blank frames from Phone.frame.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class StageLoaderTest {
    // the shipped stage's cells, in file order: actors, billboards, variant-1 actors, props
    private static final int[][] CELLS = { { 12, 8 }, { 19, 9 }, { 14, 14 }, { 18, 16 }, { 13, 11 }, { 20, 12 }, { 15, 6 }, { 17, 7 }, { 11, 12 }, { 16, 9 }, { 14, 10 }, { 18, 5 }, { 21, 14 } };

    private Terrain terrain;
    private Camera camera;
    private RenderContext renderContext;
    private StageLoader stage;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        terrain = new Terrain("/stage/terrain.bin");
        camera = new Camera();
        renderContext = new RenderContext(camera);
        stage = new StageLoader();
        // where the game starts: the middle of the world's first row, looking along +z
        camera.position.x = terrain.worldSize >> 1;
        // 1536 is GameScreen's EYE_HEIGHT, so this eye matches the game's.
        camera.position.y = terrain.heightAt(camera.position.x, 0) + 1536;
    }

    private Image drawFrame() {
        final Image image = Phone.frame();
        // Update then render, in the same order as GameScreen.paint.
        stage.update(renderContext, camera, camera.position.x, camera.position.z, 0L);
        stage.render(renderContext);
        return image;
    }

    @Test
    public void loadsAllFourSectionsOntoTheTerrain() {
        stage.load("/stage/stage.bin", terrain);
        assertEquals(CELLS.length, stage.propCount);
        for (int i = 0; i < CELLS.length; i++) {
            final Character object = stage.getProp(i);
            final Vec3 position = object.getPosition();
            // << 11 multiplies by 2048, so cell (12, 8) is at x 24576, z 16384.
            final int x = CELLS[i][0] << 11;
            final int z = CELLS[i][1] << 11;
            assertEquals(x, position.x);
            assertEquals(z, position.z);
            // Indices 4 and 5 are the billboards, whose 4096 width puts their ends at x ± 2048.
            if (i == 4 || i == 5) {
                assertTrue(object instanceof Billboard);
                // a board rests on the lowest ground under its width
                assertEquals(Math.min(terrain.heightAt(x, z), Math.min(terrain.heightAt(x - 2048, z), terrain.heightAt(x + 2048, z))), position.y);
                // Billboard variants are 0 and 1 in file order.
                assertEquals(i - 4, object.variant);
            } else {
                assertEquals(terrain.heightAt(x, z), position.y);
                // Indices 9 and up are props; 6 to 8 are the variant-1 actors.
                assertEquals(i >= 9 ? Prop.class : SceneObject.class, object.getClass());
                assertEquals(i >= 6 && i <= 8 ? 1 : 0, object.variant);
            }
        }
        // a path with no file leaves the stage empty
        stage.load("/stage/none.bin", terrain);
        assertEquals(0, stage.propCount);
    }

    @Test
    public void generatesOnFreeCellsBySeedAndWrapsRoundTheCamera() {
        // Seed 7 must give 60 SceneObjects followed by 30 Props.
        stage.generate(terrain, 7);
        assertEquals(90, stage.propCount);
        final int[] cells = new int[90];
        for (int i = 0; i < 90; i++) {
            final Vec3 position = stage.getProp(i).getPosition();
            // Cells are numbered x * gridSize + z, and every earlier one is compared, so no two
            // objects may share a cell.
            cells[i] = (position.x >> 11) * terrain.gridSize + (position.z >> 11);
            assertEquals(i < 60 ? SceneObject.class : Prop.class, stage.getProp(i).getClass());
            for (int j = 0; j < i; j++) {
                assertNotEquals(cells[j], cells[i]);
            }
        }
        // The same seed again must give the same cells in the same order.
        stage.generate(terrain, 7);
        for (int i = 0; i < 90; i++) {
            final Vec3 position = stage.getProp(i).getPosition();
            assertEquals(cells[i], (position.x >> 11) * terrain.gridSize + (position.z >> 11));
        }
        // far across the world every object stays within half a world of the camera, on its cell
        final int half = terrain.worldSize >> 1;
        // Several worlds away in x and below zero in z, so objects must be moved by whole worlds
        // to reach the camera.
        camera.position.x = 3 * terrain.worldSize + 1000;
        camera.position.z = -2 * terrain.worldSize - 5000;
        drawFrame();
        for (int i = 0; i < 90; i++) {
            final Vec3 position = stage.getProp(i).getPosition();
            // Each position must lie in the half-open window from camera - half up to camera +
            // half.
            assertTrue(position.x >= camera.position.x - half && position.x < camera.position.x + half);
            assertTrue(position.z >= camera.position.z - half && position.z < camera.position.z + half);
            // Masking back into the grid shows the objects moved by whole worlds only and kept
            // their cells.
            final int cellX = (position.x >> 11) & terrain.gridSize - 1;
            final int cellZ = (position.z >> 11) & terrain.gridSize - 1;
            assertEquals(cells[i], cellX * terrain.gridSize + cellZ);
        }
    }

    @Test
    public void updateDrawsFarObjectsAndDefersNearOnesToRender() {
        stage.load("/stage/stage.bin", terrain);
        final Image image = Phone.frame();
        stage.update(renderContext, camera, camera.position.x, camera.position.z, 0L);
        final int far = Phone.drawn(image);
        assertTrue(far > 0);
        // (15, 6) is near the camera, (12, 8) is not
        assertTrue(stage.getProp(6).isDeferred());
        assertFalse(stage.getProp(0).isDeferred());
        // findProp finds objects by cell; here it must return the near, deferred actor.
        assertSame(stage.getProp(6), stage.findProp(15, 6));
        // billboards are in view but have no cell to be found by
        assertNull(stage.findProp(-1, -1));
        // render must draw the deferred objects, clear their flag and add pixels.
        stage.render(renderContext);
        assertFalse(stage.getProp(6).isDeferred());
        assertTrue(Phone.drawn(image) > far);
        // behind the camera, then beside the view cone: nothing is drawn or found
        for (int yaw = 1024; yaw <= 2048; yaw += 1024) {
            // 1024 is a quarter turn and 2048 a half turn of the 4096 circle.
            camera.yaw = yaw;
            // A blank frame counts zero drawn pixels, so not one pixel may be drawn.
            assertEquals(0, Phone.drawn(drawFrame()));
            assertNull(stage.findProp(15, 6));
        }
    }

    @Test
    public void shiftMovesAndTickAnimatesEveryObject() {
        stage.load("/stage/stage.bin", terrain);
        final int[] rgb = new int[GameScreen.screenWidth * GameScreen.screenHeight];
        final int[] ticked = new int[rgb.length];
        drawFrame().getRGB(rgb, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        for (int i = 0; i < 4; i++) {
            // The ticks are the only change between the two draws, so the frames must differ
            // through the animation.
            stage.tick();
        }
        drawFrame().getRGB(ticked, 0, GameScreen.screenWidth, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        assertFalse(java.util.Arrays.equals(rgb, ticked));
        // Every object must move exactly by dx and dz, with no wrapping: cell (12, 8) goes to x
        // 25576, z 15884.
        stage.shift(1000, -500);
        for (int i = 0; i < CELLS.length; i++) {
            assertEquals((CELLS[i][0] << 11) + 1000, stage.getProp(i).getPosition().x);
            assertEquals((CELLS[i][1] << 11) - 500, stage.getProp(i).getPosition().z);
        }
    }
}
