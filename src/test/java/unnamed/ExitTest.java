package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Yes to the exit question ends the game, so this class runs after every other one that plays. */
@Order(1000)
class ExitTest {
    /**
     * Choosing text 11 in the menu asks the question (mode 1), and text 16 answers yes.
     */
    @Test
    void yesEndsTheMidlet() {
        Game.toMenu();
        Game.choose(Game.text(11));
        Game.waitFor("the question", () -> (Integer) Game.get("mode") == 1);
        Game.choose(Game.text(16));
        // The host's current MIDlet is no longer this game once it has ended.
        Game.waitFor("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance);
        assertFalse((Boolean) Game.field(Screen.class, "running"), "the frame loop is told to stop");
    }
}
