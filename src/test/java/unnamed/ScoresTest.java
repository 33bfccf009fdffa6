/*
 * Checks the high-score table and the stored records in @Order: the row inserted first must
 * survive the restart in the second test. Each of the seven rows in highScoreValues is read as an
 * eight-byte big-endian long. Record 2 holds seven entries, each three initials followed by that
 * long, 77 bytes in all.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The high-score table, the stored progress, and both coming back on the next start. */
@Order(6)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScoresTest {
    static long[] scores() {
        byte[][] rows = (byte[][]) Game.get("highScoreValues");
        long[] scores = new long[7];
        for (int row = 0; row < 7; row++) {
            scores[row] = ByteBuffer.wrap(rows[row]).getLong();
        }
        return scores;
    }

    @Test
    @Order(1)
    void aNewScoreGoesBelowEqualOnesAndTheTableIsStoredAsRecord2() {
        Game.toMenu();
        long[] before = scores();
        // Entry needs strictly more than the last row, so a tie is refused while one point more
        // gets in.
        assertFalse((Boolean) Game.call("isHighScore", before[6]), "a tie with the last row does not enter");
        assertTrue((Boolean) Game.call("isHighScore", before[6] + 1));
        // A score equal to row 2 goes in at index 3, below the equal row. Rows 3 to 5 shift down
        // one place and the old last row drops off.
        Game.call("insertHighScore", "ABC".getBytes(), before[2]);
        long[] after = scores();
        assertArrayEquals(new long[]{before[0], before[1], before[2], before[2], before[3], before[4], before[5]}, after);
        byte[][] initials = (byte[][]) Game.get("highScoreInitials");
        assertArrayEquals("ABC".getBytes(), initials[3]);
        ByteBuffer record = ByteBuffer.wrap(Game.record(2));
        assertEquals(77, record.capacity());
        for (int row = 0; row < 7; row++) {
            byte[] name = new byte[3];
            record.get(name);
            assertArrayEquals(initials[row], name);
            assertEquals(after[row], record.getLong());
        }
    }

    @Test
    @Order(2)
    void savedProgressAndScoresComeBackOnTheNextStart() {
        Game.toMenu();
        // what a played game leaves: lives, highest unlocked level and score, at volume 70
        Game.set("lives", (byte) 5);
        Game.set("continues", 2);
        Game.set("totalScore", 0x1234567L);
        Sound.volume = 70;
        // Record 1 is volume, music flag, lives, continues, then totalScore as eight big-endian
        // bytes. So 0x1234567 is stored as 0, 0, 0, 0, 1, 0x23, 0x45, 0x67.
        Game.call("saveProgress");
        byte music = (byte) (Sound.musicDisabled ? 1 : 0);
        assertArrayEquals(new byte[]{70, music, 5, 2, 0, 0, 0, 0, 1, 0x23, 0x45, 0x67}, Game.record(1));
        long[] scores = scores();
        Game.set("lives", (byte) 0);
        Game.set("continues", 0);
        Game.set("totalScore", 0L);
        // The values are zeroed before the restart, so reading them back afterwards shows they
        // came from the stored records.
        Game.restart();
        assertEquals(70, Sound.volume);
        assertEquals((byte) 5, Game.get("lives"));
        assertEquals(2, Game.get("continues"));
        assertEquals(0x1234567L, Game.get("totalScore"));
        assertArrayEquals(scores, scores());
        assertArrayEquals("ABC".getBytes(), ((byte[][]) Game.get("highScoreInitials"))[3]);
        Game.toMenu();
        assertEquals(70, Sound.volume, "answering Yes to sound keeps the stored volume");
        assertArrayEquals(Game.text(10), Game.panel().items[0], "Continue comes first with progress");
    }
}
