/*
 * Tests the end of a round in level 1: losing a life, game over with its continue question, and
 * the level's results screen. lost is shared by these tests. It waits for mode 7, the round's end,
 * and checks the lives count both in memory and in record 1. It then waits for a new player object
 * to be back in play at the level's start point. The tests use Game's helpers to place the player
 * at known spots, hold keys and set fields directly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The end of a round: a life lost (G17), game over (G18) and the level's results (G19). */
@Order(12)
class LivesTest {
    /** Waits for the round to end with this many lives left and for the level to start again. */
    static void lost(int lives) {
        Game.waitFor("the round's end", () -> Game.mode() == 7);
        // The current player is kept so that a new player object can be recognised as the restart.
        GameObject player = Drawing.player;
        assertEquals((byte) lives, Game.get("lives"));
        // Byte 2 of record 1 holds the lives left, and it is already written when the round ends.
        assertEquals(lives, Game.record(1)[2], "the lives left are saved at once");
        Game.waitFor("the level again", () -> Drawing.player != player && Game.in(17) && Game.mode() == 6);
        assertEquals(81, Drawing.player.getX(), "from the start");
        assertEquals(152, Drawing.player.getY());
        assertTrue((Boolean) Game.get("busy"), "without its talks");
    }

    @Test
    void aLifeIsLostByFallingOutByAFatalTouchAndByBeingCaughtAndTheLevelStartsAgain() {
        // Three deaths in a row, from the pit, the spikes and the rival, take the lives from 3
        // down to 2, 1 and then 0.
        Game.play(1);
        Game.place(240, 176); // over the first pit
        lost(2);
        Game.place(448, 176); // just before the spikes
        Game.hold(Game.RIGHT, "the spikes", () -> Game.mode() == 7);
        assertEquals(16, Drawing.player.getState());
        lost(1);
        // Both objects are captured before the wait, so the checks that follow are made on the
        // ones from this round.
        GameObject player = Drawing.player, rival = Drawing.bulletBitmap;
        Game.waitFor("the rival", () -> Game.mode() == 7);
        assertEquals(4, rival.getState());
        assertEquals(16, player.getState());
        Game.sleep(300);
        assertTrue(Math.abs(rival.getX() - player.getX()) <= 4, "carried off by the rival");
        lost(0);
    }

    @Test
    void gameOverAsksToContinueAndYesPlaysTheLevelAgainWithLivesAndScoreReset() {
        Game.play(1);
        // With no lives left, the next fall ends the game (mode 9) instead of restarting the
        // round.
        Game.set("lives", (byte) 0);
        Game.set("totalScore", 500L); // under every high score
        Game.place(240, 176);
        Game.waitFor("game over", () -> Game.mode() == 9);
        assertTrue(Game.shows(0, new String(Game.text(23))) && Game.shows(0, new String(Game.text(24))));
        // State 15 is the continue question, with Yes highlighted first.
        Game.waitState(15);
        assertTrue(Game.shows(1, new String(Game.text(30))));
        assertArrayEquals(Game.text(16), MenuTest.selected(), "Yes first");
        Game.tap(Game.FIRE);
        Game.waitFor("the level again", () -> Game.in(17) && Game.mode() == 6);
        assertEquals(1, Drawing.levelIndex);
        assertEquals((byte) 3, Game.get("lives"));
        assertEquals(0L, Game.get("totalScore"));
        assertEquals(81, Drawing.player.getX());
    }

    @Test
    void theResultsTallyTheLevelUnlockTheNextOneAndFireStartsIt() {
        Game.play(1);
        // The level's end raises continues from 1 to 2, and the new value is saved at once in byte
        // 3 of record 1.
        Game.set("continues", 1);
        Game.set("totalScore", 1000L);
        Game.place(386, 96); // on the ledge with the two coins
        Game.hold(Game.RIGHT, "the coins", () -> Drawing.coinsCollected == 2);
        PlayTest.throughTheDoor();
        int[] rows = (int[]) Game.get("animTable");
        // Two coins worth 50 each give 100 in the coin row. The label shows 2 of the level's 3
        // coins.
        assertEquals(100, rows[4], "50 a coin");
        assertEquals(new String(Game.text(47)) + " (2/3)", new String(((byte[][]) Game.get("animData"))[4]));
        long score = (Long) Game.get("totalScore");
        // The total row counts up from the old score toward the new one, so it is still below the
        // total at this point.
        assertTrue(rows[6] < score, "the total counts up from the old score");
        assertEquals(2, Game.get("continues"));
        assertEquals(2, Game.record(1)[3], "saved");
        Game.tap(Game.FIRE);
        // The first FIRE jumps the count to the full score, and the second FIRE starts level 2.
        assertEquals(score, rows[6], "FIRE ends the count");
        assertTrue(Game.shows(0, String.valueOf(score)));
        Game.tap(Game.FIRE);
        Game.waitFor("the next level", () -> Game.in(17) && Game.mode() == 6);
        assertEquals(2, Drawing.levelIndex);
    }
}
