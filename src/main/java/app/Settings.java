/*
 * Holds constants as interface fields, so any class implementing Settings, directly or through
 * AllSettings, can use them by their bare names. Most are ints converted by
 * calc.FixedPoint.toFixed when the interface is initialised. Several fields hold the same value
 * under different names.
 */
package app;

public
interface Settings {
    public static final int[] overlayColors = {0, 0, 0, -1};
    public static final int[] overlayRows = {0, 0, 0, 0};
    /**
     * Both limits are set one below toFixed(16), so a value equal to the converted 16 is already
     * above them.
     */
    public static final int maxSpeedX = calc.FixedPoint.toFixed(16) - 1;
    public static final int maxSpeedY = calc.FixedPoint.toFixed(16) - 1;
    public static final int bits9 = calc.FixedPoint.toFixed(9);
    public static final int bits7 = calc.FixedPoint.toFixed(7);
    /**
     * bits2A, bits2B, bits2C and bits2D all hold toFixed(2), and the 3A/3B and 5A/5B pairs also
     * match; each is its own field, so changing one leaves its twins unchanged.
     */
    public static final int bits2A = calc.FixedPoint.toFixed(2);
    public static final int bits2B = calc.FixedPoint.toFixed(2);
    public static final int bits4 = calc.FixedPoint.toFixed(4);
    public static final int bits6 = calc.FixedPoint.toFixed(6);
    public static final int bits8 = calc.FixedPoint.toFixed(8);
    public static final int bits50 = calc.FixedPoint.toFixed(50);
    public static final int bits25 = calc.FixedPoint.toFixed(25);
    public static final int bitsNeg11 = calc.FixedPoint.toFixed(-11);
    public static final int bitsNeg15 = calc.FixedPoint.toFixed(-15);
    public static final int bitsNeg20 = calc.FixedPoint.toFixed(-20);
    public static final int bitsNeg30 = calc.FixedPoint.toFixed(-30);
    public static final int bits2C = calc.FixedPoint.toFixed(2);
    public static final int bits3A = calc.FixedPoint.toFixed(3);
    public static final int bits5A = calc.FixedPoint.toFixed(5);
    public static final int bits2D = calc.FixedPoint.toFixed(2);
    public static final int bits3B = calc.FixedPoint.toFixed(3);
    public static final int bits4B = calc.FixedPoint.toFixed(4);
    public static final int bitsNeg13 = calc.FixedPoint.toFixed(-13);
    public static final int bits5B = calc.FixedPoint.toFixed(5);
    public static final int bits7B = calc.FixedPoint.toFixed(7);
    public static final int bits10 = calc.FixedPoint.toFixed(10);
}
