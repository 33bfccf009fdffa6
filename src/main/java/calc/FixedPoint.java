package calc;

/**
 * Fixed-point numbers with 8 fraction bits, the form of the speed constants in app.Settings.
 */
public final class FixedPoint {
    public static final int SHIFT = 8;

    public static int toFixed(int value) {
        // One pixel is 256 units: 3 becomes 768.
        return value << SHIFT;
    }
}
