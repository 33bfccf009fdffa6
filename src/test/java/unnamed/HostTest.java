/*
 * Tests what the phone host does to the running game. One test interrupts the game in two ways, by
 * hiding the canvas and by pausing the MIDlet. Each time it checks that the pause message covers
 * the menu, that keys other than '*' are ignored, and that '*' brings the menu back in working
 * order. The other test checks that each listed sound row is marked as audio/midi in SOUND_INFO
 * and that its loaded bytes parse as a MIDI sequence with a length above zero.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** What the phone host does to the game: interrupting it, and playing its sounds. */
@Order(4)
class HostTest {
    @Test
    void hidingOrPausingShowsThePauseMessageUntilStar() {
        Game.toMenu();
        ScrollList menu = Game.panel();
        // The highlighted item is kept so the test can show that DOWN does nothing during the
        // pause.
        int item = menu.selectedIndex;
        Runnable[] interruptions = {() -> GameMIDlet.canvas.hideNotify(), () -> GameMIDlet.instance.pauseApp()};
        for (Runnable interruption : interruptions) {
            interruption.run();
            Game.waitFor("the pause message", () -> (Boolean) Game.get("pauseShown"));
            assertArrayEquals(new String[]{new String(Game.text(38)), new String(Game.text(39))}, (String[]) Game.get("messageLines"));
            assertFalse(Game.shows(1, new String(Game.text(6))), "the menu is hidden");
            // A white pixel somewhere on the screen is taken as the message box.
            assertTrue(Arrays.stream(Game.screen()).anyMatch(c -> (c & 0xFFFFFF) == 0xFFFFFF), "the message is shown");
            Game.tap(Game.DOWN);
            assertEquals(item, menu.selectedIndex, "keys other than '*' wait");
            Game.tap(Game.STAR);
            Game.waitFor("the menu again", () -> !(Boolean) Game.get("pauseShown"));
            Game.tap(Game.DOWN);
            // After the pause, DOWN moves the highlight on by one and wraps to 0 from the last
            // item. UP then puts it back, so the second interruption starts from the same item.
            assertEquals((item + 1) % menu.items.length, menu.selectedIndex);
            Game.tap(Game.UP);
        }
    }

    @Test
    void everySoundTheCodePlaysIsLoadedAsAMidiTone() throws Exception {
        Game.start();
        // The first screen has to settle before the sound table is read.
        Game.waitFor("init", () -> Game.state() >= 0 && Game.in(Game.state()));
        byte[][] sounds = (byte[][]) Game.field(Sound.class, "sounds");
        for (int row : new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 16, 23}) {
            assertEquals(1, Sound.SOUND_INFO[row][1], "row " + row + " is played as audio/midi");
            assertTrue(MidiSystem.getSequence(new ByteArrayInputStream(sounds[row])).getTickLength() > 0, "row " + row);
        }
    }
}
