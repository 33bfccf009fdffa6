package app.util;

public
class BitIndex {
    // Returns n for the mask 1L << n; of several bits, the lowest one
    public static int
    indexOf(long mask) {
        int n = 0;
        // Stops at 63, so a zero mask also returns 63.
        while (n < 63 && (mask & (1L << n)) == 0L) {
            n++;
        }
        return n;
    }
}
