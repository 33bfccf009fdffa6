/*
 * Plays real levels with key taps and holds, then checks shared state through Drawing fields and
 * Game.get by name. The tests carry no @Order, so each one sets up its own start with Game.play,
 * Game.toMenu or setIndexes, and with Game.place. throughTheDoor is reused elsewhere: it ends in
 * state 10 once the player reaches pose 20.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** A normal level played with keys: running, jumping, shooting, the door, talks, hints and pause. */
@Order(11)
class PlayTest {
    /**
     * Returns recordBuffer, which the tests compare with text ids to tell which talk or pop-up
     * line is current.
     */
    static byte[] shown() {
        return (byte[]) Game.get("recordBuffer");
    }

    /** Walks into the exit door from a little way before it and waits for the results. */
    static void throughTheDoor() {
        GameObject door = Drawing.exitDoor, player = Drawing.player;
        // Starts 40 px left of the door at its foot line, which is its y plus offset plus height,
        // so holding RIGHT walks into it.
        Game.place(door.getX() - 40, door.getY() + door.getOffsetY() + door.getHeight());
        Game.hold(Game.RIGHT, "the door", () -> player.getState() == 20); // the win pose
        Game.waitState(10);
    }

    @Test
    void aLevelIsRunAndJumpedThroughToItsDoor() {
        Game.play(0);
        GameObject player = Drawing.player;
        // run right over the ammo, jump the pit just after it and land on the far side
        Game.hold(Game.RIGHT, "the pit's edge", () -> player.getX() >= 198);
        assertEquals(5, Drawing.ammo, "the ammo on the way");
        assertTrue(Game.shows(1, "05") && Game.shows(1, "03"), "the HUD's ammo and lives");
        assertEquals(152, player.getY());
        // RIGHT is pressed on the canvas and never released, so the player keeps moving right
        // while UP is held. That carries the jump over the pit to x 290, back on the ground line
        // at y 152.
        GameMIDlet.canvas.KEYPRESSED(Game.RIGHT);
        Game.hold(Game.UP, "the jump", () -> player.getY() < 120);
        Game.hold(Game.RIGHT, "the far side", () -> player.getX() > 290 && player.getY() == 152);
        throughTheDoor();
    }

    @Test
    void fireShootsTheWayThePlayerFacesWhileAmmoLasts() {
        Game.play(1);
        Game.place(736, 176);
        // The shot is the explosionBitmap object. It stays hidden on FIRE until ammo is given, and
        // after LEFT it must appear left of the player. A second FIRE while it is visible spends
        // nothing.
        GameObject player = Drawing.player, shot = (GameObject) Game.get("explosionBitmap");
        Game.tap(Game.FIRE);
        assertFalse(shot.isVisible(), "no shot without ammo");
        Drawing.ammo = 2;
        Game.hold(Game.LEFT, "a turn", () -> player.getFacing() == 1);
        Game.tap(Game.FIRE);
        assertEquals(1, Drawing.ammo);
        assertTrue(shot.isVisible() && shot.getX() < player.getX() - 8, "the shot flies left");
        Game.tap(Game.FIRE);
        assertEquals(1, Drawing.ammo, "one shot at a time");
        Game.waitFor("the shot to hit something", () -> !shot.isVisible());
    }

    @Test
    void talksPageWithFireOrTheLeftSoftKeyAndTheRightSoftKeySkipsThem() {
        Game.toMenu();
        // Enters through setIndexes(16, 0) instead of a menu choice. The first talk shows text 73
        // in mode 1, and FIRE moves on to the talk in mode 5.
        Game.call("setIndexes", 16, 0);
        Game.waitFor("the intro talk", Game::talking);
        assertEquals(1, Game.mode());
        assertArrayEquals(Game.text(73), shown());
        Game.tap(Game.FIRE);
        Game.waitFor("the talk after the rival came", () -> Game.talking() && Game.mode() == 5);
        // Pages 74 and 75 advance with FIRE and the left soft key. The right soft key on page 76
        // ends the talk in mode 6 with 76 left in the buffer. Each wait ends on a changed line or
        // on mode 6.
        for (int[] page : new int[][]{{74, Game.FIRE}, {75, Game.LEFT_SOFT}, {76, Game.RIGHT_SOFT}}) {
            assertArrayEquals(Game.text(page[0]), shown());
            assertTrue(Game.shows(1, new String(Game.text(page[0])).split(" ")[0]));
            Game.tap(page[1]);
            Game.waitFor("the next line", () -> !Arrays.equals(Game.text(page[0]), shown()) || Game.mode() == 6);
        }
        assertArrayEquals(Game.text(76), shown(), "the rest of the talk is skipped");
        assertEquals(6, Game.mode());
    }

