/*
 * Gives each registered key code or game action its own bit in a 64-bit mask, and keeps the
 * bindings in registration order for KeyState to scan. The static mask fields are shared by every
 * instance and are filled by a subclass such as DefaultKeyMap. The bindings array belongs to each
 * instance.
 */
package app.keys;

public
class KeyMap {
    /**
     * Static, so building a second map overwrites these masks for all users.
     */
    public static long key0;
    public static long key1;
    public static long key2;
    public static long key3;
    public static long key4;
    public static long key5;
    public static long key6;
    public static long key7;
    public static long key8;
    public static long key9;
    public static long keyStar;
    public static long keyPound;
    public static long keyUp;
    public static long keyDown;
    public static long keyLeft;
    public static long keyRight;
    public static long keyFire;
    public static long keyUser1;
    public static long keyUser2;
    public static long keyUser3;
    public static long upCombo;
    public static long downCombo;
    public static long leftCombo;
    public static long rightCombo;
    public static long fireCombo;
    public static long userCombo;
    public static long keyReserved;

    /**
     * One slot per bit of a long, so at most 64 bindings fit.
     */
    private KeyBinding[] bindings = new KeyBinding[64];
    private int bindingCount = 0;

    public long bindKey(int i) {
        return addBinding(i, false);
    }

    public long bindGameAction(int i) {
        return addBinding(i, true);
    }

    // Each binding gets the next free bit of the key mask
    private long addBinding(int i, boolean gameAction) {
        // Example: the fourth binding, made when bindingCount is 3, gets mask 1L << 3 = 8.
        long l = 1L << bindingCount;
        KeyBinding binding = new KeyBinding();
        binding.keyCode = i;
        binding.bitMask = l;
        binding.gameAction = gameAction;
        bindings[bindingCount] = binding;
        bindingCount++;
        return l;
    }

    /**
     * KeyState sizes its repeat timers from this count, so every binding must exist before
     * KeyState.setKeyMap is called.
     */
    public int size() {
        return bindingCount;
    }

    public KeyBinding getBinding(int i) {
        return bindings[i];
    }
}
