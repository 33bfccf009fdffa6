/*
 * A table of twelve int entries, shared as a constant by every class that implements CodeTable or
 * AllSettings.
 */
package app.tables;

public
interface CodeTable {
    public static final int[] fontResources = new int[]{
            0x10001,
            -1,
            0x10002,
            0x10003,
            -1,
            0x10004,
            0x10001,
            0x10000,
            0x10002,
            0x10003,
            0x10005,
            0x10004
    };
}
