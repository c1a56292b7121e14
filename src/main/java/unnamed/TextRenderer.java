/*
 * Measures and draws bitmap text whose glyphs come from a font image laid out as a grid, found by
 * each character's position in charTable. Widths always come from row 1 of charWidths, whatever
 * font image is drawn, so measuring, truncating, aligning and wrapping all agree with drawing.
 * Text may carry written backslash sequences: "\t" followed by digits and a space sets a tab stop
 * when measuring and drawing, and "\n" forces a break in wrapText. init must run before anything
 * measures or draws, since every lookup reads charTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
    private static final int[][] charWidths;
    private static char[] charTable;
    
    /**
     * Builds the character table only once, but requests the three font images on every call.
     */
    public static void init() {
        if (TextRenderer.charTable == null) {
            TextRenderer.charTable = " !\"#$%&'()+,-./0123456789:;?@ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz\u00a1\u00a3\u00a9\u00aa\u00ab\u00ba\u00bb\u00bf\u00c0\u00c1\u00c2\u00c4\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d1\u00d2\u00d3\u00d4\u00d6\u00d9\u00da\u00db\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb\u00ec\u00ed\u00ee\u00ef\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc\u201c\u201e\u20ac*     \u0082\u200b\n\u00a0\u00ad".toCharArray();
        }
        // preload the font images
        GameScreen.getImage(18);
        GameScreen.getImage(19);
        GameScreen.getImage(20);
    }
    
    /**
     * Linear search. -1 means the character has no glyph, and callers then treat it as zero width.
     */
    private static final int indexOfChar(final char c) {
        final char[] table = TextRenderer.charTable;
        for (int i = 0; i < table.length; ++i) {
            if (c == table[i]) {
                return i;
            }
        }
        return -1;
    }
    
    public static final int charWidth(final char c) {
        int width = 0;
        int index = indexOfChar(c);
        switch (index) {
            case 144:
            case 145:
            case 146:
            case 148: {
                // break marks and the newline have no glyph
                index = -1;
                break;
            }
            case 147: {
                // the non-breaking space uses the space glyph
                index = 0;
                break;
            }
        }
        // Unknown characters and the marks at 144, 145, 146 and 148 return 0, so they add nothing
        // to a measured width.
        if (index != -1) {
            width = TextRenderer.charWidths[1][index];
        }
        return width;
    }
    
    public static final int textWidth(final String text) {
        return textWidthRange(text, 0, text.length());
    }
    
    /**
     * pos and end index the string, and end is cut to its length. A backslash also consumes the
     * next character. Only "\t" changes the width, and it replaces the running total instead of
     * adding to it, so "\t3 " sets the width to three space widths whatever came before. The
     * closing ++pos skips the space that ends the digits.
     */
    public static final int textWidthRange(final String text, int pos, final int end) {
        int width = 0;
        final int length = text.length();
        int limit = end;
        if (limit > length) {
            limit = length;
        }
        while (pos < limit) {
            final char c = text.charAt(pos);
            if (c == '\\') {
                pos++;
                if (text.charAt(pos) == 't') {
                    // "\t<digits> " sets the position to a tab stop
                    int tabs = 0;
                    pos++;
                    char digit = text.charAt(pos);
                    do {
                        tabs = tabs * 10 + (digit - '0');
                        pos++;
                    } while ((digit = text.charAt(pos)) != ' ');
                    width = tabs * TextRenderer.charWidths[1][0];
                }
            }
            else {
                final int charWidth = charWidth(c);
                if (charWidth > 0) {
                    width += charWidth;
                }
            }
            ++pos;
        }
        return width;
    }
    
    public static final int getCharHeight() {
        return 10;
    }
    
    /**
     * drawLines uses this as the vertical step between lines and as the unit for how many lines
     * fit.
     */
    public static final int getLineSpacing() {
        return 14;
    }
    
    public static final String truncateWithSuffix(final String text, final int maxWidth, final String suffix) {
        // Drops characters from the end until the rest plus the suffix fits, then writes the
        // suffix over the dropped tail. For example, with 8-wide letters, a 6-wide suffix and
        // maxWidth 30, a seven-letter text (56) drops four letters to reach 24 and returns three
        // letters plus the suffix, width 30. Text that already fits comes back unchanged, without
        // a suffix.
        int width = textWidth(text);
        if (width > maxWidth) {
            final int suffixWidth = textWidth(suffix);
            int length = text.length();
            while (width + suffixWidth > maxWidth) {
                width -= charWidth(text.charAt(length - 1));
                length--;
            }
            final StringBuffer sb = new StringBuffer(text);
            for (int i = 0; i < suffix.length(); ++i) {
                if (length < sb.length()) {
                    sb.setCharAt(length, suffix.charAt(i));
                }
                else {
                    sb.append(suffix.charAt(i));
                }
                ++length;
            }
            // Cuts off any old characters left after the suffix.
            sb.setLength(length);
            return sb.toString();
        }
        return text;
    }
    
    public static void drawText(final String text, final Graphics graphics, final int x, final int y, final int font) {
        drawTextRange(text, graphics, x, y, font, 0, 0, 0, text.length());
    }
    
    public static void drawTextAligned(final String text, final Graphics graphics, final int x, final int y, final int font, final int align) {
        drawTextRange(text, graphics, x, y, font, align, 0, 0, text.length());
    }
    
    public static void drawTextRange(final String text, final Graphics graphics, int x, final int y, final int font, final int align, final int spacing, final int start, final int end) {
        // The clip is saved here because each glyph narrows it to its own cell, and it must be
        // restored after every glyph.
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Align 1 puts the right edge at x and align 2 centres on x. Both use the whole text's
        // width even when only start to end is drawn; any other value draws from x.
        switch (align) {
            case 1: {
                x -= textWidth(text);
                break;
            }
            case 2: {
                x -= textWidth(text) >> 1;
                break;
            }
        }
        final int lineStart = x;
        final Image image = GameScreen.getImage(font);
        final int[] widths = TextRenderer.charWidths[1];
        int limit = end;
        if (limit > text.length()) {
            limit = text.length();
        }
        for (int i = start; i < limit; ++i) {
            final char c = text.charAt(i);
            if (c == '\\') {
                i++;
                if (text.charAt(i) == 't') {
                    // "\t<digits> " moves to a tab stop from the line start
                    int tabs = 0;
                    i++;
                    char digit = text.charAt(i);
                    do {
                        tabs = tabs * 10 + (digit - '0');
                        i++;
                    } while ((digit = text.charAt(i)) != ' ');
                    // Tab stops count from lineStart, the x after alignment, in units of the space
                    // glyph's width.
                    x = lineStart + tabs * widths[0];
                }
            }
            else {
                int index = indexOfChar(c);
                switch (index) {
                    case 144:
                    case 145:
                    case 146:
                    case 148: {
                        index = -1;
                        break;
                    }
                    case 147: {
                        index = 0;
                        break;
                    }
                }
                final int charWidth;
                // Zero-width and unknown glyphs are skipped without drawing or advancing. spacing
                // is added after each drawn glyph.
                if (index != -1 && (charWidth = widths[index]) > 0) {
                    // glyphs sit in a 16-column grid of 10x10 cells
                    final int column = index & 0xF;
                    final int row = index >> 4;
                    graphics.clipRect(x, y, 10, 10);
                    // For example, index 37 is column 5, row 2, so the sheet is drawn 50 to the
                    // left and 20 up.
                    graphics.drawImage(image, x - column * 10, y - row * 10, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    x += charWidth + spacing;
                }
            }
        }
    }
    
    public static void drawLines(final String[] lines, int first, final int scroll, final Graphics graphics, final int x, int y, final int width, final int height, final int font, final boolean centered) {
        // Fits as many 14-pixel lines as the height allows, with 4 pixels of slack: height 60
        // gives 64 / 14 = 4 lines. A nonzero scroll raises the block by that many pixels and adds
        // one line, so the partly shown bottom line is still drawn.
        int visibleLines = (height + 4) / getLineSpacing();
        if (scroll != 0) {
            y -= scroll;
            ++visibleLines;
        }
        // Stops at the end of the array when fewer lines than that remain after first.
        final int min = Math.min(lines.length - first, visibleLines);
        for (int i = 0; i < min; ++i) {
            final String line = lines[first];
            int lineX = x;
            if (centered) {
                // The shift binds looser than the subtraction, so this adds half of the spare
                // width, centring the line inside width.
                lineX = x + (width - textWidth(line) >> 1);
            }
            drawText(line, graphics, lineX, y, font);
            y += getLineSpacing();
            ++first;
        }
    }
    
    /**
     * Both passes must keep identical rules. The first pass sizes the array and the second fills
     * it, so a change to one must be made to the other or the line count will not match.
     */
    public static String[] wrapText(final String text, final int maxWidth) {
        final int[] widths = TextRenderer.charWidths[1];
        final int length = text.length();
        // first pass counts the lines
        int lineStart = 0;
        int lineWidth = 0;
        int breakAt = 0;
        int lineCount = 0;
        int pos = 0;
        do {
            boolean breakable = false;
            boolean newline = false;
            int escapeLength = 0;
            char c = text.charAt(pos);
            // a written "\n" in the text acts as a newline
            if (c == '\\' && text.charAt(pos + 1) == 'n') {
                escapeLength = 1;
                c = '\n';
            }
            int index = indexOfChar(c);
            int width = 0;
            // Fall-through sets the classes. A space is breakable and has the space width. Slot
            // 147 has the space width but never breaks. Slot 146 is the newline and also
            // breakable. Slots 144, 145 and 148 break with no width, and unknown characters take
            // no width.
            switch (index) {
                case -1:
                    break;
                case 0:
                    breakable = true;
                case 147:
                    index = 0;
                default:
                    width = widths[index];
                    break;
                case 146:
                    newline = true;
                case 144:
                case 145:
                case 148:
                    breakable = true;
                    break;
            }
            if (lineWidth + width <= maxWidth && !newline) {
                // spaces at the start of a line take no width
                if (lineWidth > 0 || index != 0) {
                    lineWidth += width;
                }
                if (breakable) {
                    breakAt = pos;
                }
                pos++;
            }
            else {
                // On overflow, a plain character ends the line at the last break point if one lies
                // after the line start, and the next line begins just after that point. With no
                // such point, the line ends before this character, which then starts the next
                // line. A breakable or newline character that ends a line is consumed, and
                // escapeLength also skips the n of a written "\n".
                if (!newline && !breakable) {
                    if (breakAt > lineStart) {
                        // For example, with 8-wide letters and maxWidth 40, "AAA BBB" fits up to
                        // 40 through the first B. The second B overflows, so the line is cut at
                        // the space at 3 and the next starts at 4, giving "AAA" and "BBB".
                        pos = breakAt + 1;
                    }
                }
                else {
                    pos = pos + 1 + escapeLength;
                }
                lineStart = pos;
                lineWidth = 0;
                lineCount++;
            }
        } while (pos < length);
        // Counts the last line when text remains after the final break.
        if (pos > lineStart) {
            lineCount++;
        }
        // second pass cuts the lines the same way
        final String[] lines = new String[lineCount];
        int cutStart = 0;
        int cutWidth = 0;
        int cutBreakAt = 0;
        int line = 0;
        int cursor = 0;
        do {
            boolean breakable = false;
            boolean newline = false;
            int escapeLength = 0;
            char c = text.charAt(cursor);
            if (c == '\\' && text.charAt(cursor + 1) == 'n') {
                escapeLength = 1;
                c = '\n';
            }
            int index = indexOfChar(c);
            int width = 0;
            switch (index) {
                case -1:
                    break;
                case 0:
                    breakable = true;
                case 147:
                    index = 0;
                default:
                    width = widths[index];
                    break;
                case 146:
                    newline = true;
                case 144:
                case 145:
                case 148:
                    breakable = true;
                    break;
            }
            if (cutWidth + width <= maxWidth && !newline) {
                if (cutWidth > 0 || index != 0) {
                    cutWidth += width;
                }
                if (breakable) {
                    cutBreakAt = cursor;
                }
                cursor++;
            }
            else {
                if (!newline && !breakable) {
                    // The cut line leaves out the break character. With no usable break point, the
                    // line is everything up to the overflowing character.
                    if (cutBreakAt <= cutStart) {
                        lines[line] = text.substring(cutStart, cursor);
                    }
                    else {
                        lines[line] = text.substring(cutStart, cutBreakAt);
                        cursor = cutBreakAt + 1;
                    }
                }
                else {
                    lines[line] = text.substring(cutStart, cursor);
                    cursor = cursor + 1 + escapeLength;
                }
                cutStart = cursor;
                cutWidth = 0;
                line++;
            }
        } while (cursor < length);
        // Stores the remaining tail, matching the extra line counted in the first pass.
        if (cursor > cutStart) {
            lines[line] = text.substring(cutStart, cursor);
        }
        return lines;
    }
    
    static {
        // Three rows of glyph widths indexed by charTable position. The methods here read only row
        // 1.
        charWidths = new int[][] { { 7, 3, 6, 7, 7, 7, 7, 3, 3, 3, 6, 3, 5, 3, 7, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 3, 3, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 5, 7, 7, 6, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 7, 7, 7, 7, 3, 7, 7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5, 5, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 5, 5, 5, 5, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 0, 0, 0, 0, 0 }, { 8, 3, 6, 8, 8, 8, 8, 3, 4, 4, 7, 3, 5, 3, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 3, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 5, 7, 8, 7, 8, 8, 8, 8, 8, 8, 8, 7, 8, 8, 8, 8, 8, 8, 3, 8, 8, 8, 8, 7, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 5, 5, 5, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 5, 5, 5, 5, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7, 8, 6, 0, 0, 0, 0, 0 }, { 9, 3, 6, 9, 9, 9, 9, 3, 4, 4, 7, 3, 5, 3, 9, 9, 6, 9, 9, 9, 9, 8, 9, 9, 9, 3, 3, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 5, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 9, 9, 9, 9, 9, 7, 9, 9, 5, 8, 9, 7, 9, 9, 9, 9, 9, 9, 9, 7, 9, 9, 9, 9, 9, 9, 3, 9, 9, 9, 9, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 5, 5, 5, 5, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 5, 5, 5, 5, 9, 9, 9, 9, 9, 9, 9, 9, 9, 8, 8, 9, 6, 0, 0, 0, 0, 0 } };
    }
}
