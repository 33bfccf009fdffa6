package Util;

import calc.FixedPoint;

/**
 * Turns a fixed-point speed limit into whole pixels per frame.
 */
public final class limits {
    public static int toPixels(int fixed) {
        // The arithmetic shift rounds down: 640 gives 2, and -1 gives -1, not 0.
        return fixed >> FixedPoint.SHIFT;
    }
}
