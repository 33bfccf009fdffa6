/*
 * Walks a first start through its opening screens: the language list, the sound question and the
 * splash, ending at the main menu. The class-level order places it second, and the method order
 * makes each test begin where the previous one stopped, so none of these tests can run alone.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The screens of a first start, in the order a player meets them. */
@Order(2)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartupTest {
    @Test
    @Order(1)
    void languageListLoadsTheChosenTextTable() {
        // Only this first test starts the game; the later tests wait on the state this one leaves
        // behind.
        Game.start();
        Game.waitState(0);
        assertTrue(Game.shows(1, "English"), "the names of /multi.dat are listed");
        Game.tap(Game.FIRE);
        Game.waitState(1);
        // Firing on the first listed language must load its table, so the locale code reads "en".
        assertEquals("en", Game.get("localeCode"));
        assertTrue(Game.shows(1, new String(Game.text(1))), "the question comes from the loaded table");
    }

    @Test
    @Order(2)
    void soundQuestionNoTurnsSoundOff() {
        Game.waitState(1);
        // Sound stays on until the player answers, so answering No is the only thing that switches
        // it off.
        assertTrue((Boolean) Game.field(Sound.class, "soundOn"), "on until asked");
        Game.choose(Game.text(17));
        Game.waitState(2);
        assertFalse((Boolean) Game.field(Sound.class, "soundOn"));
        assertEquals(0, Sound.volume);
    }

    @Test
    @Order(3)
    void splashShowsTwoPicturesAndTheLeftSoftKeySkipsIt() {
        Game.waitState(2);
        SpriteImage[] pictures = (SpriteImage[]) Game.get("imageCache");
        int[] centre = new int[2];
        for (int i = 0; i < 2; i++) {
            Image picture = pictures[i].image;
            // MIDP getRGB writes one pixel into centre at offset i, so centre[0] and centre[1]
            // hold the centre colours of the two pictures.
            picture.getRGB(centre, i, 1, picture.getWidth() / 2, picture.getHeight() / 2, 1, 1);
        }
        // Row-major index of the screen's centre pixel; with a 320 by 208 screen this is 104 * 320
        // + 160 = 33440.
        int middle = Screen.height / 2 * Screen.width + Screen.width / 2;
        assertEquals(centre[0], Game.screen()[middle]);
        Game.waitFor("the second picture", () -> (Byte) Game.get("splashIndex") == 1);
        assertEquals(centre[1], Game.screen()[middle]);
        Game.tap(Game.LEFT_SOFT);
        Game.waitState(3);
        // With no saved progress, the menu's first item is the New game text rather than Continue.
        assertArrayEquals(Game.text(9), Game.panel().items[0], "the menu, without Continue: New game");
    }
}
