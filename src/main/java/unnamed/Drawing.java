package unnamed;
import java.util.Vector;
import app.tables.CodeTable;
import app.tables.ExtendedCodeTable;

/**
 * All state is static, so every instance and caller shares one set of screen, menu and game
 * fields.
 */
public final class Drawing implements ExtendedCodeTable {
    private static int screenIndex;
    private static int subScreenIndex;
    private static int pageLength;
    private static int pageType;
    private static int pageFlags;
    private static boolean screenType;
    public static SpriteImage arrowImage;
    private static SpriteImage menuImage;
    private static int entryIndex;
    private static int itemBase;
    private static byte[][] savedTables;
    private static String[] tableNames;
    private static boolean tableLoading = true;
    private static boolean pageLocked;
    private static boolean loading;
    private static SpriteImage charImage;
    private static SpriteImage cursorImage;
    private static boolean boxVisible;
    private static Sprite frameSprite;
    private static boolean statusShown = false;
    private static SpriteImage dialogImage;
    private static SpriteImage pointerImage;
    private static SpriteImage repeatImage;
    private static SpriteImage lineImage;
    private static int tabCount;
    private static int tabStop;
    private static byte actionFrame;
    private static int actionId;
    private static int firstAction;
    private static boolean dropActive;
    private static boolean miniVisible;
    private static int[] scoreSteps = {10, 30, 50};
    private static byte[][] dialogLabels;
    private static byte[][] highScoreInitials;
    public static byte menuSelection;
    public static byte menuOffset;
    public static byte menuCount;
    public static byte menuStart;
    private static int glyphOffset;
    private static byte dropState;
    public static boolean paused;
    private static byte cursorIndex2;
    private static int levelIndex;
    private static long cipherKey;
    public static int frameCounter;
    private static int caretX;
    private static int caretY;
    private static byte fontType;
    private static byte fontSize;
    private static byte alignment;
    private static int lineWidth;
    private static Vector messageQueue;
    private static TextRenderer textRenderer;
    private static int textToken;
    private static byte[][] saveTables;
    private static byte[][] tipTables;
    private static String deviceId;
    private static SpriteImage[] textTiles;
    private static byte maxHearts;
    private static byte maxBonus;
    private static byte hearts;
    private static int inputSource;
    private static int[] positions;
    private static int idleCounter;
    private static SpriteImage tileImage;
    private static SpriteImage unitImage;
    private static int rangeX;
    private static int rangeY;
    private static boolean waiting;
    private static int[] numbers;
    private static byte[][] posOffsets;
    private static int scrollOffset;
    private static int angleOffset;
    private static int rangeMax;
    private static int animFrame;
    private static int partCount;
    private static int[] tabPositions;
    private static int[] secondTabPositions;
    private static byte[] activeMask;
    private static int baseX;
    private static int baseY;
    private static int confirmY;
    private static int footerY;
    private static int yShift;
    private static int slideTimer;
    public static TileWorld world;
    public static GameObject player;
    public static GameObject cursorObject;
    public static GameObject bulletObject;
    private static GameObject explosion;
    private static int objectCount;
    public static int cameraX;
    public static int cameraY;
    public static int cameraStepX;
    public static int cameraStepY;
    public static int cameraLeft;
    public static int cameraTop;
    public static int cameraRight;
    public static int cameraBottom;
    private static int swipeX;
    private static int swipeY;
    public static byte scrollFlags;
    public static boolean redraw;
    private static boolean dirty;
    private static int rangeDx;
    private static int rangeDy;
    private static int bounce;
    public static GameObject dataCopy;
    private static GameObject[] objects;
    private static Sprite bounceSprite;
    private static int rebound;
    private static int shakeOffset;
    private static int flyDistance;
    private static int warnLeft;
    private static int warnX;
    private static int warnStep;
    private static int warnRange;
    private static int offsetLeft;
    private static int offsetTop;
    private static int offsetStep;
    private static byte zoomStep;
    private static byte zoomMode;
    private static boolean zoomActive;
    private static boolean soundOn;
    private static int zoomLength;
    private static int[][] zoomTable;
    private static int[][] resultTable;
    private static int[][] controlTable;
    private static int[] globals;
    private static int firstSum;
    private static int secondSum;
    private static boolean meterEnabled;
    private static byte attackLevel;
    private static byte[] tipData;
    private static byte[] meterPercent;
    private static SpriteImage phoneImage;
    private static byte[] meterSteps;
    private static int fps;
    private static byte tipIndex;
    private static int meterX;
    private static int meterY;
    private static int meterWidth;
    private static int meterHeight;
    private static boolean drawMeter;
    private static boolean drawTips;
    private static final byte[][] codePairs;
    private static byte[] buffer;
    private static boolean bufferReady;
    private static Vector pendingEvents;

