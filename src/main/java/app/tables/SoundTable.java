package app.tables;

/**
 * One row per sound: {resource id or -1, format}. Format 0 is WAV, 1 MIDI, 2 AMR.
 */
public interface SoundTable {
    public static final int[][] SOUND_INFO = {
            {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1},
            {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1},
            {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}, {-1, 1}
    };
}
