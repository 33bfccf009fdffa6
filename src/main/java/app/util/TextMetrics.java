package app.util;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Placement helpers for MIDP anchors, and a shared random source.
 */
public
class TextMetrics {
    private static Random random = new Random();

    // Left edge of a line of the given width placed at x by a MIDP anchor
    public static int
    offsetX(int x, int lineWidth, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // HCENTER is tested before RIGHT, so an anchor with both bits is centred.
            return x - lineWidth / 2;
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            return x - lineWidth;
        }
        return x;
    }

    // Top edge of a block of the given height placed at y by a MIDP anchor; BASELINE puts the
    // first line's baseline at y
    public static int
    offsetY(int y, int totalHeight, int anchor, Font font) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - totalHeight / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            return y - totalHeight;
        }
        if ((anchor & Graphics.BASELINE) != 0) {
            // BASELINE ignores totalHeight: y 50 with a baseline position of 12 gives a top of 38.
            return y - font.getBaselinePosition();
        }
        return y;
    }

    // A random number in [min, max)
    public static int
    randomInt(int min, int max) {
        // max must be greater than min; Random.nextInt throws when max - min is not positive.
        return min + random.nextInt(max - min);
    }
}
