/*
 * Runs the real MIDlet in MicroEmulator's headless runner and polls up to ten seconds for a
 * display image. It then scans the frame: the HUD background colour must appear in the bottom 40
 * rows and some object colour above them.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

public class GameMidletTest {
    @Test
    public void startsInTheHeadlessPhoneAndPaintsTheStageAndHud() throws Exception {
        // Starts the real MIDlet in MicroEmulator's headless runner.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.GameMidlet" });
        Image frame = null;
        for (int i = 0; i < 100 && frame == null; i++) {
            Thread.sleep(100);
            // The display image stays null until the emulator has painted.
            frame = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        }
        assertNotNull(frame);
        // Gives the game loop time to paint full frames before the frame is read.
        Thread.sleep(500);
        final int hud = Phone.color(16);
        // The colours of both SceneObject variants, both Billboard variants and Prop.
        final int[] objects = { 0x227722, 0x88AA22, 0xE0A000, 0xE0A001, 0x806040 };
        boolean hudShown = false;
        boolean objectShown = false;
        for (int y = 0; y < GameScreen.screenHeight; y++) {
            for (int x = 0; x < GameScreen.screenWidth; x++) {
                final int rgb = Phone.pixel(frame, x, y);
                hudShown |= rgb == hud && y >= GameScreen.screenHeight - 40;
                for (int i = 0; i < objects.length; i++) {
                    objectShown |= rgb == objects[i] && y < GameScreen.screenHeight - 40;
                }
            }
        }
        assertTrue(hudShown);
        assertTrue(objectShown);
    }
}
