/*
 * Checks KeyState through a FullCn canvas whose KEYPRESSED and KEYRELEASED hand each key code on
 * to it. Events only count once latchFrame snapshots them, and isPressed, wasHeld, isPressedOrHeld
 * and isRepeating then answer for that frame. setUp builds a fresh pair for every test. KeyState
 * starts with a null canvas and setCanvas links it afterwards, because the canvas's handlers
 * already capture keys.
 */
package app.keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.text.HeadlessDevice;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeyStateTest {
    /**
     * Soft key codes given to DefaultKeyMap as the first two user keys; the first test drives
     * SOFT2 as keyUser2, part of userCombo.
     */
    static final int SOFT1 = -6, SOFT2 = -7;

    FullCn canvas;
    KeyState keys;

    @BeforeEach
    void setUp() throws Exception {
        HeadlessDevice.init();
        // The third user key is bound to '5', which the digit binding also claims; the second test
        // shows which one wins.
        keys = new KeyState(null, new DefaultKeyMap(SOFT1, SOFT2, Canvas.KEY_NUM5));
        canvas = new FullCn() {
            protected void paint(Graphics g) {
            }

            public void KEYPRESSED(int keyCode) {
                keys.keyPressed(keyCode);
            }

            public void KEYRELEASED(int keyCode) {
                keys.keyReleased(keyCode);
            }
        };
        keys.setCanvas(canvas);
    }

    @Test
    void tracksPressHoldAndReleaseFrameByFrame() {
        // The device's code for the UP game action, which upCombo and keyUp both match while key2
        // does not.
        int up = canvas.getKeyCode(Canvas.UP);
        canvas.KEYPRESSED(up);
        keys.latchFrame();
        assertTrue(keys.isPressed(KeyMap.upCombo));
        assertTrue(keys.isPressed(KeyMap.keyUp));
        assertFalse(keys.isPressed(KeyMap.key2));
        // A second latch with no new event turns the press into a hold: no longer pressed, but
        // held.
        keys.latchFrame();
        assertFalse(keys.isPressed(KeyMap.upCombo));
        assertTrue(keys.wasHeld(KeyMap.upCombo));
        assertTrue(keys.isPressedOrHeld(KeyMap.keyUp));
        canvas.KEYRELEASED(up);
        keys.latchFrame();
        assertFalse(keys.isPressedOrHeld(KeyMap.upCombo));
        assertFalse(keys.hasPressed());

        // A tap inside one frame is still seen as a press, though no longer held.
        canvas.KEYPRESSED(SOFT2);
        // Press and release land before the same latch, so the frame still records the press but
        // no hold.
        canvas.KEYRELEASED(SOFT2);
        keys.latchFrame();
        assertTrue(keys.isPressed(KeyMap.userCombo));
        assertFalse(keys.wasHeld(KeyMap.keyUser2));
    }

    @Test
    void bindsKeysToBitsInOrderAndTheFirstMatchingBindingWins() {
        // Bit layout: digits at bits 0 to 9, star 10, pound 11, user keys 12 to 14, directions
        // from 15, with fire at 19.
        assertEquals(1L, KeyMap.key0);
        assertEquals(1L << 9, KeyMap.key9);
        assertEquals(1L << 10, KeyMap.keyStar);
        assertEquals(1L << 11, KeyMap.keyPound);
        assertEquals(1L << 12, KeyMap.keyUser1);
        assertEquals(1L << 14, KeyMap.keyUser3);
        assertEquals(1L << 15, KeyMap.keyUp);
        assertEquals(1L << 19, KeyMap.keyFire);
        assertEquals(KeyMap.key5 | KeyMap.keyFire | KeyMap.keyUser1, KeyMap.fireCombo);
        // User key 3 is '5' too: the digit's binding comes first and takes the press.
        canvas.KEYPRESSED(Canvas.KEY_NUM5);
        keys.latchFrame();
        assertTrue(keys.isPressed(KeyMap.key5));
        assertFalse(keys.isPressed(KeyMap.keyUser3));
        // A press one reader has taken is gone for the next; clearing the key also forgets the hold.
        keys.clearPressEvents(KeyMap.fireCombo);
        assertFalse(keys.isPressed(KeyMap.key5));
        assertTrue(keys.wasHeld(KeyMap.key5));
        keys.clearKeys(KeyMap.fireCombo);
        assertFalse(keys.isPressedOrHeld(KeyMap.fireCombo));
    }

    @Test
    void repeatsOnlyWhenTheLastTwoPressesCameWithinTheDelay() throws InterruptedException {
        // A first press has no earlier press to pair with, so it does not repeat.
        canvas.KEYPRESSED(Canvas.KEY_NUM8);
        keys.latchFrame();
        assertFalse(keys.isRepeating(KeyMap.downCombo));
        canvas.KEYRELEASED(Canvas.KEY_NUM8);
        canvas.KEYPRESSED(Canvas.KEY_NUM8);
        keys.latchFrame();
        assertTrue(keys.isRepeating(KeyMap.downCombo));
        // Holding is no new press: the next frame has nothing pressed to repeat.
        keys.latchFrame();
        assertFalse(keys.isRepeating(KeyMap.downCombo));
        canvas.KEYRELEASED(Canvas.KEY_NUM8);
        // The wait is longer than the repeat delay, so the next press of '8' counts as pressed but
        // not repeating.
        Thread.sleep(250);
        canvas.KEYPRESSED(Canvas.KEY_NUM8);
        keys.latchFrame();
        assertTrue(keys.isPressed(KeyMap.key8));
        assertFalse(keys.isRepeating(KeyMap.downCombo));
    }
}
