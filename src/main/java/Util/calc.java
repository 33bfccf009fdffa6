package Util;

import calc.FixedPoint;

/**
 * Fixed-point helpers for moves given in pixels.
 */
public final class calc {
    /**
     * The pixel distance in fixed point, keeping its sign.
     */
    public static int toFixed(int pixels) {
        // Shifts left, so a negative distance stays negative: -3 becomes -768.
        return FixedPoint.toFixed(pixels);
    }

    /**
     * Limits value to the range -limit..limit.
     */
    public static int clamp(int value, int limit) {
        // Values already inside the range come back unchanged: clamp(300, 512) is 300, clamp(-900,
        // 512) is -512.
        return value > limit ? limit : value < -limit ? -limit : value;
    }
}
