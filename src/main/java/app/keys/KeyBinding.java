/*
 * Links one key code or game action to a single bit of the key mask.
 */
package app.keys;

class KeyBinding {
    public int keyCode;
    public long bitMask;
    public boolean gameAction;
}
