package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/**
 * The rules play rests on, tried on level 1 (ground, two pits, a two-tile block under a ledge, a
 * step): tiles, enemies, pick-ups, the checkpoint and the unlock of the next level. The tile and
 * touch rules run while the level is paused, with the player moved by hand.
 */
@Order(13)
class RulesTest {
    /**
     * Order matters: the reward table in eachPickUpGivesItsRewardOnce indexes this array.
     */
    static final String[] COUNTERS = {"coinsCollected", "itemsCollected", "levelPoints", "ammo", "lives", "slowTimer", "savedX"};

    /** Level 1 in the pause menu: the frame loop leaves its objects alone. */
    static GameObject paused() {
        if (!Game.in(19) || Drawing.levelIndex != 1) {
            Game.play(1);
            Game.tap(Game.RIGHT_SOFT);
            Game.waitState(19);
        }
        // Clears any action and air time left on the player by the previous test.
        Drawing.player.setAction(0, true);
        Game.set("airTime", (byte) 0);
        return Drawing.player;
    }

    /** One frame of the player's own motion against the tiles; the tile flags it met. */
    static int step(int keys) {
        Drawing.player.step(keys, 76);
        // Flags: 1 ceiling, 2 ground, 8 stopped on the right. Key 8 runs right 4 px a frame, and
        // key 1 jumps.
        return Drawing.currentLevel.moveObject(Drawing.player);
    }

    static int feet(GameObject o) {
        return o.getY() + o.getOffsetY() + o.getHeight();
    }

    static GameObject object(int kind) {
        for (Object o : Drawing.currentLevel.objects) {
            if (((GameObject) o).getKind() == kind) {
                return (GameObject) o;
            }
        }
        throw new AssertionError("no object of kind " + kind);
    }

    /** Puts the player centred on the thing, feet 3 px past its top (after falling dy this frame) or its bottom. */
    static void touch(GameObject thing, boolean top, int dy) {
        GameObject player = Drawing.player;
        int y = top ? thing.getY() + thing.getOffsetY() : feet(thing);
        // With dy 4 the feet start 1 px above the top, and this frame's fall of 4 takes them 3 px
        // past it.
        player.setPosition(thing.getX() + thing.getOffsetX() + (thing.getWidth() - player.getWidth()) / 2, y + 3 - dy - player.getHeight());
        player.setVerticalSpeed(dy - 1);
        player.step(0, 76);
        // Shown again, so a second touch still meets the thing. The pick-up test then checks that
        // no second reward is paid.
        thing.setVisibility(true);
        Drawing.currentLevel.resolveCollisions(player);
    }

