/*
 * Paints one HudTimer into blank headless frames and checks single pixels against colours taken
 * from the placeholder images, so each check tells one image or digit apart. All the tests share
 * that one HudTimer, built after Phone.boot, so what one test leaves behind, such as state, a
 * flash or messageId, can reach the next. For this reason the message test sets messageId back to
 * -1.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HudTimerTest {
    private static HudTimer hud;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
        hud = new HudTimer(GameScreen.screenWidth, GameScreen.screenHeight);
    }

    /**
     * Reads the top-left pixel of digit d's image, to tell which digit was drawn.
     */
    private static int digit(final int d) throws Exception {
        return Phone.pixel(Image.createImage("/hud/num_" + d + ".png"), 0, 0);
    }

    @Test
    public void paintsBackgroundReadoutsNeedleAndSoftkeys() throws Exception {
        final Image image = Phone.frame();
        final int x = hud.originX;
        final int y = hud.originY;
        // The HUD's origin is 40 rows above the screen's bottom edge.
        assertEquals(GameScreen.screenHeight - 40, y);
        hud.paintAll(image.getGraphics(), true, 0, 100, 83456L, 7, true, 0, 3);
        assertEquals(Phone.color(16), Phone.pixel(image, x + 1, y + 1));
        assertEquals(Phone.color(17), Phone.pixel(image, x + 82, y + 18));
        // 83456 ms shows 01 23 45
        final int[] time = { 20, 0, 28, 1, 38, 2, 46, 3, 56, 4, 64, 5 };
        // Even entries are x offsets from the origin; odd entries are the digit expected there.
        for (int i = 0; i < time.length; i += 2) {
            assertEquals(digit(time[i + 1]), Phone.pixel(image, x + time[i], y + 10));
        }
        // the count as four digits, and a zero first multiplier shown as 1
        assertEquals(digit(0), Phone.pixel(image, x + 133, y + 10));
        assertEquals(digit(7), Phone.pixel(image, x + 157, y + 10));
        assertEquals(digit(1), Phone.pixel(image, x + 136, y + 26));
        assertEquals(digit(3), Phone.pixel(image, x + 148, y + 26));
        // The bottom-left and bottom-right corners of the screen must show images 28 and 29.
        assertEquals(Phone.color(28), Phone.pixel(image, 1, GameScreen.screenHeight - 2));
        assertEquals(Phone.color(29), Phone.pixel(image, GameScreen.screenWidth - 2, GameScreen.screenHeight - 2));
        // the needle turns with the speed: half the maximum points straight right of its pivot
        assertNotEquals(0xFF0000, Phone.pixel(image, x + 105, y + 31));
        // Repaints the same image with speed -50 of 100, after which the needle's red must cover
        // the pixel at 105, 31.
        hud.paint(image.getGraphics(), true, -50, 100, 0L, false);
        assertEquals(0xFF0000, Phone.pixel(image, x + 105, y + 31));
        assertNotEquals(Phone.color(17), Phone.pixel(image, x + 82, y + 18));
    }

    @Test
    public void labelSlidesInAndOutAndState4IsDroppedWhileHidden() {
        // Message 204 is the label watched here; its x is centred on the screen.
        final String label = GameScreen.messages[204];
        // - binds before >>, so this is half of the screen width minus the text width.
        final int labelX = GameScreen.screenWidth - TextRenderer.textWidth(label) >> 1;
        final int font = Phone.color(20);
        hud.setState(0, 1000);
        // The ticks add up, 0, 6 and then 12 more, so the checks fall at 0, 300 and 900 ms into
        // the 1000 ms state. The label must be hidden at first, shown at 300 and gone again at
        // 900.
        final int[] ticks = { 0, 6, 12 };
        final boolean[] shown = { false, true, false };
        for (int i = 0; i < ticks.length; i++) {
            for (int t = 0; t < ticks[i]; t++) {
                hud.tick(50);
            }
            final Image image = Phone.frame();
            hud.paint(image.getGraphics(), true, 0, 100, 0L, false);
            assertEquals(shown[i], Phone.pixel(image, labelX, 5) == font);
        }
        // A state of 4 asked for while the label is hidden leaves the state at 0. Eight ticks then
        // add 400 ms to the 900 already spent, past the 1000 given, and the state must become -1.
        hud.setState(4, 1000);
        assertEquals(0, hud.state);
        for (int t = 0; t < 8; t++) {
            hud.tick(50);
        }
        assertEquals(-1, hud.state);
    }

    @Test
    public void flashBlinksThreeTimes() {
        hud.startFlash();
        int blinks = 0;
        boolean was = false;
        // Samples 40 frames 50 ms apart, counting off-to-on changes of image 33's colour at offset
        // 18, 25. No frame may be lit from 1400 ms on.
        for (int ms = 0; ms < 2000; ms += 50) {
            final Image image = Phone.frame();
            hud.paint(image.getGraphics(), false, 0, 100, 0L, false);
            final boolean on = Phone.pixel(image, hud.originX + 18, hud.originY + 25) == Phone.color(33);
            if (on && !was) {
                blinks++;
            }
            assertFalse(on && ms >= 1400);
            was = on;
            hud.tick(50);
        }
        assertEquals(3, blinks);
    }

    @Test
    public void drawsTheMessageBoxAsACentredBlock() {
        final String[] lines = GameScreen.messageLines(1, GameScreen.screenWidth - 12);
        assertTrue(lines.length > 1);
        // Lines are centred within the screen less 6 pixels each side, and the block is centred
        // vertically at 14 pixels a line.
        final int lineX = 6 + (GameScreen.screenWidth - 12 - TextRenderer.textWidth(lines[0]) >> 1);
        final int lineY = (GameScreen.screenHeight >> 1) - (lines.length >> 1) * 14;
        // Set only for this one paint and cleared before the asserts, so later paints show no
        // message box.
        hud.messageId = 1;
        final Image image = Phone.frame();
        hud.paint(image.getGraphics(), false, 0, 100, 0L, false);
        hud.messageId = -1;
        assertEquals(Phone.color(19), Phone.pixel(image, lineX, lineY));
        // The pixel just left must differ, which shows that the line starts exactly at lineX.
        assertNotEquals(Phone.color(19), Phone.pixel(image, lineX - 1, lineY));
    }

    @Test
    public void drawIconCentresTheOverlayOnTheBottomLeftCorner() {
        final Image image = Phone.frame();
        final Graphics g = image.getGraphics();
        // Draws image 8 with overlay 1 at 50, 50; x 46 on row 59 must lack image 13's colour, so
        // the overlay begins at x 47.
        HudTimer.drawIcon(8, 1, g, 50, 50);
        assertEquals(Phone.color(8), Phone.pixel(image, 50, 50));
        assertEquals(Phone.color(13), Phone.pixel(image, 47, 59));
        assertEquals(Phone.color(13), Phone.pixel(image, 52, 64));
        assertNotEquals(Phone.color(13), Phone.pixel(image, 46, 59));
        int[] bounds = new int[4];
        // getBounds fills the caller's four-int array, here with offsets 17, 3, 158 and 4 from the
        // HUD origin.
        hud.getBounds(bounds);
        assertArrayEquals(new int[] { hud.originX + 17, hud.originY + 3, hud.originX + 158, hud.originY + 4 }, bounds);
    }
}
