package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The boss levels (G20), the ending (G21) and the high-score name entry (G22). */
@Order(14)
class BossTest {
    /**
     * Drawing's focusIndex, the step of the boss fight.
     */
    static int focus() {
        return (Integer) Game.get("focusIndex");
    }

    /** Starts a boss level with three lives and skips its talks until the fight (this focus) is on. */
    static void fight(int level, int fightFocus) {
        // Same start as Game.play, but it waits for state 18 and the given fight step rather than
        // play mode.
        Game.toMenu();
        Game.set("lives", (byte) 3);
        Game.call("clearSaved");
        Game.call("setIndexes", 16, level);
        Game.waitFor("the fight", () -> {
            if (Game.talking()) {
                Game.tap(Game.RIGHT_SOFT);
            }
            return Game.in(18) && focus() == fightFocus;
        });
    }

    /** Waits for one of these states, skipping the talks on the way. */
    static void reach(int... states) {
        // Only the first state is named in the timeout message.
        Game.waitFor("state " + states[0], () -> {
            if (Game.talking()) {
                Game.tap(Game.RIGHT_SOFT);
            }
            for (int state : states) {
                if (Game.in(state)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Drops the player onto the middle of the boss from a little above it. */
    static void dropOnto(GameObject boss) {
        GameObject player = Drawing.player;
        // Centres the player over the boss's box and puts its feet 12 pixels above the box's top.
        player.setPosition(boss.getX() + boss.getOffsetX() + (boss.getWidth() - player.getWidth()) / 2,
                boss.getY() + boss.getOffsetY() - player.getHeight() - 12);
    }

    /** Stomps the boss, a drop at a time, until its fight is over and the level's results show. */
    static void stompToTheEnd(int fightFocus) {
        // At most 40 drops, about 36 s at 900 ms each. The loop ends early when state 18 is left
        // or the fight step is passed. Between its own steps the boss is not dropped on.
        for (int drop = 0; drop < 40 && Game.in(18) && focus() <= fightFocus; drop++) {
            if (focus() == fightFocus) {
                dropOnto(Drawing.bulletBitmap);
            }
            Game.sleep(900);
        }
        // 10 is the results and 11 the ending.
        reach(10, 11);
    }

    @Test
    void eachBossCanBeBeaten() {
        // Group 0: the launcher is touched three times while the boss is away on its rounds,
        // then the ball drops on the boss.
        fight(3, 3);
        // In this level the launcher is Drawing.background and the boss Drawing.bulletBitmap.
        GameObject launcher = Drawing.background;
        for (int taken = 1; taken <= 3; taken++) {
            // A copy the lambda can capture, since taken changes.
            int marker = taken;
            // The touch is made only during steps 3 to 6, with the boss more than 120 pixels from
            // the launcher.
            Game.waitFor("the boss away from the launcher", () -> focus() >= 3 && focus() <= 6
                    && Math.abs(Drawing.bulletBitmap.getX() - launcher.getX()) > 120);
            Game.place(launcher.getX() + 16, launcher.getY() + launcher.getOffsetY());
            Game.waitFor("marker " + marker, () -> (Integer) Game.get("markersTaken") == marker);
            assertEquals(1, ((GameObject[]) Game.get("bitmapArray"))[marker - 1].getState(), "the marker lights");
            // The player is moved off the launcher so the next touch counts on its own.
            Game.place(40, 176);
        }
        Game.waitFor("the win pose", () -> focus() >= 13);
        reach(10);
        // levelIndex is 3 once level 3's results show.
        assertEquals(4, Drawing.levelIndex + 1, "the results of level 3");
        // Groups 1 to 3 are beaten by landing on them.
        for (int level : new int[]{7, 11, 15}) {
            // Level 15's fight starts at step 4, the others at 3. Only level 15 goes on to the
            // ending (state 11).
            fight(level, level == 15 ? 4 : 3);
            stompToTheEnd(level == 15 ? 4 : 3);
            assertEquals(level == 15 ? 11 : 10, Game.state(), "results, or the ending after the last level");
        }
    }

    @Test
    void aStompHurtsTheBossAndATouchFromTheSideHurtsThePlayerUntilALifeIsLost() {
        fight(11, 3);
        GameObject boss = Drawing.bulletBitmap, player = Drawing.player;
        dropOnto(boss);
        Game.waitFor("the stomp", () -> boss.getState() == 2);
        assertEquals(74, Drawing.bossStrength, "a quarter of the boss's strength");
        assertEquals(2, player.getState(), "the player bounces off");
        Game.waitFor("the fight again", () -> boss.getState() == 1);
        // the player stands in the boss's way: each touch costs a third of its strength, with a
        // moment between touches when nothing can hurt it
        Game.waitFor("the boss hits", () -> {
            // The player is put back on the boss's box at every poll so the touch keeps happening.
            player.setPosition(boss.getX() + boss.getOffsetX(), boss.getY() + boss.getOffsetY());
            return (Integer) Game.get("playerHealth") < 100;
        });
        // One touch takes health from 100 to 65.
        assertEquals(65, Game.get("playerHealth"));
        assertTrue(player.isInvulnerable(), "a moment out of harm's way");
        Game.waitFor("the third hit", () -> {
            player.setPosition(boss.getX() + boss.getOffsetX(), boss.getY() + boss.getOffsetY());
            // Focus -2 follows the third touch, when the player's life is lost.
            return focus() == -2;
        });
        assertEquals(16, player.getState());
        assertEquals((byte) 2, Game.get("lives"));
        // A new player object means the level has been set up again.
        Game.waitFor("the level again", () -> Game.in(18) && Drawing.player != player);
    }

    @Test
    void theEndingLeadsToTheNameEntryWhichPutsTheScoreInTheTable() {
        Game.toMenu();
        Game.set("totalScore", 20000L); // between rows 2 and 3 of the default table
        Game.call("setIndexes", 11, -1);
        Game.waitState(11);
        assertTrue(Game.shows(0, new String(Game.text(29))), "the ending's title");
        // the ending's text runs to a second page, so the down arrow shows beside it
        Image arrow = Game.blank(11, 11);
        ((SpriteImage) Game.get("mainSprite")).drawPart(arrow.getGraphics(), 22, 0, 11, 11, 0, 0, 20);
        Game.waitFor("the page arrow", () -> Game.shows(arrow));
        // FIRE is pressed at every poll until the name entry (state 7) is on.
        Game.waitFor("the ending read", () -> {
            Game.tap(Game.FIRE);
            return Game.in(7);
        });
        assertTrue(Game.shows(3, new String(Game.text(27))), "the name entry");
        Game.tap(Game.DOWN); // G -> H
        Game.tap(Game.RIGHT);
        Game.tap(Game.UP); // L -> K
        Game.tap(Game.RIGHT);
        Game.tap(Game.RIGHT); // on "ok"
        Game.tap(Game.FIRE);
        Game.waitState(8);
        // Record 2 holds the high-score table, 77 bytes. The name of row 3 starts at byte 22.
        byte[] table = Game.record(2);
        assertEquals(77, table.length);
        assertArrayEquals(new byte[]{'H', 'K', 'U'}, new byte[]{table[22], table[23], table[24]}, "row 3");
        String shown = new String((byte[]) Game.get("byteBuffer"));
        assertTrue(shown.contains("}HKU {20000#}"), shown);
    }
}
