package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * Runs first: the other classes need the started game.
 */
@Order(1)
class StartTest {
    @Test
    void startRunsInitAndTheFrameLoop() {
        Game.start();
        // init ran on the loop thread: the four fonts and pak 1's images are loaded, then state 0 is set up.
        Game.waitState(0);
        for (int font = 0; font < 4; font++) {
            assertTrue(BitmapFont.getLineHeight(font) > 0);
        }
        assertTrue(Drawing.mainSprite != null && Game.get("frameImage") != null);
        // inputX rises from frame to frame, so it shows whether the loop is still running.
        int ticks = (Integer) Game.get("inputX");
        Game.sleep(500);
        assertTrue((Integer) Game.get("inputX") > ticks, "frames keep running");
        assertEquals(320, Screen.width);
    }
}
