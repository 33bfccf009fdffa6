/*
 * Turns raw canvas key events into per-frame masks of mapped keys. keyPressed and keyReleased
 * translate a code through the KeyMap bindings to one bit, then update heldKeys and the pending
 * press and release masks. latchFrame, called once per frame, copies these into the snapshots that
 * isPressed, wasHeld and the other queries read. Each new press also records its time, so
 * isRepeating can detect two presses of a key within repeatDelay.
 */
package app.keys;

import app.util.BitIndex;

import com.hellomoto.fullscreen.FullCn;

public
class KeyState {
    /**
     * Snapshot of pressEvents taken at the last latchFrame.
     */
    private long pressedKeys;
    private long prevReleaseEvents;
    private long prevHeldKeys;
    protected long pressEvents;
    protected long releaseEvents;
    protected long heldKeys;

    /**
     * Milliseconds allowed between two presses for isRepeating to report true.
     */
    private int repeatDelay = 200;
    /**
     * Row 0 holds the previous press time and row 1 the latest, one column per binding index.
     */
    private long[][] repeatTimes;

    private FullCn canvas;
    private KeyMap keyMap;

    public KeyState(FullCn canvas, KeyMap keyMap) {
        setCanvas(canvas);
        setKeyMap(keyMap);
    }

    public void setCanvas(FullCn canvas) {
        this.canvas = canvas;
    }

    public void setKeyMap(KeyMap keyMap) {
        this.keyMap = keyMap;
        // Timers are sized to the map's binding count at this moment.
        repeatTimes = new long[2][keyMap.size()];
    }

    /**
     * Must run once per frame between event handling and queries: a press only becomes visible to
     * isPressed after this call, and the pending masks restart from zero.
     */
    public void latchFrame() {
        pressedKeys = pressEvents;
        prevHeldKeys = heldKeys;
        prevReleaseEvents = releaseEvents;
        pressEvents = 0;
        releaseEvents = 0;
    }

    public void keyPressed(int i) {
        long l = heldKeys;
        int numBindings = keyMap.size();
        // Bindings are tried in order and the first match wins, so a key that matches a raw-code
        // binding never also sets a later game-action bit; for game-action bindings the canvas
        // converts the code first.
        for (int j = 0; j < numBindings; j++) {
            KeyBinding binding = keyMap.getBinding(j);
            int keyCode = i;
            if (binding.gameAction) {
                keyCode = canvas.getGameAction(i);
            }
            if (binding.keyCode == keyCode) {
                heldKeys |= binding.bitMask;
                break;
            }
        }
        // bits that were up before and are held now
        long newlyPressed = (heldKeys ^ l) & (l ^ -1L);
        // Example: l = 0b01 and heldKeys now 0b11 gives newlyPressed 0b10; pressing a key that is
        // already held gives 0 and records no time.
        pressEvents |= newlyPressed;
        if (newlyPressed != 0L) {
            // The loop stops at its first match, so at most one bit is set and markRepeat gets a
            // single-bit mask.
            markRepeat(newlyPressed);
        }
    }

    public void keyReleased(int i) {
        long l = heldKeys;
        int numBindings = keyMap.size();
        for (int j = 0; j < numBindings; j++) {
            KeyBinding binding = keyMap.getBinding(j);
            int keyCode = i;
            if (binding.gameAction) {
                keyCode = canvas.getGameAction(i);
            }
            if (binding.keyCode == keyCode) {
                // A release bit is set only for keys that were held before: l = 0b11 and heldKeys
                // now 0b01 gives 0b10.
                heldKeys &= ~binding.bitMask;
                break;
            }
        }
        // bits that were held before and are up now
        releaseEvents |= (heldKeys ^ l) & l;
    }

    public boolean isPressed(long l) {
        if ((pressedKeys & l) != 0L) {
            return true;
        }
        return false;
    }

    /**
     * Reads the held state latched at the last latchFrame, not the live heldKeys.
     */
    public boolean wasHeld(long l) {
        if ((prevHeldKeys & l) != 0L) {
            return true;
        }
        return false;
    }

    public void reset() {
        pressEvents = 0L;
        heldKeys = 0L;
        releaseEvents = 0L;
        pressedKeys = 0L;
        prevHeldKeys = 0L;
        prevReleaseEvents = 0L;
    }

    /**
     * Removes the bits from live and latched masks alike, so those keys read as neither held nor
     * pressed until they are pressed again.
     */
    public void clearKeys(long l) {
        pressEvents &= ~l;
        heldKeys &= ~l;
        releaseEvents &= ~l;
        pressedKeys &= ~l;
        prevHeldKeys &= ~l;
        prevReleaseEvents &= ~l;
    }

    /**
     * Consumes a press from both the current snapshot and the pending events, while the key stays
     * held.
     */
    public void clearPressEvents(long l) {
        pressEvents &= ~l;
        pressedKeys &= ~l;
    }

    public boolean hasPressed() {
        if (pressedKeys != 0L) {
            return true;
        }
        return false;
    }

    public boolean isPressedOrHeld(long l) {
        if (isPressed(l) || wasHeld(l)) {
            return true;
        }
        return false;
    }

    /**
     * True only if the mask was pressed this frame and one of its bits, checked from bit 0 up to
     * the binding count, had its last two presses within repeatDelay.
     */
    public boolean isRepeating(long l) {
        if (isPressed(l)) {
            int length = repeatTimes[0].length;
            for (int i = 0; i < length; i++) {
                long bit = 1L << i;
                if ((l & bit) != 0L && canRepeat(bit)) {
                    return true;
                }
            }
        }
        return false;
    }

    // true when the last two presses of the key came within the repeat delay
    private boolean canRepeat(long l) {
        if (isPressed(l)) {
            int index = BitIndex.indexOf(l);
            // Example: presses at 1000 and 1150 ms give 150 <= 200, so true; a key's first press
            // is compared with the zeroed previous slot.
            long previous = repeatTimes[0][index];
            long latest = repeatTimes[1][index];
            if (latest - previous <= repeatDelay) {
                return true;
            }
        }
        return false;
    }

    private void markRepeat(long l) {
        int index = BitIndex.indexOf(l);
        // Moves the latest time into the previous slot before recording the current time.
        repeatTimes[0][index] = repeatTimes[1][index];
        repeatTimes[1][index] = System.currentTimeMillis();
    }
}
