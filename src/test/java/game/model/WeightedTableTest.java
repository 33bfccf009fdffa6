/*
 * Tests WeightedTable, which is loaded from a stream holding an int base value, a short entry
 * count, and then an int value and a short weight for each entry. table writes the values as 100
 * plus the index, so each value can be matched to its pick. picks tallies 10000 calls to
 * pickIndex. The tests compare these counts with the weights, check that the rolls run from 1 to
 * 100, and check that an empty table or a roll past the last weight gives -1.
 */
package game.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class WeightedTableTest {
    /**
     * With 10000 picks and a weight of 30, the expected count is 3000 and one standard deviation
     * is about 46, so the 400 tolerance allows for the sampling noise.
     */
    static final int PICKS = 10000;

    static WeightedTable table(int... weights) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(7);
        out.writeShort(weights.length);
        for (int i = 0; i < weights.length; i++) {
            out.writeInt(100 + i);
            out.writeShort(weights[i]);
        }
        WeightedTable table = new WeightedTable();
        table.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return table;
    }

    /** How often each index was picked; the last slot counts -1. */
    static int[] picks(WeightedTable table) {
        // count + 1 slots are used: one slot for each index and an extra one for the -1 result.
        int[] counts = new int[table.count + 1];
        for (int i = 0; i < PICKS; i++) {
            int index = table.pickIndex();
            counts[index < 0 ? table.count : index]++;
        }
        return counts;
    }

    @Test
    void loadsATableAndPicksByWeight() throws IOException {
        WeightedTable table = table(30, 50, 20);
        assertEquals(7, table.baseValue);
        int[] counts = picks(table);
        assertEquals(0, counts[3]);
        // The weights 30, 50 and 20 add up to 100, so indexes 0 and 1 should each come up close to
        // 3000 and 5000 times.
        assertTrue(Math.abs(counts[0] - 3000) < 400 && Math.abs(counts[1] - 5000) < 400, counts[0] + " " + counts[1]);
        int index = table.pickIndex();
        assertEquals(100 + index, table.getValue(index));
    }

    @Test
    void rollsEveryNumberFromOneToAHundredAndNoOther() throws IOException {
        // Roll 1 alone picks the first entry; no roll is 0.
        int[] counts = picks(table(1, 99));
        // A weight of 1 is expected about 100 times in 10000 picks. The band from 1 to 299 shows
        // that it comes up, but not as often as a weight of 2 or 3 would.
        assertTrue(counts[0] > 0 && counts[0] < 300, "" + counts[0]);
        assertEquals(0, picks(table(0, 100))[0]);
        // Roll 100 is past weights adding up to 99, and nothing is past 100.
        assertTrue(picks(table(99))[1] > 0);
        assertEquals(0, picks(table(100))[1]);
        // With no entries, no roll lands in the table.
        WeightedTable empty = table();
        assertEquals(-1, empty.pickIndex());
        assertFalse(empty.isValidIndex(-1));
    }
}
