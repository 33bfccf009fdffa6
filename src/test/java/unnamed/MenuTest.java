/*
 * Drives the main menu through the shared Game helper: each test goes back with Game.toMenu, picks
 * an item by its text, waits for the state that item opens and checks the panel and screen rows.
 * The tests run in their @Order, and this class is ordered third, because settings and progress
 * written here stay in the game's static state and in record 1 for later tests. Each screen is
 * left with the right soft key, so the menu can be checked to return to the item that opened it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The main menu (state 3) and the screens it opens, each left the way a player leaves it. */
@Order(3)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {
    /**
     * Reads the highlighted entry of whatever ScrollList is the current panel. Other test classes
     * reuse it for their own panels, comparing the entry byte for byte with a text.
     */
    static byte[] selected() {
        ScrollList list = Game.panel();
        return list.items[list.selectedIndex];
    }

    /**
     * Leaves a screen the way a player would, then waits for state 3 and checks that the cursor is
     * back on item. A screen that loses the menu position fails here.
     */
    static void backToMenuOn(int item) {
        Game.tap(Game.RIGHT_SOFT);
        Game.waitState(3);
        assertArrayEquals(Game.text(item), selected(), "back on the item that opened the screen");
    }

    @Test
    @Order(1)
    void menuListsItsItemsUnderTheTitlePicture() {
        Game.toMenu();
        // Lists the six items in order as text ids. With no stored progress the list holds exactly
        // these, so the length check also shows no extra entry was added.
        int[] items = {9, 6, 12, 7, 8, 11};
        assertEquals(items.length, Game.panel().items.length, "no Continue without progress");
        for (int i = 0; i < items.length; i++) {
            assertArrayEquals(Game.text(items[i]), Game.panel().items[i]);
        }
        assertNotNull(Game.get("cursorSprite"), "title_screen_en.png found by name in pak 35");
        // UP from index 0 wraps to the last item, text 11. The DOWN afterwards wraps back to the
        // first item, leaving the menu as it was found.
        Game.tap(Game.UP);
        assertArrayEquals(Game.text(11), selected(), "UP on the first item wraps to the last");
        assertTrue(Game.shows(3, new String(Game.text(11))));
        Game.tap(Game.DOWN);
    }

    @Test
    @Order(2)
    void optionsSetTheVolumeResetProgressAndSaveOnLeaving() {
        Game.toMenu();
        Game.choose(Game.text(6));
        Game.waitState(6);
        assertTrue(Game.shows(0, new String(Game.text(6))));
        byte[] slider = Game.panel().items[0];
        int volume = Sound.volume;
        assertEquals(volume, slider[0]);
        // RIGHT, RIGHT, LEFT nets one step up, and a step is 10, so a start volume of 50 must read
        // 60. It must read that in both the same slider array and Sound.volume.
        Game.tap(Game.RIGHT);
        Game.tap(Game.RIGHT);
        Game.tap(Game.LEFT);
        assertEquals(volume + 10, slider[0]);
        assertEquals(volume + 10, Sound.volume);
        // progress as a played game leaves it
        Game.set("continues", 4);
        Game.set("lives", (byte) 1);
        Game.set("totalScore", 5000L);
        // Choosing text 5 opens a question in mode 3. Answering text 16 must set continues to -1,
        // lives to 3 and totalScore to 0. It must then return to state 6 in mode 0 with the cursor
        // still on text 5.
        Game.choose(Game.text(5));
        Game.waitFor("the question", () -> (Integer) Game.get("mode") == 3);
        assertTrue(Game.shows(1, new String(Game.text(18))));
        Game.choose(Game.text(16));
        Game.waitFor("the options again", () -> Game.in(6) && (Integer) Game.get("mode") == 0);
        assertEquals(-1, Game.get("continues"));
        assertEquals((byte) 3, Game.get("lives"));
        assertEquals(0L, Game.get("totalScore"));
        assertArrayEquals(Game.text(5), selected());
        backToMenuOn(6);
        // After the screen is left, record 1 holds volume, the music flag, lives 3, continues -1
        // and eight zero bytes of score.
        byte music = (byte) (Sound.musicDisabled ? 1 : 0);
        assertArrayEquals(new byte[]{(byte) (volume + 10), music, 3, -1, 0, 0, 0, 0, 0, 0, 0, 0}, Game.record(1));
    }

    @Test
    @Order(3)
    void highScoresShowTheDefaultTable() {
        Game.toMenu();
        Game.choose(Game.text(12));
        Game.waitState(8);
        StringBuilder rows = new StringBuilder();
        for (int row = 0; row < 7; row++) {
            // Row r holds GLU with 3000 * (8 - r), so the scores run from 24000 down to 6000. Rows
            // are joined by "#}", and the last ends with "#" alone, so the built string must equal
            // byteBuffer exactly.
            rows.append("GLU {").append(3000 * (8 - row)).append(row < 6 ? "#}" : "#");
            assertTrue(Game.shows(1, String.valueOf(3000 * (8 - row))));
        }
        assertEquals(rows.toString(), new String((byte[]) Game.get("byteBuffer")));
        assertEquals(1, Game.get("cursorCount"), "the seven rows fit one page");
        Game.tap(Game.DOWN);
        Game.sleep(400);
        Game.screen();
        assertEquals(0, Game.get("cursorIndex"), "DOWN stays on the only page");
        backToMenuOn(12);
    }

    @Test
    @Order(4)
    void helpAndAboutArePagedAndTheRightSoftKeyGoesBack() {
        int[][] screens = {{7, 5, 13}, {8, 4, 14}};
        for (int[] screen : screens) {
            Game.toMenu();
            Game.choose(Game.text(screen[0]));
            Game.waitState(screen[1]);
            assertTrue(Game.shows(0, new String(Game.text(screen[0]))));
            String text = new String(Game.text(screen[2]));
            // The second page starts after the first backtick. Its first word is cut at '#', '}'
            // or a space, with '&', '{' and '}' removed. The page count is the number of
            // backtick-separated parts.
            String secondPage = text.substring(text.indexOf('`') + 1).split("[#} ]")[0].replaceAll("[&{}]", "");
            assertEquals(text.split("`").length, Game.get("cursorCount"));
            assertFalse(Game.shows(1, secondPage));
            Game.tap(Game.DOWN);
            Game.waitFor("page 2", () -> (Integer) Game.get("cursorIndex") == 1);
            assertTrue(Game.shows(1, secondPage));
            Game.tap(Game.UP);
            Game.waitFor("page 1", () -> (Integer) Game.get("cursorIndex") == 0);
            backToMenuOn(screen[0]);
        }
    }

    @Test
    @Order(5)
    void exitAsksFirstAndNoStaysInTheGame() {
        Game.toMenu();
        Game.choose(Game.text(11));
        Game.waitFor("the question", () -> (Integer) Game.get("mode") == 1);
        assertTrue(Game.shows(1, new String(Game.text(20))));
        Game.choose(Game.text(17));
        Game.waitFor("the menu", () -> (Integer) Game.get("mode") == 0);
        assertArrayEquals(Game.text(11), selected());
    }
}
