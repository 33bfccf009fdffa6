package app.tables;

/**
 * One row per sound: {resource id or -1, format}. Format 0 is WAV, 1 MIDI, 2 AMR. The ids
 * are loose files (/N.res), so loading a sound leaves the current pak alone.
 */
public interface SoundTable {
    /**
     * Indexed by sound number; a -1 id means that sound has no resource to load.
     */
    public static final int[][] SOUND_INFO = {
            {100, 1}, {101, 1}, {102, 1}, {103, 1}, {104, 1}, {105, 1}, {106, 1}, {107, 1},
            {108, 1}, {-1, 1}, {110, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1},
            {116, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {123, 1}
    };
}
