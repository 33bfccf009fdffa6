/*
 * Checks the two ways from the main menu into play, in @Order, because the first test erases the
 * progress that the second expects to be gone. A test picks an item, answers each yes/no prompt by
 * its text and waits for state 17. It then reads Drawing.levelIndex and the tutorial and history
 * fields to see which level began and how.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The ways into a level from the main menu: a new game (G6) and Continue (G7). */
@Order(10)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NewGameTest {
    /** The main menu as it is built with this much progress. */
    static void menuWith(int continues) {
        // Sets continues, then calls setIndexes(3, -1) and waits for state 3, so the menu is built
        // with that value. With continues 2, the Continue list later shows three levels.
        Game.toMenu();
        Game.set("continues", continues);
        Game.call("setIndexes", 3, -1);
        Game.waitState(3);
    }

    @Test
    @Order(1)
    void newGameErasesProgressWhenToldAndTheTutorialStartsLevel0() {
        menuWith(2);
        Game.set("totalScore", 700L);
        Game.choose(Game.text(9));
        // With progress present, New Game first asks in mode 2 whether to erase. Answering text 16
        // moves on to the tutorial question in mode 3.
        Game.waitFor("the erase question", () -> Game.mode() == 2);
        assertTrue(Game.shows(1, new String(Game.text(18))));
        Game.choose(Game.text(16));
        Game.waitFor("the tutorial question", () -> Game.mode() == 3);
        assertTrue(Game.shows(1, new String(Game.text(22))));
        assertEquals(-1, Game.get("continues"));
        // Bytes 2 to 11 of record 1 skip volume and music: lives 3, continues -1, then an
        // eight-byte score of zero. So the erase is already stored before the tutorial question is
        // answered.
        assertArrayEquals(new byte[]{3, -1, 0, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(Game.record(1), 2, 12), "lives, no level, no score");
        Game.choose(Game.text(16));
        Game.waitState(17);
        assertEquals(0, Drawing.levelIndex);
        assertTrue((Boolean) Game.get("tutorial"), "the tutorial flag");
        assertTrue(Game.get("history") != null, "pop-ups are kept track of");
    }

    @Test
    @Order(2)
    void newGameWithoutProgressAsksOnlyForTheTutorial() {
        Game.toMenu();
        // This runs after the erase above, so no progress remains and the list starts with text 9.
        assertArrayEquals(Game.text(9), Game.panel().items[0], "no Continue after erasing");
        Game.choose(Game.text(9));
        Game.waitFor("the tutorial question", () -> Game.mode() == 3);
        assertTrue(Game.shows(1, new String(Game.text(22))));
        assertArrayEquals(Game.text(16), MenuTest.selected(), "Yes comes first");
        Game.choose(Game.text(17));
        Game.waitState(17);
        assertEquals(0, Drawing.levelIndex);
        assertFalse((Boolean) Game.get("tutorial"));
        assertNull(Game.get("history"));
    }

    @Test
    @Order(3)
    void continueListsTheUnlockedLevelsAndFireStartsTheChosenOne() {
        menuWith(2);
        Game.set("savedX", 500); // a checkpoint left over from other play
        Game.set("savedY", 100);
        Game.choose(Game.text(10));
        // Continues 2 gives three entries, levels 0 to 2, drawn from texts 52 onward, with the
        // cursor on the last. UP moves to index 1, so FIRE starts level 1.
        Game.waitState(9);
        ScrollList list = Game.panel();
        assertEquals(3, list.items.length, "levels 0 to continues");
        for (int level = 0; level < 3; level++) {
            assertArrayEquals(Game.text(52 + level), list.items[level]);
        }
        assertEquals(2, list.selectedIndex, "the highest unlocked level first");
        assertTrue(Game.shows(3, new String(Game.text(54))));
        Game.tap(Game.UP);
        Game.tap(Game.FIRE);
        Game.waitState(17);
        assertEquals(1, Drawing.levelIndex);
        assertFalse((Boolean) Game.get("tutorial"));
        // savedX and savedY were set above, yet there is no saved position and the player stands
        // at x 81. So choosing a level drops any earlier checkpoint.
        assertFalse((Boolean) Game.call("hasSavedPosition"), "a chosen level starts from its beginning");
        assertEquals(81, Drawing.player.getX());
    }
}
