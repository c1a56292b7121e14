/*
 * Tests TextRenderer's measuring, truncating, wrapping and drawing against fixed glyph widths.
 * Phone.boot runs once before all tests. The drawing tests then render into a Phone.frame image
 * and compare single pixels with the colour that Phone.color gives for the font number passed to
 * the draw call.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextRendererTest {
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void measuresTextAndTabs() {
        assertEquals(8, TextRenderer.charWidth('A'));
        assertEquals(8, TextRenderer.charWidth('\u00a0'));
        assertEquals(0, TextRenderer.charWidth('\u200b'));
        assertEquals(0, TextRenderer.charWidth('~'));
        // 'A' is 8 wide, so a total of 19 leaves 3 for '!'.
        assertEquals(19, TextRenderer.textWidth("A!A"));
        // a tab sets the width outright: 3 spaces, then the glyph after it
        assertEquals(3 * 8 + 8, TextRenderer.textWidth("AAAAAA\\t3 A"));
    }

    @Test
    public void truncatesWithSuffix() {
        // At width 40 four 8-wide letters (32) still fit together with the ".." suffix.
        assertEquals("ABCD..", TextRenderer.truncateWithSuffix("ABCDEFGH", 40, ".."));
        assertEquals("ABC", TextRenderer.truncateWithSuffix("ABC", 40, ".."));
    }

    @Test
    public void drawsEachGlyphCellAndKeepsTheClip() {
        final Image image = Phone.frame();
        final Graphics g = image.getGraphics();
        g.setClip(0, 0, 150, 100);
        final int font = Phone.color(18);
        // glyph cells are 10 x 10 and advance by the glyph's width
        TextRenderer.drawText("A!", g, 20, 30, 18);
        // "A!" is drawn at x 20: '!' starts at 28 after A's 8-pixel advance, and its 10-pixel cell
        // spans x 28 to 37 and y 30 to 39, so x 38 and y 40 stay unset.
        assertEquals(font, Phone.pixel(image, 20, 30));
        assertEquals(font, Phone.pixel(image, 37, 39));
        assertNotEquals(font, Phone.pixel(image, 38, 30));
        assertNotEquals(font, Phone.pixel(image, 20, 40));
        assertEquals(0, g.getClipX());
        assertEquals(150, g.getClipWidth());
        assertEquals(100, g.getClipHeight());
        // right-aligned ends at x, centred is centred on x
        TextRenderer.drawTextAligned("AB", g, 100, 50, 18, 1);
        // "AB" is 16 wide; right-aligned at 100 it starts at 84.
        assertEquals(font, Phone.pixel(image, 84, 50));
        assertNotEquals(font, Phone.pixel(image, 83, 50));
        TextRenderer.drawTextAligned("AB", g, 100, 70, 18, 2);
        // Centred on 100, the 16-wide text starts at 100 - 8 = 92.
        assertEquals(font, Phone.pixel(image, 92, 70));
        assertNotEquals(font, Phone.pixel(image, 91, 70));
        // a range with spacing draws only its own glyphs
        TextRenderer.drawTextRange("ABC", g, 0, 85, 18, 0, 4, 1, 3);
        assertEquals(font, Phone.pixel(image, 0, 85));
        // With spacing 4 the second glyph starts at 8 + 4 = 12.
        assertEquals(font, Phone.pixel(image, 12, 85));
        assertNotEquals(font, Phone.pixel(image, 22, 85));
        // the clip still holds: nothing lands outside it
        TextRenderer.drawText("A", g, 145, 0, 18);
        assertNotEquals(font, Phone.pixel(image, 150, 0));
    }

    @Test
    public void wrapsAtSpacesBreakMarksAndNewlines() {
        assertArrayEquals(new String[] { "AAA", "BBB" }, TextRenderer.wrapText("AAA BBB", 40));
        assertArrayEquals(new String[] { "AAA", "BBB" }, TextRenderer.wrapText("AAA\u200bBBB", 40));
        assertArrayEquals(new String[] { "A", "B" }, TextRenderer.wrapText("A\nB", 100));
        assertArrayEquals(new String[] { "A", "B" }, TextRenderer.wrapText("A\\nB", 100));
        // no break point: the line ends before the glyph that does not fit
        assertArrayEquals(new String[] { "AAAA", "A" }, TextRenderer.wrapText("AAAAA", 32));
    }

    @Test
    public void drawsCentredLines() {
        final Image image = Phone.frame();
        final int font = Phone.color(19);
        TextRenderer.drawLines(new String[] { "A", "AAA" }, 0, 0, image.getGraphics(), 0, 10, 100, 100, 19, true);
        // "A" (8 wide) centred in 100 starts at 46 and "AAA" (24 wide) at 38, and the second line
        // sits 14 pixels below the first, at y 24.
        assertEquals(font, Phone.pixel(image, 46, 10));
        assertNotEquals(font, Phone.pixel(image, 45, 10));
        assertEquals(font, Phone.pixel(image, 38, 24));
        assertNotEquals(font, Phone.pixel(image, 37, 24));
    }
}
