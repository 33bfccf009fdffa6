package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1)
class StartTest {
    @Test
    void startRunsInitAndTheFrameLoop() {
        Game.start();
        // init ran on the loop thread: fonts and the sound table are loaded, then state 0 is set up.
        Game.waitFor("the first state", () -> Game.state() >= 0);
        assertTrue(BitmapFont.getLineHeight(0) > 0);
        int ticks = (Integer) Game.get("inputX");
        Game.sleep(500);
        assertTrue((Integer) Game.get("inputX") > ticks, "frames keep running");
        assertEquals(320, Screen.width);
    }
}