    @Test
    void tutorialPopUpsShowOnceForEachKindThatComesIntoView() {
        Game.toMenu();
        // While a pop-up flagged by actionTaken is open, the rival's x and the mode must stay
        // unchanged for 400 ms before FIRE closes it. Other talks are skipped with the right soft
        // key.
        Game.call("setIndexes", 16, -4);
        List<String> seen = new ArrayList<>();
        Game.waitFor("play", () -> {
            if (Game.talking() && (Boolean) Game.get("actionTaken")) {
                int x = Drawing.bulletBitmap.getX(), mode = Game.mode();
                seen.add(new String(shown()));
                Game.sleep(400);
                assertEquals(x, Drawing.bulletBitmap.getX(), "the level waits while a pop-up is open");
                assertEquals(mode, Game.mode());
                Game.tap(Game.FIRE);
            } else if (Game.talking()) {
                Game.tap(Game.RIGHT_SOFT);
            }
            return Game.mode() == 6;
        });
        Game.place(150, 176);
        // Walks right from x 150 to x 176, past the jump marker, recording each pop-up. The wait
        // ends when four texts are seen and none is pending.
        Game.waitFor("two more pop-ups on a walk past the jump marker", () -> {
            if (Game.talking()) {
                seen.add(new String(shown()));
                Game.tap(Game.FIRE);
            } else if (Drawing.player.getX() < 176) {
                Game.tap(Game.RIGHT);
            }
            return seen.size() == 4 && !(Boolean) Game.get("actionTaken");
        });
        Game.sleep(500);
        List<String> texts = new ArrayList<>();
        for (int text : new int[]{99, 96, 101, 97}) { // coin, ammo, freeze clock, the jump marker
            texts.add(new String(Game.text(text)));
        }
        assertEquals(texts.subList(0, 2), seen.subList(0, 2), "the two in view from the start, in turn");
        // seen has four entries and its set has four members, so each kind showed exactly once.
        // The first two came in order, coin then ammo.
        assertEquals(new HashSet<>(texts), new HashSet<>(seen), "each kind once");
        assertEquals(new HashSet<>(Arrays.asList(101, 104, 98, 41)), new HashSet<>((Vector<?>) Game.get("history")));
    }

    @Test
    void starTogglesTheHintLine() {
        Game.play(1);
        Game.place(736, 176); // far from the rival
        String hint = new String(Game.text(102));
        assertFalse(Game.shows(3, hint));
        Game.tap(Game.STAR);
        assertTrue((Boolean) Game.get("dirty"));
        assertTrue(Game.shows(3, hint));
        Game.tap(Game.STAR);
        assertFalse((Boolean) Game.get("dirty"));
        assertFalse(Game.shows(3, hint));
    }

    @Test
    void pauseMenuResumesWhereItStoppedAndQuitsAfterAsking() {
        Game.play(1);
        Game.place(736, 176);
        GameObject player = Drawing.player;
        int x = player.getX(), y = player.getY();
        // Pausing opens state 19. The rival's x is taken now to show that it has not moved when
        // play resumes.
        Game.tap(Game.RIGHT_SOFT);
        Game.waitState(19);
        int rival = Drawing.bulletBitmap.getX();
        ScrollList list = Game.panel();
        int[] items = {31, 6, 7, 32};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(Game.text(items[i]), list.items[i]);
        }
        Game.choose(Game.text(6));
        Game.waitState(21);
        int volume = Sound.volume;
        Game.tap(Game.LEFT);
        // LEFT then RIGHT lowers the volume by 10, not below 0, and raises it by 10 again. From 0
        // it ends at 10, and from 50 it ends at 50.
        assertEquals(Math.max(volume - 10, 0), Sound.volume);
        Game.tap(Game.RIGHT);
        assertEquals(Math.max(volume - 10, 0) + 10, Sound.volume);
        Game.tap(Game.RIGHT_SOFT);
        Game.waitState(19);
        assertArrayEquals(Game.text(6), MenuTest.selected());
        Game.choose(Game.text(7));
        Game.waitState(20);
        assertTrue(Game.shows(1, "How to play"));
        Game.tap(Game.RIGHT_SOFT);
        Game.waitState(19);
        assertArrayEquals(Game.text(7), MenuTest.selected());
        Game.choose(Game.text(32));
        Game.waitState(22);
        assertTrue(Game.shows(1, new String(Game.text(33))));
        Game.choose(Game.text(17));
        Game.waitState(19);
        assertArrayEquals(Game.text(32), MenuTest.selected());
        assertEquals(rival, Drawing.bulletBitmap.getX(), "the rival waits too");
        // Resuming with text 31 must keep the same player object at the same spot. Quitting
        // through text 32 and text 16 instead returns to state 3 with Drawing.player cleared.
        Game.choose(Game.text(31));
        Game.waitFor("play again", () -> Game.in(17) && Game.mode() == 6);
        assertSame(player, Drawing.player, "the same level, not a new one");
        assertEquals(x, player.getX());
        assertEquals(y, player.getY());
        Game.tap(Game.RIGHT_SOFT);
        Game.waitState(19);
        Game.choose(Game.text(32));
        Game.waitState(22);
        Game.choose(Game.text(16));
        Game.waitState(3);
        assertEquals(null, Drawing.player, "the level is let go");
    }
}