    static {
        int[] colors = {7978215, 6664931, 5154527, 3315930, 3116491, 2719156};
        activeMask = null;
        firstSum = 0;
        secondSum = 0;
        meterEnabled = true;
        codePairs = new byte[][]{{98, 101}, {96, 100}, {104, 96}, {41, 97}, {96, 98}, {105, 95}, {101, 99}, {102, 104},
                {112, 103}};
    }

    /**
     * Constructing an instance resets the shared screen indexes for all users, not just this
     * object.
     */
    public Drawing() {
        tableLoading = true;
        screenIndex = -1;
        subScreenIndex = -1;
    }

    /**
     * Start-up loads fonts and images, then sound, then stored settings and high scores, and
     * finally selects screen 0 with no sub-screen.
     */
    public static void init() {
        Resources.loadPak(1);
        BitmapFont.initFonts(4);
        for (int font = 0; font < 4; font++) {
            // Each font takes three consecutive table entries. For example, font 3 uses entries 9,
            // 10 and 11, so the table needs at least 12 entries.
            BitmapFont.loadFont(font, CodeTable.codeTable[font * 3], CodeTable.codeTable[font * 3 + 1], CodeTable.codeTable[font * 3 + 2]);
        }

        // A failed image load is ignored. Both images may then be null, or only the menu image if
        // the second constructor throws.
        try {
            arrowImage = new SpriteImage(65547);
            menuImage = new SpriteImage(65546);
        } catch (Exception exception) {
        }

        Resources.prepare();

        Sound.init();
        Sound.loadSounds();
        try {
            Object placeholder = null;
            RecordStorage.open();
            byte[] recordBuffer = RecordStorage.readRecord(1);
            RecordStorage.close();
            // Record 1 layout: volume, music flag, cursor index, level index, then key bytes.
            if (recordBuffer != null) {
                Sound.volume = recordBuffer[0];
                // Only an exact 1 disables music; any other stored value leaves it enabled.
                Sound.musicDisabled = recordBuffer[1] == 1;
                cursorIndex2 = recordBuffer[2];
                // The stored byte widens with its sign, so the level index stays in -128..127, and
                // a stored byte of -1 restores the "no level" value used below.
                levelIndex = recordBuffer[3];
                // The key is derived from the stored bytes starting at offset 4, so those bytes
                // must be written in the same layout as the four settings bytes before them.
                cipherKey = checksumRange(recordBuffer, 4, 8);
            } else {
                levelIndex = -1;
                resetGame();
                Sound.setEnabled(true);
                Sound.disableMusic(true);
            }
        } catch (Exception exception) {
            levelIndex = -1;
            resetGame();
            Sound.setEnabled(true);
            Sound.disableMusic(true);
        }
        dialogLabels = new byte[7][8];
        highScoreInitials = new byte[7][3];
        Object placeholder = null;
        int offset = 0;
        try {
            RecordStorage.open();
            byte[] record = RecordStorage.readRecord(2);
            RecordStorage.close();
            // Record 2 holds 7 rows of 3 initial bytes followed by 8 label bytes, read in that
            // order, so 7 * 11 = 77 bytes. A missing or shorter record throws and falls through to
            // the defaults.
            for (int row = 0; row < 7; row++) {
                highScoreInitials[row][0] = record[offset++];
                highScoreInitials[row][1] = record[offset++];
                highScoreInitials[row][2] = record[offset++];
                for (int col = 0; col < 8; col++) {
                    dialogLabels[row][col] = record[offset++];
                }
            }
        } catch (Exception exception) {
            // no stored high scores: fill in defaults
            for (int row = 0; row < 7; row++) {
                highScoreInitials[row][0] = 71;
                highScoreInitials[row][1] = 76;
                highScoreInitials[row][2] = 85;
                // Default scores fall by 3000 per row: row 0 gets 3000 * 8 = 24000, row 6 gets
                // 3000 * 2 = 6000.
                dialogLabels[row] = toBytes(3000 * (7 - row + 1));
            }
        }
        int index = 0;
        setIndexes(0, -1);
    }

    /**
     * Sets both screen indexes to -1, the same "no screen" value the constructor uses.
     */
    public static void release() {
        int none = -1;
        setIndexes(-1, -1);
    }

    private static void setIndexes(int screen, int subScreen) {
        screenIndex = screen;
        subScreenIndex = subScreen;
    }
}
