/*
 * Checks the rules beneath the screen texts. It covers pak lookups by entry index and by name
 * hash, the text table read back against the language file, and the break points that layoutText
 * leaves for paged text. Each test first moves to the menu, where nothing else is loading.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The rules under the screens' texts: paks, the text table and the layout of paged text. */
@Order(5)
class TextRulesTest {
    /** Lays the text out the way the paged screens do (layoutText) and returns its breaks. */
    static int[][] layout(String text, int width, int height) {
        // Passes font 1 and the text's bytes, then reads the break points that layoutText stores.
        Game.call("layoutText", width, height, text.getBytes(), 1, true);
        int[][] breaks = (int[][]) Game.get("breakPoints");
        // A text with no breaks leaves breakPoints null, so an empty array lets callers simply
        // test its length.
        return breaks == null ? new int[0][] : breaks;
    }

    @Test
    void pakEntriesAreFoundByIndexAndByNameHash() throws IOException {
        Game.toMenu(); // the menu loads nothing while it waits for keys
        Resources.loadPak(35);
        byte[] title = Resources.getResource("title_screen_en.png");
        // The id packs pak 35 in the upper bits and entry 1 below, which is the entry named
        // title_screen_en.png. assertSame shows that both lookups return the same byte array.
        assertSame(Resources.readResource(0x230001), title);
        assertNull(Resources.getResource("title_screen_xx.png"));
        byte[] back = Resources.readResource(0x230000);
        Image picture = Image.createImage(back, 0, back.length);
        assertEquals(Screen.width, picture.getWidth());
        assertEquals(Screen.height, picture.getHeight());
        // Pak 33 entry 1 is read without loading pak 33 first.
        assertTrue(Resources.readResource(0x210001) != null, "an entry of another pak loads that pak");
        // After that read, pak 35's names are no longer found, so only one pak is open at a time.
        assertNull(Resources.getResource("title_screen_en.png"));
        // A number below the pak ids reads a loose file, here a MIDI tone stored after 4 header
        // bytes.
        assertEquals("MThd", new String(Resources.readResource(100), 0, 4), "a loose file without its 4 header bytes");
        Resources.loadPak(26);
        Sprite strip = new Sprite("parallax"); // a picture with no sprite definition: one frame
        // With only one frame, advancing the sprite by 250 leaves it on frame 0.
        strip.update(250);
        assertEquals(0, strip.getFrame());
        Resources.reset();
    }

    @Test
    void textTableHoldsEveryEntryOfTheLanguageFile() throws IOException {
        Game.toMenu();
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/en.dat"));
        byte[][] table = (byte[][]) Game.get("resourceData");
        // The file holds an int count, then each entry as a short length followed by its bytes.
        assertEquals(in.readInt(), table.length);
        for (byte[] entry : table) {
            byte[] expected = new byte[in.readShort()];
            in.readFully(expected);
            assertArrayEquals(expected, entry);
        }
    }

    @Test
    void lineAndPageMarksStartTheNextLineEmpty() {
        Game.toMenu();
        assertEquals(0, layout(" Go", 100, 40).length, "a text may start with a space");
        assertTrue((Boolean) Game.call("isLineBreak", 0), "which is not drawn");
        String line = "MMMM MMMM MMMM";
        // Two pixels over the line's own width, so exactly one copy of the line fits on a row.
        int width = BitmapFont.getTextWidth(1, line.getBytes()) + 2;
        for (char mark : new char[]{'#', '`'}) {
            // Ten rows of height rule out a page break caused by running out of height.
            int[][] breaks = layout(line + mark + line, width, 10 * BitmapFont.getLineHeight(1));
            assertEquals(1, breaks.length, "the line after " + mark + " fits as the one before it");
            // Both marks break at index 14, the mark's own position. '#' gives type 1 (new line)
            // and '`' gives type 2 (new page).
            assertArrayEquals(new int[]{line.length(), mark == '#' ? 1 : 2}, breaks[0]);
        }
    }

    @Test
    void wordsWrapAtTheWidthLimitAndEachPageHoldsTheRowsThatFit() {
        Game.toMenu();
        String text = "Run to the door at the end of each level and do not let your rival get too far ahead of you";
        byte[] bytes = text.getBytes();
        int width = 100, space = BitmapFont.getCharWidth((byte) ' ', 1);
        // The extra pixel lets exactly three rows fit on a page.
        int[][] breaks = layout(text, width, 3 * BitmapFont.getLineHeight(1) + 1);
        assertTrue(breaks.length > 3);
        int start = 0;
        // Runs one step past the last break, so the text after it is checked up to the end.
        for (int i = 0; i <= breaks.length; i++) {
            int end = i < breaks.length ? breaks[i][0] : bytes.length;
            int drawn = BitmapFont.measureText(1, bytes, start, end);
            assertTrue(drawn < width, "line " + i + " is " + drawn + " wide");
            if (i < breaks.length) {
                assertEquals(' ', text.charAt(end));
                assertTrue((Boolean) Game.call("isLineBreak", end), "the space a line ends at is not drawn");
                // The appended space means the final word still has an end index.
                int next = (text + " ").indexOf(' ', end + 1);
                // A line counts as full when adding a space and the next word would reach the
                // width.
                assertTrue(drawn + space + BitmapFont.measureText(1, bytes, end + 1, next) >= width, "line " + i + " is full");
                assertEquals(i % 3 == 2 ? 2 : 1, breaks[i][1], "three rows to a page");
            }
            start = end + 1;
        }
        // Pages are the number of lines rounded up to threes: 7 breaks give 8 lines, and (8 + 2) /
        // 3 = 3.
        assertEquals((breaks.length + 1 + 2) / 3, Game.get("cursorCount"));
    }
}