    static int[] counters() {
        int[] values = new int[COUNTERS.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Number) Game.get(COUNTERS[i])).intValue();
        }
        return values;
    }

    @Test
    void aFallLandsFlushOnTheGroundWhichThenNeverPushesSideways() {
        GameObject player = paused();
        // Top speed 15 is under a 16 px tile, so a fall never skips a tile in one frame.
        player.setPosition(20, -600); // a long fall reaches the top speed of app.Settings
        int flags = 0, fastest = 0;
        for (int i = 0; i < 80 && flags == 0; i++) {
            flags = step(0);
            fastest = Math.max(fastest, player.getVelocityY());
        }
        assertEquals(15, fastest, "under a tile a frame");
        assertEquals(2, flags, "landed");
        assertEquals(176, feet(player), "flush on the tiles' top");
        for (int i = 0; i < 30; i++) { // over eight tiles
            int x = player.getX();
            assertEquals(2, step(8), "standing, frame " + i);
            assertEquals(x + 4, player.getX());
            assertEquals(176, feet(player));
        }
    }

    @Test
    void aWallStopsARunFlushWithItsFace() {
        GameObject player = paused();
        player.setPosition(330, 152); // left of the block's face at x 352
        int flags = 0;
        for (int i = 0; i < 8; i++) {
            flags |= step(8);
        }
        // 2 (standing) | 8 (stopped on the right).
        assertEquals(10, flags, "standing and stopped on the right");
        assertEquals(352, player.getX() + player.getOffsetX() + player.getWidth());
    }

    @Test
    void aLedgeLetsAJumpThroughFromBelowAndHoldsFromAbove() {
        GameObject player = paused();
        player.setPosition(395, 120); // on the block, under the ledge at y 96 to 112
        assertEquals(2, step(0));
        int highest = feet(player), flags = step(1);
        // Rises and falls until a frame reports ground (flag 2).
        for (int i = 0; i < 40 && (flags & 2) == 0; i++) {
            assertEquals(0, flags & 1, "no ceiling");
            highest = Math.min(highest, feet(player));
            flags = step(0);
        }
        assertTrue(highest < 96, "up through the ledge");
        // 96 is the ledge's top.
        assertEquals(96, feet(player), "and down onto it");
    }

    @Test
    void landingOnAnEnemyKnocksItOutAndBouncesAnyOtherTouchIsFatal() {
        GameObject player = paused(), fish = object(74), nerd = object(112);
        // A touch from the side kills the player (state 16) and leaves the fish as it was.
        touch(fish, false, 0); // walking into it
        assertEquals(16, player.getState());
        assertEquals(0, fish.getState());
        // Revives the player for the stomp.
        player.setAction(0, true);
        int score = (Integer) Game.get("levelPoints");
        touch(fish, true, 4);
        assertEquals(16, fish.getState(), "knocked out");
        assertEquals(2, player.getState());
        assertEquals(score + 10, Game.get("levelPoints"));
        int y = player.getY();
        player.step(0, 76);
        assertTrue(player.getY() < y, "the bounce");
        touch(nerd, true, 4);
        assertEquals(16, nerd.getState());
        // A stomp while still in the air from the last one scores 30, not 10.
        assertEquals(score + 10 + 30, Game.get("levelPoints"), "a second stomp in the air is worth more");
    }

    @Test
    void eachPickUpGivesItsRewardOnce() {
        GameObject player = paused();
        Game.set("slowTimer", 0);
        // kind, counter, amount: coin, item, score, ammo, extra life, freeze
        int[][] rewards = {{101, 0, 1}, {93, 1, 1}, {96, 2, 10}, {104, 3, 5}, {102, 4, 1}, {98, 5, 100}};
        for (int[] reward : rewards) {
            int[] expected = counters();
            expected[reward[1]] += reward[2];
            touch(object(reward[0]), false, 0);
            assertArrayEquals(expected, counters(), "kind " + reward[0]);
            touch(object(reward[0]), false, 0);
            assertArrayEquals(expected, counters(), "kind " + reward[0] + " again");
        }
        touch(object(97), false, 0);
        assertEquals(player.getX(), Game.get("savedX"), "the checkpoint");
    }

    @Test
    void aLifeLostAfterTheCheckpointRestartsThereWithWhatWasCarriedThen() {
        Game.play(1);
        Drawing.coinsCollected = 2;
        Drawing.ammo = 3;
        Game.place(690, 176);
        // Runs right until the checkpoint is stored.
        Game.hold(Game.RIGHT, "the checkpoint", () -> (Boolean) Game.call("hasSavedPosition"));
        int x = (Integer) Game.get("savedX"), y = (Integer) Game.get("savedY");
        // Changed after the checkpoint, so a restart must bring back 2 coins and 3 ammo.
        Drawing.coinsCollected = 3;
        Drawing.ammo = 0;
        GameObject player = Drawing.player;
        Game.place(240, 176); // back into the first pit
        int[] restart = new int[2];
        Game.waitFor("the level again", () -> {
            // A new player object in play marks the restart.
            if (Drawing.player != player && Game.in(17) && Game.mode() == 6) {
                restart[0] = Drawing.player.getX();
                restart[1] = Drawing.player.getY();
            }
            return restart[0] != 0;
        });
        assertArrayEquals(new int[]{x, y}, restart, "straight into play where the checkpoint was passed");
        assertEquals(2, Drawing.coinsCollected);
        assertEquals(3, Drawing.ammo);
    }

    @Test
    void theRivalRestartsOutOfReachOfTheCheckpoint() {
        Game.toMenu(); // nothing in the menu uses the levels loaded here
        for (int level : new int[]{0, 1, 2, 4, 5, 6, 8, 9, 10}) { // the levels the rival chases in
            TileWorld world = new TileWorld();
            world.loadLevel(level);
            Drawing.currentLevel = world;
            GameObject checkpoint = object(97);
            // The distance (x plus y) from the checkpoint to the point in Drawing.cameraY and
            // Drawing.mapWidth must be at least 64.
            assertTrue(Math.abs(checkpoint.getX() - Drawing.cameraY) + Math.abs(checkpoint.getY() - Drawing.mapWidth) >= 64, "level " + level);
            world.reset();
        }
        // So no test-loaded level is left as the current one.
        Drawing.currentLevel = null;
    }

    @Test
    void onlyTheHighestLevelUnlocksTheNextOthersLeadToTheLevelSelect() {
        Game.play(1);
        // Level 1 is below the highest unlocked level 2, so finishing it unlocks nothing and skips
        // the unlock animation.
        Game.set("continues", 2);
        PlayTest.throughTheDoor();
        assertFalse((Boolean) Game.get("animating"));
        assertEquals(2, Game.get("continues"));
        Game.tap(Game.FIRE);
        Game.tap(Game.FIRE);
        Game.waitState(9);
        assertEquals(2, Game.panel().selectedIndex, "the level after it");
        assertEquals(3, Game.panel().items.length);
    }
}
