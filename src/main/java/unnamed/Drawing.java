/*
 * Runs every screen, menu, stage and save of the game from static fields: runFrame does one frame
 * of logic and paint draws the result. setIndexes is the only way to change screen. It parks a
 * target and an argument, and a later runFrame releases what the old state held, first per
 * previous state and then in a common cleanup, before it builds the new one. Menus are ScrollList
 * panels, and long texts go through wrapText, which records line, page, alignment and font breaks
 * that drawText and updateScroll then page through. Play states step a TileWorld holding the
 * player and a second actor: normal stages by mode in updatePlayfield, boss stages by focusIndex
 * and level group. Lives, continues, score and sound settings live in record 1, and the seven-row
 * score table lives in record 2.
 */
package unnamed;

import app.Settings;
import app.tables.CodeTable;
import app.tables.ExtendedCodeTable;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every instance and caller shares one set of screen, menu and game
 * fields.
 *
 * All game state lives in static fields. runFrame runs one frame of a state machine on
 * currentState. A pending state in requestedState, with its argument in requestedArgument, is set up at
 * the start of the next frame, and that frame does nothing else.
 *
 * This class holds only static state. paint draws whichever screen the current flags and state
 * select.
 *
 * All state is static. updateState advances focusIndex once per call, and startLevel must run
 * first to build the level, markers and waypoints.
 */
public final class Drawing implements ExtendedCodeTable {
    /**
     * Target of a pending state change, or -1 when none is pending. setIndexes writes it, and
     * runFrame reads it at the top of a frame and sets it back to -1 once the new state is built.
     */
    private static int requestedState;
    /**
     * Argument for the pending state. Its meaning depends on the target: the menu row to preselect
     * for 3 and 6, the stage index or a negative code for 16, the row to reselect for 19, and the
     * stage to preselect for 9.
     */
    private static int requestedArgument;
    /**
     * State left by the last change. runFrame picks what to release from it. Setup of state 3
     * plays its sound only after the splash screen (2), and name entry paints the ending backdrop
     * only when it came from 11.
     */
    private static int previousState;
    /**
     * Set to -1 while a change is processed. Setups that choose the real state themselves
     * (enterStage picks 17 or 18, argument -2 picks by stage type) assign it, and the requested
     * state is stored only if it is still -1 afterwards.
     */
    private static int currentState;
    /**
     * Shared sub-state whose meaning depends on currentState: the menu type in 3, a short
     * enter/run/leave cycle (1, then 0, then 2) on text screens, the tally phase in 10, the editor
     * flag in 7, and the play step of a normal stage set through setState.
     */
    private static int mode;
    /**
     * Set when stage 0 is entered with argument -4. While it is set, updatePlayfield shows
     * one-time hint splashes, and enterStage gives the stage a fresh history Vector.
     */
    private static boolean tutorial;
    /**
     * Shared sheet that drawPart cuts small icons from: footer and hint icons, dialog arrows, page
     * arrows, the letter-slot arrows and the splash skip icon. Loaded in init, where a failure
     * leaves it null.
     */
    public static SpriteImage mainSprite;
    /**
     * Sheet that drawFrame cuts its corner and edge pieces from. It is read as a strip at least 37
     * pixels wide and 16 high.
     */
    private static SpriteImage frameImage;
    /**
     * General counter reused with different units: milliseconds per splash in state 2, frames in
     * state 11 and in the life-lost, game-over and boss steps, and a flash counter that
     * drawPlayfield and drawGameplay decrement while painting.
     */
    private static int delayCounter;
    /**
     * Countdown set to 10 by addLife and decremented in the normal play step. While it runs,
     * drawBackdrop hides the lives badge on two frames of every four. setState 7, 9 and 10 set it
     * to zero.
     */
    private static int blinkTick;
    /**
     * String table from the language file chosen in state 0. getResource indexes it and returns
     * null for every id until loadResources has filled it.
     */
    private static byte[][] resourceData;
    /**
     * The two lines drawn on the pause screen, taken from resources 38 and 39 when the language
     * file loads. Until then paint draws a fallback mark instead.
     */
    private static String[] messageLines;
    /**
     * True while a state change is in progress. Frames that find it set drop input and return, and
     * paint shows a plain waiting screen.
     */
    private static boolean inTransition = true;
    /**
     * Set by pause and cleared only when a frame sees key bit 1024. While it is set, runFrame
     * ignores all other keys and paint shows only the pause screen.
     */
    private static boolean pauseShown;
    /**
     * True from startLoading until advanceLoading is called with the bar already full. While it is
     * set, runFrame only advances the bar and paint draws it.
     */
    private static boolean loading;
    /**
     * Backdrop image for the main menu (state 3) and the ending screen (state 11). Name entry
     * reuses it when entered from 11, which is why leaving 11 for 7 keeps it.
     */
    private static SpriteImage backSprite2;
    /**
     * Title image drawn at the top of the main menu, loaded by a file name built from localeCode.
     */
    private static SpriteImage cursorSprite;
    /**
     * Set when a normal stage is re-entered with argument -3, or when the player skips an intro
     * dialog with key bit 8192. setState 1 and 5 then skip their dialogs. enterStage clears it.
     */
    private static boolean busy;
    /**
     * Arrow drawn over the player at the start of play in a normal stage. It follows the player
     * each play frame and is dropped once its animation ends.
     */
    private static Sprite arrowSprite;
    /**
     * One-shot flag read by wrapText: when the call allows it, it takes 16 pixels off the width
     * and clears the flag.
     */
    private static boolean dialogShown = false;
    /**
     * HUD icon drawn at the player's marker on the progress track, or beside the player's health
     * bar, loaded by loadStageSprites.
     */
    private static SpriteImage frameSprite;
    /**
     * HUD icon for the second actor. loadStageSprites loads it from the pak chosen by the level
     * group.
     */
    private static SpriteImage colorSprite;
    /**
     * HUD icon for the ammo row. loadStageSprites loads it only for stage types 0 to 5.
     */
    private static SpriteImage buttonSprite;
    /**
     * HUD icon drawn next to the lives count in both HUD layouts.
     */
    private static SpriteImage bottomPanel;
    /**
     * Stage type passed to loadStageSprites. It selects the HUD layout in drawBackdrop (0 to 5
     * progress track, 6 health bars), and releaseAll sets it to -1.
     */
    private static int layoutMode;
    /**
     * Counter used to blink the warning colour of the progress bar. updatePlayfield raises it only
     * in play step 6 on layouts other than 6, and wraps it to 0 at 16.
     */
    private static int frameCounter;
    /**
     * Phase value stored by mixKey: 0 when a screen starts, 1 when it is about to be left, and 2
     * to 5 chosen by setLevelPhase from the stage type.
     */
    private static byte phase;
    /**
     * Reset to 0 by mixKey and raised by one on each tick call. Once it is above 560, tick clears
     * flagB instead of counting.
     */
    private static int inputX;
    private static int frameCount;
    private static boolean flagA;
    private static boolean flagB;
    /**
     * Points awarded by successive advanceScore calls, indexed by airTime. With the values here,
     * three calls in a row pay 10, 30 and 50, and further calls keep paying 50 until airTime goes
     * back to 0.
     */
    private static int[] levelThresholds = {10, 30, 50};
    /**
     * Seven rows of eight-byte big-endian scores in descending order, loaded from record 2 or
     * filled with defaults.
     */
    private static byte[][] highScoreValues;
    /**
     * Three initial bytes for each of the seven score rows, kept row for row with highScoreValues.
     */
    private static byte[][] highScoreInitials;
    /**
     * Coins taken in the current stage. Results pay 50 for each. enterStage clears it, and a
     * checkpoint restores it.
     */
    public static byte coinsCollected;
    /**
     * Number of coins in the stage, shown as the denominator in the results line.
     */
    public static byte coinsTotal;
    /**
     * Items taken in the current stage. Results pay 50 for each, and a checkpoint restores it.
     */
    public static byte itemsCollected;
    /**
     * Number of items in the stage, shown as the denominator in the results line.
     */
    public static byte itemsTotal;
    /**
     * Points added by advanceScore during the stage. It becomes results row 2, and a checkpoint
     * restores it.
     */
    private static int levelPoints;
    /**
     * Index into levelThresholds for the next advanceScore. It stops at the last index and is
     * reset to 0 when the player's move reports bit 2 in the play step, and on stage entry.
     */
    private static byte airTime;
    /**
     * When set, buildResultLines fills results row 5 with 1000, otherwise with 0.
     */
    public static boolean noHitBonus;
    /**
     * Lives counter in state 18, decremented on each fall out of the level.
     */
    // Lives left
    private static byte lives;
    /**
     * Index of the highest stage unlocked, or -1 on a fresh game. hasContinues needs it above 0,
     * the level select lists stages 0 to continues, and buildResultLines raises it when a stage
     * opens the next one.
     */
    private static int continues;
    /**
     * Running score for the game, capped at 9999999 by buildResultLines and stored as eight bytes
     * in record 1.
     */
    private static long totalScore;
    /**
     * Index of the stage being played. enterStage sets it to -1 for an out-of-range id, which
     * makes isReady fail.
     */
    public static int levelIndex;
    /**
     * Checkpoint x of the player, or -1 when there is no checkpoint.
     */
    private static int savedX;
    /**
     * Checkpoint y of the player, or -1 when there is no checkpoint. hasSavedPosition needs both
     * coordinates.
     */
    private static int savedY;
    /**
     * Holds the ammo count saved with the checkpoint.
     */
    private static byte itemType;
    /**
     * Holds coinsCollected saved with the checkpoint.
     */
    private static byte itemFlag;
    /**
     * Holds itemsCollected saved with the checkpoint.
     */
    private static byte itemKind;
    /**
     * Holds levelPoints saved with the checkpoint.
     */
    private static int itemCount;
    /**
     * Splash history saved with the checkpoint. saveState assigns the same Vector rather than a
     * copy, so ids added later also appear here.
     */
    private static Vector savedHistory;
    /**
     * The one ScrollList in use. Each screen that needs a panel builds a new one, and releasePanel
     * drops it.
     */
    private static ScrollList panel;
    /**
     * Row picked from the current panel, or -1 while waiting. Several screens store the pick on
     * one frame, call mixKey(1), and act on it in a later frame.
     */
    private static int levelState;
    /**
     * Names of the languages read from the language list, shown as the panel rows of state 0.
     */
    private static byte[][] levelNames;
    /**
     * File name for each language, loaded when that row is picked.
     */
    private static byte[][] levelData;
    /**
     * Language code cut from the chosen file name by dropping its last four characters. It names
     * the title image.
     */
    private static String localeCode;
    /**
     * Two splash images shown in state 2, freed when state 2 is left.
     */
    private static SpriteImage[] imageCache;
    /**
     * Which splash image state 2 shows. It is held at 1 when the second timeout moves on to the
     * menu.
     */
    private static byte splashIndex;
    private static byte bestGems;
    /**
     * Row index of the reset entry in the options panel, which is 1 once state 6 is set up.
     */
    private static byte lastOption;
    /**
     * Vertical centre of the header title, the first strip height plus half the middle strip
     * height.
     */
    private static int titleY;
    /**
     * Content rectangle below the header as x, y, width and height, built by loadHud and used by
     * most text screens.
     */
    private static int[] panelBounds;
    /**
     * Height of the bottom strip that drawHeader paints below panelBounds.
     */
    private static int footerHeight;
    /**
     * Top and bottom strip image of the header. animFrame holds its height.
     */
    private static SpriteImage leftSprite;
    /**
     * Middle image of the header. animDelay holds its height.
     */
    private static SpriteImage backgroundImage;
    private static int animFrame;
    private static int animDelay;
    /**
     * Set by buildResultLines when the finished stage unlocks the next one. The result screen then
     * enters that stage directly instead of going to the level select.
     */
    private static boolean animating;
    /**
     * Result rows: 0 is the group-6 bonus, 1 the timed score, 2 levelPoints, 3 itemsCollected times 50, 4
     * coinsCollected times 50, 5 the no-hit bonus of 1000 or 0, and 6 the shown total.
     */
    private static int[] animTable;
    /**
     * Label bytes for each results row, kept row for row with animTable.
     */
    private static byte[][] animData;
    /**
     * During the results tally, the row being drained into the total. It starts at 1 for the
     * normal rows and is 0 for the single bonus row.
     */
    private static int bossHealth;
    /**
     * Horizontal distance between the player and the second actor, recorded when a state is left
     * while both exist. Results derive their timed score from it for stage types 0 and 1.
     */
    private static int bossX;
    /**
     * Vertical distance between the same two objects, used for the timed score of stage types 2
     * and 3.
     */
    private static int bossY;
    /**
     * Level pixel height recorded when a state is left, the divisor base for the vertical timed
     * score.
     */
    private static int bossState;
    /**
     * Level pixel width recorded when a state is left, the divisor base for the horizontal timed
     * score.
     */
    private static int bossTimer;
    /**
     * Outer frame rectangle as x, y, width and height for the ending text and the in-game help and
     * options boxes.
     */
    private static int[] clipBounds;
    /**
     * Text or panel rectangle inside clipBounds, or inside panelBounds on the header screens.
     */
    private static int[] contentBounds;
    /**
     * Text of the score table built by buildHighScoreText, laid out and drawn by state 8.
     */
    private static byte[] byteBuffer;
    // Camera position
    private static int bulletCount;
    /**
     * Camera y, the top of the visible area in level pixels. setCameraY keeps it inside the level.
     */
    private static int bulletX;
    // Camera centre
    private static int bulletY;
    /**
     * Camera centre y, always bulletX plus half the screen height. It is passed to level updates
     * together with bulletY.
     */
    private static int enemyCount;
    // Camera target
    private static int cursorX;
    /**
     * Camera target y computed by computeCamera, which moveCamera eases bulletX towards.
     */
    private static int cursorY;
    public static TileWorld currentLevel;
    /**
     * Exit object of a normal stage; touching it in the play step wins the stage.
     */
    public static GameObject exitDoor;
    public static GameObject player;
    /**
     * The second actor. It is the rival the player must stay ahead of in normal stages and the
     * opponent in boss stages.
     */
    public static GameObject bulletBitmap;
    /**
     * The player's projectile in normal stages. It is hidden until the fire key is pressed with
     * ammo left, and only one can be out at a time.
     */
    private static GameObject explosionBitmap;
    /**
     * Player health in boss stages, starting at 100. hurtPlayer subtracts 17 or 35, and reaching 0
     * costs a life.
     */
    private static int playerHealth;
    /**
     * Opponent strength in boss stages, starting at 100. A stomp in checkCollisions subtracts 8 or
     * 26, and reaching 0 starts the defeat.
     */
    public static int bossStrength;
    /**
     * With screenX, the position given to the second actor when a stage starts.
     */
    public static int startX;
    /**
     * Y coordinate that goes with startX.
     */
    public static int screenX;
    /**
     * With cameraX, a start and target point for the second actor. updateState also uses the pair
     * as the current waypoint of the group 0 route.
     */
    public static int screenY;
    /**
     * Y coordinate that goes with screenY; in the group 0 route it holds the waypoint y.
     */
    public static int cameraX;
    /**
     * With mapWidth, where the second actor is put when a checkpoint is restored. The play step of
     * stage types 4 and 5 also uses it as the actor's y.
     */
    public static int cameraY;
    /**
     * Y coordinate that goes with cameraY when a checkpoint is restored.
     */
    public static int mapWidth;
    /**
     * Player x beyond which the tutorial shows its jump hint once.
     */
    public static int jumpTipX;
    /**
     * Player direction on stage entry. It picks the arrow sequence, and setState 4 and 6 turn the
     * player away from it and back to it.
     */
    private static int startDir2;
    /**
     * Set to 100 by setTimer and decremented in each play frame. While it is above 0, the second
     * actor steps only on frames where it is a multiple of 5; at 0 it steps every frame.
     */
    private static int slowTimer;
    /**
     * Shots left for the projectile. Firing uses one, and a checkpoint restores it.
     */
    public static byte ammo;
    /**
     * Toggled by key bit 1024 in play. While it is set, drawBanner(Graphics) shows text resource
     * 102 at the bottom.
     */
    public static boolean dirty;
    /**
     * Set by endRound when the second actor got too far away. It freezes the world during the
     * life-lost steps and switches the centre text to resources 25 and 26.
     */
    private static boolean rivalEscaped;
    /**
     * Route step to return to after a stomp. checkCollisions stores focusIndex here, and
     * updateState step 8 restores it once the opponent leaves state 2.
     */
    private static int savedState;
    /**
     * Current step of a boss stage. Negative values are the end steps: -1 start, -2 life lost, -3
     * restart, -4 game over. The meaning of positive values depends on kind.
     */
    private static int focusIndex;
    /**
     * Level group of the current boss stage, chosen in enterStage. It selects which step table
     * runFrame and drawGameplay use.
     */
    private static int kind;
    /**
     * Object at the centre of the group 0 boss stage. Its sprite points place the three markers,
     * and touching it takes the next marker.
     */
    public static GameObject background;
    /**
     * The three markers of the group 0 boss stage, in the order they are taken.
     */
    private static GameObject[] bitmapArray;
    /**
     * Copy of the opponent's sprite that drops from the top of the screen onto the opponent once
     * all three markers are taken.
     */
    private static Sprite ballSprite;
    /**
     * Number of markers taken so far in the group 0 boss stage.
     */
    private static int markersTaken;
    /**
     * Route y at the centre object, one end of the vertical legs of the group 0 route.
     */
    private static int groundY;
    /**
     * Route y 50 pixels above the level bottom, used by the first loop of the route.
     */
    private static int labelY;
    /**
     * Route y 10 pixels above labelY, used by the second loop of the route.
     */
    private static int labelLimit;
    /**
     * Left route x, 45 pixels in from the level's left edge.
     */
    private static int leftX;
    /**
     * Right route x, 45 pixels in from the level's right edge.
     */
    private static int comboCount;
    /**
     * Home point x of the route, the centre object's x.
     */
    private static int baseX;
    /**
     * Home point y of the route, the first marker's y.
     */
    private static int baseY;
    /**
     * Value that loadProgress counts towards; the bar is full when they are equal.
     */
    private static int loadTotal;
    /**
     * Progress of the loading bar, capped at loadTotal by advanceLoading.
     */
    private static int loadProgress;
    /**
     * Direction of the page-arrow bob in drawText: 1 moves down, -1 moves up, and 0 leaves it
     * still.
     */
    private static byte blinkDir;
    /**
     * Bob distance of the page arrows, kept between 0 and 3.
     */
    private static byte blinkOffset;
    /**
     * Set when a next-page key was pressed; updateScroll turns the page after its delay, and
     * drawText draws the pressed down arrow meanwhile.
     */
    private static boolean hasSave;
    /**
     * Set when a previous-page key was pressed; updateScroll turns back after its delay, and
     * drawText draws the pressed up arrow meanwhile.
     */
    private static boolean dragging;
    /**
     * Frames left before updateScroll applies the pending page change.
     */
    private static int scrollTimer;
    /**
     * Breaks found by wrapText as pairs of character index and type, 1 for a line break and 2 for
     * a page break.
     */
    private static int[][] breakPoints;
    /**
     * Alignment changes as pairs of character index and code: 11 left, 12 centre, 13 right.
     */
    private static int[][] lineStarts;
    /**
     * Font changes as pairs of character index and font id.
     */
    private static int[][] glyphSpans;
    /**
     * Character positions that are not drawn, mostly spaces where a line was broken and spaces at
     * the start of a line.
     */
    private static int[] indexTable;
    /**
     * Page shown by drawText, starting at 0 and clamped to the pages found.
     */
    private static int cursorIndex;
    /**
     * Number of pages found by wrapText, 1 plus the number of page breaks kept.
     */
    private static int cursorCount;
    /**
     * Whether drawText draws the page arrows. wrapText clears it for its first pass when a page
     * break is needed and sets it again on the narrower retry.
     */
    private static boolean hudVisible;
    /**
     * Selected slot in name entry: 0 to 2 are the letters and 3 is the confirm button.
     */
    private static byte musicTrack;
    /**
     * The three initials being edited, each kept between the uppercase ASCII letters A and Z.
     */
    private static byte[] nameLetters;
    /**
     * Two-byte scratch buffer used to draw one letter or the button text. A first byte of -1 marks
     * that no letter has been drawn yet.
     */
    private static byte[] charBuffer;
    /**
     * Face image shown beside the dialog text, or null for plain text.
     */
    private static SpriteImage cursor;
    /**
     * Text of the dialog being shown.
     */
    private static byte[] recordBuffer;
    /**
     * Side of the face in the dialog: 0 on the left, 1 on the right.
     */
    private static int align;
    /**
     * Frame counter from 0 to 9 that blinks the dialog arrow on frames 4 and 9.
     */
    private static byte frame;
    /**
     * Style bits of the dialog: bit 1 slides it in, bit 16 moves the text and face over, 0 shows
     * it fully at once, and 2 marks that closing has begun.
     */
    private static int recordIndex;
    /**
     * Row of the dialog table being shown.
     */
    private static int entryIndex;
    /**
     * Vertical offset of the slide-in panel: 0 is hidden and -60 fully shown. paint translates the
     * scene by it.
     */
    private static int slideOffset;
    /**
     * Pixels moved per paint by the slide, reduced by 5 each paint but never below 5.
     */
    private static int slideSpeed;
    /**
     * Direction of the slide: true moves towards -60 to show the panel, false towards 0 to hide
     * it.
     */
    private static boolean slidingOut;
    /**
     * True while a dialog is on screen. It is cleared when the panel has slid fully back.
     */
    private static boolean active;
    // Pairs of object id and the splash shown when that object comes into view
    private static final byte[][] keyCodes;
    /**
     * Text of the tutorial splash being shown.
     */
    private static byte[] introData;
    /**
     * True while a tutorial splash is open. It holds the play step, and only one splash can be
     * open at a time.
     */
    private static boolean actionTaken;
    // Ids whose splash was already shown
    private static Vector history;

    static {
        int[] colors = {7978215, 6664931, 5154527, 3315930, 3116491, 2719156};
        byteBuffer = null;
        cursorIndex = 0;
        cursorCount = 0;
        // hudVisible starts true, so the first wrapText pass can detect a needed page break and
        // retry narrower.
        hudVisible = true;
        keyCodes = new byte[][]{{98, 101}, {96, 100}, {104, 96}, {41, 97}, {96, 98}, {105, 95}, {101, 99}, {102, 104},
                {112, 103}};
    }

    /**
     * Only pending-state fields are set, so until init or setIndexes requests a state, runFrame
     * merely drops input each frame.
     */
    public Drawing() {
        inTransition = true;
        requestedState = -1;
        requestedArgument = -1;
    }

    /**
     * Loads fonts, shared sprites and sounds, restores record 1 (settings and progress) and record
     * 2 (scores), then requests state 0. It must run before the first runFrame, since every screen
     * reads these fields.
     */
    public static void init() {
        Resources.loadPak(1);
        BitmapFont.initFonts(4);
        for (int font = 0; font < 4; font++) {
            // fontResources holds three values per font, so font f reads entries 3f, 3f+1 and
            // 3f+2.
            BitmapFont.loadFont(font, CodeTable.fontResources[font * 3], CodeTable.fontResources[font * 3 + 1], CodeTable.fontResources[font * 3 + 2]);
        }

        try {
            // A failure leaves either sprite null, and the icon drawing that uses them then fails
            // inside paint's catch.
            mainSprite = new SpriteImage(65547);
            frameImage = new SpriteImage(65546);
        } catch (Exception exception) {
        }

        Resources.prepare();

        Sound.init();
        Sound.loadSounds();
        try {
            Object placeholder = null;
            RecordStorage.open();
            // Record 1 holds volume, the music flag, lives and continues, then eight bytes of
            // totalScore from byte 4.
            byte[] recordBuffer = RecordStorage.readRecord(1);
            RecordStorage.close();
            if (recordBuffer != null) {
                Sound.volume = recordBuffer[0];
                Sound.musicDisabled = recordBuffer[1] == 1;
                lives = recordBuffer[2];
                continues = recordBuffer[3];
                totalScore = toLong(recordBuffer, 4, 8);
            } else {
                // With no record, the game starts fresh. resetGame writes a new record 1 before
                // the sound defaults below are applied.
                continues = -1;
                resetGame();
                Sound.setEnabled(true);
                Sound.disableMusic(true);
            }
        } catch (Exception exception) {
            continues = -1;
            resetGame();
            Sound.setEnabled(true);
            Sound.disableMusic(true);
        }
        // Tables are allocated before reading, so the fallback below has rows to fill.
        highScoreValues = new byte[7][8];
        highScoreInitials = new byte[7][3];
        Object placeholder = null;
        int offset = 0;
        try {
            RecordStorage.open();
            // Record 2 is seven rows of 3 initial bytes followed by 8 score bytes, 77 bytes in
            // all. A missing or short record throws and falls to the defaults.
            byte[] record = RecordStorage.readRecord(2);
            RecordStorage.close();
            for (int row = 0; row < 7; row++) {
                highScoreInitials[row][0] = record[offset++];
                highScoreInitials[row][1] = record[offset++];
                highScoreInitials[row][2] = record[offset++];
                for (int col = 0; col < 8; col++) {
                    highScoreValues[row][col] = record[offset++];
                }
            }
        } catch (Exception exception) {
            // no stored high scores: fill in defaults
            for (int row = 0; row < 7; row++) {
                highScoreInitials[row][0] = 71;
                highScoreInitials[row][1] = 76;
                highScoreInitials[row][2] = 85;
                // Default scores descend from 24000 in row 0 to 6000 in row 6, i.e. 3000 times (8
                // - row).
                highScoreValues[row] = toBytes(3000 * (7 - row + 1));
            }
        }
        int index = 0;
        // Requests the language screen; it is built by the first runFrame.
        setIndexes(0, -1);
    }

    public static void release() {
        int none = -1;
        // Cancels any pending change, so the next frame builds no new state.
        setIndexes(-1, -1);
    }

    private static void setIndexes(int screen, int subScreen) {
        requestedState = screen;
        requestedArgument = subScreen;
    }

    /**
     * keys is a bitmask of pressed keys. Bits 4 and 8 move left and right in name entry and volume
     * rows, 16 confirms, 1024 toggles pause and the play banner, 4096 skips and pages, and 8192
     * backs out or opens the pause panel.
     */
    public static void runFrame(int elapsed, int keys) {
        // A pending state change is completed first: the old state is released, the new one set up
        if (requestedState != -1) {
            int nextState = requestedState;
            int argument = requestedArgument;
            int state = nextState;

            Drawing.inTransition = true;
            Drawing.previousState = Drawing.currentState;
            Drawing.currentState = -1;
            // Distances are recorded before releasing, because the release below may null these
            // objects. State 10 needs them for the timed score.
            if (Drawing.player != null && Drawing.bulletBitmap != null) {
                Drawing.bossX = Math.abs(Drawing.player.getX() - Drawing.bulletBitmap.getX());
                Drawing.bossY = Math.abs(Drawing.player.getY() - Drawing.bulletBitmap.getY());
            }

            if (Drawing.currentLevel != null) {
                // Level size is recorded for the same reason: the results screen divides by it
                // after the level is gone.
                Drawing.bossTimer = Drawing.currentLevel.getPixelWidth();
                Drawing.bossState = Drawing.currentLevel.getPixelHeight();
                Drawing.kind = TileWorld.getLevelGroup(Drawing.levelIndex);
            }

            switch (Drawing.previousState) {
                case 0:
                    Drawing.releaseAll2();
                    break;
                case 1:
                    Drawing.releasePanel();
                    break;
                case 2:
                    Drawing.splashIndex = -1;
                    if (Drawing.imageCache != null) {
                        int j = 0;

                        while (j < Drawing.imageCache.length) {
                            if (Drawing.imageCache[j] != null) {
                                Drawing.imageCache[j].image = null;
                                Drawing.imageCache[j] = null;
                            }

                            ++j;
                        }

                        Drawing.imageCache = null;
                    }
                    break;
                case 3:
                    Drawing.releaseMenu();
                    break;
                case 4:
                    Drawing.releaseHud();
                    Drawing.reset(true);
                    break;
                case 5:
                    Drawing.releaseHud();
                    Drawing.reset(true);
                    break;
                case 6:
                    Drawing.bestGems = 0;
                    Drawing.lastOption = 0;
                    Drawing.releasePanel();
                    Drawing.releaseHud();
                    break;
                case 7:
                    Drawing.resetState();
                    Drawing.mode = 0;
                    Drawing.charBuffer = null;
                    Drawing.nameLetters = null;
                    Drawing.musicTrack = 0;
                    break;
                case 8:
                    Drawing.releaseHud();
                    Drawing.reset(true);
                    Drawing.byteBuffer = null;
                    break;
                case 9:
                    Drawing.releasePanel();
                    Drawing.backSprite2 = null;
                    break;
                case 10:
                    Drawing.animating = false;
                    Drawing.animTable = null;
                    Drawing.animData = null;
                    Drawing.bossHealth = 0;
                    Drawing.releaseHud();
                    break;
                case 11:
                    // Leaving the ending for name entry keeps backSprite2, since name entry paints
                    // the ending backdrop behind itself.
                    if (state != 7) {
                        Drawing.resetState();
                    }
                    break;
                case 15:
                    Drawing.releasePanel();
                    break;
                case 16:
                case 17:
                case 18:
                    // Moving from play to the pause panel, the game-over choice or name entry
                    // keeps the level, because those screens paint the playfield behind them.
                    if (state != 19 && state != 15 && state != 7) {
                        Drawing.releaseAll();
                    }
                    break;
                case 19:
                    Drawing.releasePanel();
                    break;
                case 20:
                    Drawing.clipBounds = null;
                    Drawing.contentBounds = null;
                    Drawing.reset(true);
                    break;
                case 21:
                    Drawing.bestGems = 0;
                    Drawing.clipBounds = null;
                    Drawing.contentBounds = null;
                    // $FALL-THROUGH$
                case 22:
                    Drawing.releasePanel();
                    break;
                default:
                    break;
            }

            // Common cleanup for every change: the dialog, header images, text layout, loading bar
            // and mixKey fields are all reset here.
            Drawing.clearDialog();
            Drawing.releaseHud();
            Drawing.reset(true);
            Drawing.loadTotal = 0;
            Drawing.loadProgress = 0;
            Drawing.loading = false;
            Drawing.phase = 0;
            Drawing.inputX = 0;
            Drawing.frameCount = 0;
            Drawing.flagA = false;
            Drawing.flagB = false;
            Screen.clearKeys();
            // Music is stopped unless the results screen is entered while sound 10, started by the
            // winning step, is still playing.
            if (state != 10 || Sound.playingSound != 10) {
                Sound.stop();
            }

            // Caches are dropped before the new state loads, so its images are read fresh.
            Sprite.clearCache();
            Resources.reset();
            System.gc();
            switch (state) {
                case 0: {
                    String midlet = "multi";

                    Drawing.releaseAll2();
                    if ("multi".equals(midlet)) {
                        try {
                            InputStream is = GameMIDlet.instance.getClass().getResourceAsStream("/" + midlet + ".dat");
                            int n;

                            // The list starts with a count byte, then for each language a length
                            // byte and the name, then a length byte and the file name. A failure
                            // leaves the arrays partly filled.
                            Drawing.levelNames = new byte[n = is.read()][];
                            Drawing.levelData = new byte[n][];
                            byte[] buffer = null;

                            for (int j = 0; j < n; ++j) {
                                buffer = new byte[is.read()];
                                is.read(buffer);
                                Drawing.levelNames[j] = buffer;
                                buffer = new byte[is.read()];
                                is.read(buffer);
                                Drawing.levelData[j] = buffer;
                            }

                            is.close();
                        } catch (Exception ignored) {}

                        // The panel lists the language names; with no list loaded, the entries are
                        // null and the panel has no rows.
                        Drawing.createPanel(null, Drawing.levelNames, false);
                        Drawing.mixKey((byte) 0, 0);
                    } else {
                        Drawing.loadResources((midlet + ".dat").getBytes());
                    }
                    break;
                }
                case 1: {
                    Drawing.releasePanel();
                    // Resource 1 is the question above the two choices from noYesItems.
                    byte[] levelBytes = getResource(1);
                    byte[][] levels = noYesItems();

                    Drawing.createPanel(levelBytes, levels, false);
                    Drawing.mixKey((byte) 0, 0);
                    break;
                }
                case 2:
                    // Two splash images are shown for 3000 milliseconds each, counted down in
                    // runFrame.
                    Drawing.splashIndex = 0;
                    Drawing.delayCounter = 3000;
                    Resources.loadPak(33);
                    Drawing.imageCache = new SpriteImage[2];
                    Drawing.startLoading(2);

                    for (int j = 0; j < 2; ++j) {
                        try {
                            // The splash images are resources 2162688 and 2162689 of pak 33.
                            Drawing.imageCache[j] = new SpriteImage(Resources.readResource(j + 2162688));
                        } catch (Exception ignored) {}

                        Drawing.updateLoading(j);
                    }

                    Resources.reset();
                    Sound.playSound(23, 1);
                    Drawing.mixKey((byte) 0, 0);
                    break;
                case 3: {
                    Drawing.releaseAll();
                    if (Drawing.previousState == 2) {
                        Sound.playSound(1, 1);
                    }

                    // argument is the menu row to reselect when coming back from a sub-screen,
                    // counted as if the continue row were present.
                    int selection = argument;

                    Drawing.startLoading(100);
                    Drawing.releaseMenu();
                    Drawing.updateLoading(5);
                    Resources.loadPak(35);
                    Drawing.updateLoading(25);
                    try {
                        Drawing.backSprite2 = new SpriteImage(2293760);
                        Drawing.updateLoading(10);
                        if ("multi".equals("multi")) {
                            Drawing.cursorSprite = new SpriteImage("title_screen_" + Drawing.localeCode + ".png");
                        } else {
                            Drawing.cursorSprite = new SpriteImage("title_screen_" + "multi" + ".png");
                        }

                        Drawing.updateLoading(10);
                    } catch (Exception ignored) {}

                    Drawing.updateLoading(20);
                    Resources.reset();
                    Drawing.updateLoading(10);
                    Drawing.showMenu(0);
                    if (selection >= 0) {
                        // Without continues the first row is missing, so the index shifts down by
                        // one. For example, returning from state 4 with argument 5 selects row 4
                        // when the continue row is absent, the same entry.
                        Drawing.panel.selectedIndex = selection - (Drawing.hasContinues() ? 0 : 1);
                        Drawing.panel.updateItemCount();
                    }

                    Drawing.updateLoading(100);
                    Drawing.mixKey((byte) 0, 0);
                    break;
                }
                case 4:
                    Drawing.startLoading(100);
                    Drawing.loadHud();
                    Drawing.updateLoading(50);
                    // Text area inset 5 pixels on each side of the content rectangle.
                    Drawing.contentBounds = new int[]{Drawing.panelBounds[0] + 5, Drawing.panelBounds[1] + 5, Drawing.panelBounds[2] - 10, Drawing.panelBounds[3] - 10};
                    Drawing.updateLoading(20);
                    Drawing.dialogShown = true;
                    // dialogShown makes wrapText take another 16 pixels off the width of this
                    // text.
                    Drawing.layoutText(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(14), 1, true);
                    Drawing.updateLoading(100);
                    // Mode 1 gives the screen one frame before mode 0 starts reading keys.
                    Drawing.mode = 1;
                    Drawing.mixKey((byte) 0, 0);
                    break;
                case 5:
                    Drawing.startLoading(100);
                    Drawing.loadHud();
                    Drawing.updateLoading(80);
                    Drawing.contentBounds = new int[]{Drawing.panelBounds[0] + 5, Drawing.panelBounds[1] + 5, Drawing.panelBounds[2] - 10, Drawing.panelBounds[3] - 10};
                    Drawing.updateLoading(10);
                    Drawing.dialogShown = true;
                    Drawing.layoutText(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(13), 1, true);
                    Drawing.updateLoading(100);
                    Drawing.mixKey((byte) 0, 0);
                    Drawing.mode = 1;
                    break;
                case 6: {
                    int selection = argument;
                    byte[][] items = null;
                    byte[] itemTypes = null;

                    Drawing.bestGems = 0;
                    Drawing.lastOption = 2;
                    // lastOption ends at 1, the row of the reset entry below the volume row.
                    Drawing.lastOption = (byte) (Drawing.lastOption - 1);

                    try {
                        ByteArrayOutputStream baos;

                        (baos = new ByteArrayOutputStream()).write(1);
                        baos.write(0);
                        itemTypes = baos.toByteArray();
                        baos.close();
                        items = new byte[2][];
                        baos = new ByteArrayOutputStream();

                        // The volume sits at items[0][0], followed by three length-prefixed texts.
                        // The slider code changes that first byte in place, and Sound.setVolume
                        // reads it back.
                        baos.write(Sound.volume);
                        baos.write(getResource(40).length);
                        baos.write(getResource(40));
                        baos.write(getResource(43).length);
                        baos.write(getResource(43));
                        baos.write(getResource(42).length);
                        baos.write(getResource(42));
                        items[0] = baos.toByteArray();
                        baos.close();
                        baos = new ByteArrayOutputStream();
                        baos.write(getResource(5));
                        // Row 1 is resource 5, the entry that asks for a progress reset.
                        items[Drawing.lastOption] = baos.toByteArray();
                        baos.close();
                    } catch (Exception ignored) {}

                    Drawing.panel = new ScrollList();
                    Drawing.panel.items = items;
                    Drawing.panel.currentFont = 1;
                    Drawing.panel.itemTypes = itemTypes;
                    Drawing.panel.listAlign = 5;
                    Drawing.panel.itemAlign = 5;
                    if (selection >= 0) {
                        Drawing.panel.selectedIndex = selection;
                    }

                    Drawing.panel.updateItemCount();
                    Drawing.loadHud();
                    Drawing.mode = 1;
                    Drawing.mixKey((byte) 0, 0);
                    break;
                }
                case 7:
                    Drawing.mode = 0;
                    // The initials start from fixed defaults, and charBuffer starts with -1 so
                    // paint knows the screen has not been drawn yet.
                    Drawing.nameLetters = new byte[3];
                    Drawing.nameLetters[0] = 71;
                    Drawing.nameLetters[1] = 76;
                    Drawing.nameLetters[2] = 85;
                    Drawing.charBuffer = new byte[2];
                    Drawing.charBuffer[0] = -1;
                    Drawing.charBuffer[1] = -1;
                    Drawing.musicTrack = 0;
                    // Mode 1 is the only mode in which runFrame edits the slots.
                    Drawing.mode = 1;
                    break;
                case 8:
                    Drawing.buildHighScoreText();
                    break;
                case 9:
                    Drawing.startLevelSelect(argument);
                    break;
                case 10:
                    Drawing.buildResultLines();
                    break;
                case 11: {
                    Resources.loadPak(36);

                    try {
                        Drawing.backSprite2 = new SpriteImage(2359296);
                    } catch (Exception ignored) {}

                    Resources.reset();
                    // Box height is three lines of font 1 plus 16 of padding, 13 for the arrow row
                    // and 3 more. For a 12-pixel line that gives 36 + 16 + 13 + 3 = 68 pixels.
                    final int h = 3 * BitmapFont.getLineHeight(1) + 16 + Math.max(9, 13) + 3;
                    // The box sits 10 pixels from the sides and from the bottom of the screen.
                    Drawing.clipBounds = new int[]{10, Screen.height - h - 10, Screen.width - 20, h};
                    // Text area inset 8 on each side and also clear of the 13-pixel arrow row plus
                    // a 2-pixel gap.
                    Drawing.contentBounds = new int[]{Drawing.clipBounds[0] + 8, Drawing.clipBounds[1] + 8, Drawing.clipBounds[2] - 16, Drawing.clipBounds[3] - 16 - Math.max(9, 13) - 2};
                    Drawing.layoutText(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(72), 1, false);
                    Drawing.mode = 1;
                    Drawing.mixKey((byte) 0, 0);
                    // delayCounter counts frames up from 0; text and keys wait until it reaches
                    // 20.
                    Drawing.delayCounter = 0;
                    break;
                }
                case 15:
                    Drawing.releasePanel();
                    // The game-over choice preselects row 1, so confirming at once takes the
                    // second item.
                    Drawing.createPanel(getResource(30), Drawing.noYesItems(), true);
                    Drawing.panel.selectedIndex = 1;
                    Drawing.panel.updateItemCount();
                    break;
                case 16:
                    // -2 resumes play without entering the stage again. -3 enters levelIndex
                    // again. -4 enters stage 0 with tutorial set. Any other value is the stage
                    // index to enter, with tutorial cleared.
                    if (argument == -2) {
                        // Play resumes in the state matching the stage kind; assigning
                        // currentState here stops runFrame from storing 16.
                        if (TileWorld.isBossLevel(Drawing.levelIndex)) {
                            Drawing.currentState = 18;
                        } else {
                            Drawing.currentState = 17;
                        }
                    } else if (argument == -3) {
                        Drawing.enterStage(Drawing.levelIndex);
                        Drawing.busy = true;
                        // After a re-entry with a checkpoint, the normal stage skips its intro
                        // steps and starts play directly at mode 6.
                        if (Drawing.hasSavedPosition()) {
                            Drawing.setState(6);
                        }
                    } else if (argument == -4) {
                        Drawing.tutorial = true;
                        Drawing.enterStage(0);
                    } else {
                        Drawing.tutorial = false;
                        Drawing.enterStage(argument);
                    }
                    break;
                case 19: {
                    int selection = argument;
                    // Pause panel rows: 0 resumes, 1 opens the options box (21), 2 the help box
                    // (20), and 3 the quit question (22).
                    Drawing.createPanel(null, new byte[][]{getResource(31), getResource(6), getResource(7), getResource(32)}, true);
                    if (selection >= 0) {
                        Drawing.panel.selectedIndex = selection;
                        Drawing.panel.updateItemCount();
                    }
                    break;
                }
                case 20: {
                    // Box width is 70 percent of the screen plus 20 and height 70 percent. On a
                    // 240 by 320 screen that is 188 by 224 at (26, 48).
                    final int panelSize = Screen.width * 70 / 100 + 20;
                    final int h2 = Screen.height * 70 / 100;

                    Drawing.clipBounds = new int[]{(Screen.width - panelSize) >> 1, (Screen.height - h2) >> 1, panelSize, h2};
                    Drawing.contentBounds = new int[]{Drawing.clipBounds[0] + 8, Drawing.clipBounds[1] + 8, Drawing.clipBounds[2] - 16, Drawing.clipBounds[3] - 16};
                    Drawing.dialogShown = true;
                    Drawing.layoutText(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(13), 1, true);
                    break;
                }
                case 21: {
                    final int width = Screen.width * 70 / 100 + 20;
                    final int h3 = Screen.height * 70 / 100;

                    Drawing.clipBounds = new int[]{(Screen.width - width) >> 1, (Screen.height - h3) >> 1, width, h3};
                    // The options panel sits 4 pixels inside the frame, tighter than the 8 used
                    // for the help text.
                    Drawing.contentBounds = new int[]{Drawing.clipBounds[0] + 4, Drawing.clipBounds[1] + 4, Drawing.clipBounds[2] - 8, Drawing.clipBounds[3] - 8};
                    byte[][] items = null;
                    byte[] itemTypes = null;

                    Drawing.bestGems = 0;

                    try {
                        ByteArrayOutputStream baos;

                        (baos = new ByteArrayOutputStream()).write(1);
                        itemTypes = baos.toByteArray();
                        baos.close();
                        items = new byte[1][];
                        baos = new ByteArrayOutputStream();
                        baos.write(Sound.volume);
                        baos.write(getResource(40).length);
                        baos.write(getResource(40));
                        baos.write(getResource(43).length);
                        baos.write(getResource(43));
                        baos.write(getResource(42).length);
                        baos.write(getResource(42));
                        items[0] = baos.toByteArray();
                        baos.close();
                    } catch (Exception ignored) {}

                    Drawing.panel = new ScrollList();
                    Drawing.panel.items = items;
                    Drawing.panel.currentFont = 1;
                    Drawing.panel.itemTypes = itemTypes;
                    Drawing.panel.listAlign = 5;
                    Drawing.panel.itemAlign = 5;
                    Drawing.panel.updateItemCount();
                    break;
                }
                case 22:
                    Drawing.createPanel(getResource(33), Drawing.noYesItems(), true);
                    // inset is set after createPanel, so only this panel gets it.
                    Drawing.panel.inset = true;
                    break;
                default:
                    break;
            }

            // enterStage and argument -2 may already have set the real state.
            if (Drawing.currentState == -1) {
                Drawing.currentState = state;
            }

            Drawing.inTransition = false;
            Drawing.requestedState = -1;
            Drawing.requestedArgument = -1;
            return;
        }

        // While inTransition is set, frames do nothing but drop input. Each transition clears it when
        // done.
        if (Drawing.inTransition) {
            Screen.clearKeys();
            return;
        }

        // A pause overlay swallows the frame until key bit 1024 closes it.
        if (Drawing.pauseShown) {
            if ((keys & 1024) != 0) {
                Drawing.pauseShown = false;
            }

            Screen.clearKeys();
            return;
        }

        // Each frame adds 10 to the bar. A setup that ended at its total stays on the loading
        // screen for one more frame, until this call finds the bar already full and clears
        // loading.
        if (Drawing.loading) {
            Drawing.advanceLoading(10);
            Screen.clearKeys();
            return;
        }

        switch (Drawing.currentState) {
            case -1:
                return;
            case 0:
                if ("multi".equals("multi")) {
                    // First the pick is stored and mixKey(1) is called; the next frame then loads
                    // the language and requests state 1.
                    if (Drawing.levelState == -1) {
                        if (Drawing.panel.handleKey(keys)) {
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            Drawing.mixKey((byte) 1, 0);
                        }
                    } else {
                        if ("multi".equals("multi")) {
                            Drawing.localeCode = new String(Drawing.levelData[Drawing.levelState]);
                            // The file name without its last four characters becomes the code that
                            // names the title image.
                            Drawing.localeCode = Drawing.localeCode.substring(0, Drawing.localeCode.length() - 4);
                        }

                        Drawing.loadResources(Drawing.levelData[Drawing.levelState]);
                        Drawing.setIndexes(1, -1);
                    }

                    Drawing.tick(elapsed);
                } else {
                    Drawing.setIndexes(1, -1);
                }
                break;
            case 1:
                if (Drawing.levelState == -1) {
                    if (Drawing.panel.handleKey(keys)) {
                        Drawing.levelState = Drawing.panel.selectedIndex;
                        Drawing.mixKey((byte) 1, 0);
                    }
                } else {
                    // The second row of noYesItems, resource 16, turns sound on; the first turns
                    // it off.
                    Sound.setEnabled(Drawing.levelState == 1);
                    Drawing.setIndexes(2, -1);
                }

                Drawing.tick(elapsed);
                break;
            case 2:
                // Key bit 4096 skips the splashes straight to the menu.
                if ((keys & 4096) != 0) {
                    Drawing.setIndexes(3, -1);
                } else {
                    Drawing.tick(elapsed);
                    // Here delayCounter counts down by elapsed, and each screen lasts 3000 of
                    // those units. The first timeout calls mixKey(1, 0). The next frame raises
                    // splashIndex to 1 and restarts the count. The second timeout goes to the menu
                    // with splashIndex held at 1.
                    if (Drawing.delayCounter > 0) {
                        Drawing.delayCounter -= elapsed;
                        if (Drawing.delayCounter <= 0) {
                            Drawing.mixKey((byte) 1, 0);
                        }
                    } else {
                        ++Drawing.splashIndex;
                        if (Drawing.splashIndex >= 2) {
                            Drawing.splashIndex = 1;
                            Drawing.setIndexes(3, -1);
                        } else {
                            Drawing.delayCounter = 3000;
                            Drawing.mixKey((byte) 0, 0);
                        }
                    }
                }
                break;
            case 3:
                if (Drawing.levelState == -1) {
                    if (Drawing.panel.handleKey(keys)) {
                        Drawing.levelState = Drawing.panel.selectedIndex;
                        switch (Drawing.mode) {
                            case 0:
                                // Adding 1 when the continue row is missing maps every row to the
                                // same case number. Rows 0 and 2 to 5 call mixKey(1) before
                                // leaving, while rows 1 and 6 open their question panels on the
                                // next frame without it.
                                switch (Drawing.levelState + (Drawing.hasContinues() ? 0 : 1)) {
                                    case 0:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        Drawing.mixKey((byte) 1, 0);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1:
                                if (Drawing.levelState == 1) {
                                    Drawing.mixKey((byte) 1, 0);
                                }
                                break;
                            case 3:
                                Drawing.mixKey((byte) 1, 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    switch (Drawing.mode) {
                        case 0:
                            // Mapped rows: 0 goes to the level select, 1 starts a new game (asking
                            // first if progress exists), 2 to options (6), 3 to scores (8), 4 to
                            // state 5, 5 to state 4, and 6 asks whether to exit.
                            switch (Drawing.levelState + (Drawing.hasContinues() ? 0 : 1)) {
                                case 0:
                                    Drawing.setIndexes(9, -1);
                                    break;
                                case 1:
                                    if (Drawing.hasContinues()) {
                                        Drawing.showMenu(2);
                                    } else {
                                        // With nothing to lose, progress is reset at once and the
                                        // tutorial question (menu 3) opens.
                                        Drawing.continues = -1;
                                        Drawing.resetGame();
                                        Drawing.showMenu(3);
                                    }
                                    break;
                                case 2:
                                    Drawing.setIndexes(6, -1);
                                    break;
                                case 3:
                                    Drawing.setIndexes(8, -1);
                                    break;
                                case 4:
                                    Drawing.setIndexes(5, -1);
                                    break;
                                case 5:
                                    Drawing.setIndexes(4, -1);
                                    break;
                                case 6:
                                    Drawing.showMenu(1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            if (Drawing.levelState == 1) {
                                GameMIDlet.instance.exit();
                            } else {
                                Drawing.showMenu(0);
                                // Backing out of the exit question reselects the exit row, which
                                // is row 6, or 5 without the continue row.
                                Drawing.panel.selectedIndex = 6 - (Drawing.hasContinues() ? 0 : 1);
                                Drawing.panel.updateItemCount();
                            }
                            break;
                        case 2:
                            if (Drawing.levelState == 1) {
                                // Confirming a new game over saved progress resets it before the
                                // tutorial question.
                                Drawing.continues = -1;
                                Drawing.resetGame();
                                Drawing.showMenu(3);
                            } else {
                                Drawing.showMenu(0);
                                Drawing.panel.selectedIndex = 1 - (Drawing.hasContinues() ? 0 : 1);
                                Drawing.panel.updateItemCount();
                            }
                            break;
                        case 3:
                            Drawing.resetGame();
                            // Menu 3: the second item starts stage 0 with tutorial hints (argument
                            // -4), the first starts stage 0 plainly.
                            if (Drawing.levelState == 1) {
                                Drawing.setIndexes(16, -4);
                            } else {
                                Drawing.setIndexes(16, 0);
                            }
                            break;
                        default:
                            break;
                    }
                }

                Drawing.tick(elapsed);
                break;
            case 4:
                Drawing.tick(elapsed);
                // Text screens run mode 1 for one frame, then mode 0 until key 8192, which sets
                // mode 2 so the next frame leaves.
                switch (Drawing.mode) {
                    case 0:
                        if ((keys & 8192) != 0) {
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        } else {
                            Drawing.updateScroll(keys);
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        // Returning to the menu reselects row 5, the entry that opened this
                        // screen.
                        Drawing.setIndexes(3, 5);
                    default:
                        break;
                }
                break;
            case 5:
                Drawing.tick(elapsed);
                switch (Drawing.mode) {
                    case 0:
                        if ((keys & 8192) != 0) {
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        } else {
                            Drawing.updateScroll(keys);
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        Drawing.setIndexes(3, 4);
                    default:
                        break;
                }
                break;
            case 6:
                Drawing.tick(elapsed);
                switch (Drawing.mode) {
                    case 0:
                        if ((keys & 8192) != 0) {
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        } else {
                            // Confirming the reset row opens a question panel in mode 3; other
                            // rows do nothing on confirm.
                            if (Drawing.panel.handleKey(keys)) {
                                if (Drawing.panel.selectedIndex == Drawing.lastOption) {
                                    Drawing.createPanel(getResource(18), Drawing.noYesItems(), true);
                                    Drawing.mode = 3;
                                    Screen.clearKeys();
                                    break;
                                }
                            } else if ((keys & 4) != 0) {
                                if (Drawing.panel.selectedIndex == 0) {
                                    Drawing.panel.items[0][0] = (byte) (Drawing.panel.items[0][0] - 10);
                                    Drawing.panel.setPressed(false);
                                    if (Drawing.panel.items[0][0] < 0) {
                                        Drawing.panel.items[0][0] = 0;
                                    }
                                }
                            } else if ((keys & 8) != 0) {
                                if (Drawing.panel.selectedIndex == 0) {
                                    Drawing.panel.items[0][0] = (byte) (Drawing.panel.items[0][0] + 10);
                                    Drawing.panel.setPressed(true);
                                    if (Drawing.panel.items[0][0] > 100) {
                                        Drawing.panel.items[0][0] = 100;
                                    }
                                }
                            }

                            // Volume is applied every frame from the panel byte, whichever key was
                            // pressed.
                            Sound.setVolume(Drawing.panel.items[0][0]);
                            Screen.clearKeys();
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        // Leaving options stores the settings in record 1 and returns to the menu
                        // with row 2 selected.
                        Drawing.saveProgress();
                        Drawing.setIndexes(3, 2);
                        break;
                    case 3:
                        // The second item resets progress; either answer rebuilds the options
                        // screen with the reset row selected.
                        if (Drawing.panel.handleKey(keys)) {
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            if (Drawing.levelState == 1) {
                                Drawing.continues = -1;
                                Drawing.resetGame();
                            }

                            Drawing.setIndexes(6, Drawing.lastOption);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Name entry: left/right pick a letter slot, up/down change it, fire on the last slot confirms
                if (Drawing.mode == 1) {
                    if ((keys & 4) != 0) {
                        if (Drawing.musicTrack > 0) {
                            --Drawing.musicTrack;
                        }
                    } else if ((keys & 8) != 0) {
                        if (Drawing.musicTrack < 3) {
                            ++Drawing.musicTrack;
                        }
                    } else if ((keys & 1) != 0) {
                        if (Drawing.musicTrack != 3) {
                            // Letters wrap no further than the uppercase ASCII range, 65 for A.
                            Drawing.nameLetters[Drawing.musicTrack]--;
                            if (Drawing.nameLetters[Drawing.musicTrack] < 65) {
                                Drawing.nameLetters[Drawing.musicTrack] = 65;
                            }
                        }
                    } else if ((keys & 2) != 0) {
                        if (Drawing.musicTrack != 3) {
                            Drawing.nameLetters[Drawing.musicTrack]++;
                            // The upper limit is 90 for Z.
                            if (Drawing.nameLetters[Drawing.musicTrack] >= 90) {
                                Drawing.nameLetters[Drawing.musicTrack] = 90;
                            }
                        }
                    } else if ((keys & 16) != 0 && Drawing.musicTrack == 3) {
                        // The score is inserted before resetGame clears totalScore, then the score
                        // table is shown.
                        Drawing.insertHighScore(Drawing.nameLetters, Drawing.totalScore);
                        Drawing.resetGame();
                        Drawing.setIndexes(8, -1);
                    }

                    Screen.clearKeys();
                }
                break;
            case 8:
                Drawing.tick(elapsed);
                switch (Drawing.mode) {
                    case 0:
                        if ((keys & 8192) != 0) {
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        } else {
                            Drawing.updateScroll(keys);
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        Drawing.setIndexes(3, 3);
                    default:
                        break;
                }
                break;
            case 9:
                Drawing.tick(elapsed);
                switch (Drawing.mode) {
                    case 0:
                        if ((keys & 8192) != 0) {
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        } else if (Drawing.panel.handleKey(keys)) {
                            // A pick is stored and the screen leaves with mode 2 on the next
                            // frame; backing out with 8192 leaves levelState at -1.
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        if (Drawing.levelState != -1) {
                            // Any checkpoint from an earlier stage is dropped before the chosen
                            // stage is entered.
                            Drawing.clearSaved();
                            Drawing.setIndexes(16, Drawing.levelState);
                        } else {
                            Drawing.setIndexes(3, 0);
                        }
                    default:
                        break;
                }
                break;
            case 10:
                Drawing.tallyStep(keys);
                break;
            case 11:
                Drawing.tick(elapsed);
                // Counts frames; after the first 20 it cycles from 20 to 40, so the text gate
                // stays open and the parity blinks the arrow in drawBackground.
                ++Drawing.delayCounter;
                if (Drawing.delayCounter > 40) {
                    Drawing.delayCounter = 20;
                }

                switch (Drawing.mode) {
                    case 0:
                        if (Drawing.delayCounter >= 20) {
                            // Key bits 4096 and 16 turn the page, or leave after the last page.
                            if ((keys & 4112) != 0) {
                                if (Drawing.cursorIndex < Drawing.cursorCount - 1) {
                                    ++Drawing.cursorIndex;
                                } else {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.mode = 2;
                                }
                            } else if ((keys & 8192) != 0) {
                                Drawing.mixKey((byte) 1, 0);
                                Drawing.mode = 2;
                            }

                            Screen.clearKeys();
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        // Sound 7 plays once, on the frame the screen becomes active.
                        Sound.play(7);
                        break;
                    case 2:
                        // isHighScore on totalScore decides between name entry (7) and the menu
                        // (3).
                        if (Drawing.isHighScore(Drawing.totalScore)) {
                            Drawing.setIndexes(7, -1);
                        } else {
                            Drawing.setIndexes(3, -1);
                        }
                    default:
                        break;
                }
                break;
            case 15:
                if (Drawing.panel.handleKey(keys)) {
                    // Progress is reset either way; the second item replays the same stage, the
                    // first goes to the menu.
                    Drawing.resetGame();
                    Drawing.levelState = Drawing.panel.selectedIndex;
                    if (Drawing.levelState == 1) {
                        Drawing.setIndexes(16, Drawing.levelIndex);
                    } else {
                        Drawing.setIndexes(3, -1);
                    }
                }
                break;
            case 16:
                break;
            case 17:
                Drawing.updatePlayfield(elapsed, keys);
                break;
            case 18:
                switch (Drawing.kind) {
                    case 0:
                        // In group 0 the pause toggle and the pause panel are available only
                        // during the fight and ending steps 3, 4, 6, 7 and 8.
                        if (Drawing.focusIndex == 3 || Drawing.focusIndex == 4 || Drawing.focusIndex == 6 || Drawing.focusIndex == 7 || Drawing.focusIndex == 8) {
                            if ((keys & 1024) != 0) {
                                Drawing.dirty = !Drawing.dirty;
                                // The key is released so a held key toggles only once.
                                Screen.releaseStarKey(1024);
                            } else if ((keys & 8192) != 0 && !Drawing.active) {
                                // The pause panel cannot open over an active dialog; return skips
                                // the rest of the frame.
                                Drawing.setIndexes(19, -1);
                                return;
                            }
                        }

                        Drawing.updateState(elapsed, keys);
                        break;
                    case 1: {
                        if (Drawing.focusIndex == 3) {
                            if ((keys & 1024) != 0) {
                                Drawing.dirty = !Drawing.dirty;
                            } else if ((keys & 8192) != 0 && !Drawing.active) {
                                Drawing.setIndexes(19, -1);
                                return;
                            }
                        }

                        // Group 1 steps: -1 starts, 1 poses both actors, 0 waits for the player's
                        // pose to end and opens dialog 2, 2 reads it, 3 is the fight, 6 waits for
                        // the bounce, 7 waits for the pose, 8 and 9 show dialog 4, and 11 leaves
                        // the stage.
                        switch (Drawing.focusIndex) {
                            case -4: {
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                // moveObject and resolveCollisions return bit flags. When the
                                // object is falling and neither result has bit 2 set, it settles
                                // and moves once more. The second results are not
                                // checked, so there is at most one retry per frame.
                                if (Drawing.bulletBitmap.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.settle();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                // Counts down to -1, so delayCounter 30 keeps the game-over text
                                // up for 31 frames before moving on.
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    // When the final countdown ends, isHighScore on totalScore
                                    // picks name entry (7) or state 15.
                                    if (Drawing.isHighScore(Drawing.totalScore)) {
                                        Drawing.setIndexes(7, -1);
                                    } else {
                                        Drawing.setIndexes(15, -1);
                                    }
                                }
                                break;
                            }
                            case -3: {
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                if (Drawing.bulletBitmap.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.settle();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                // Restart reloads the stage, keeping any checkpoint.
                                Drawing.setIndexes(16, -3);
                                break;
                            }
                            case -2: {
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                if (Drawing.bulletBitmap.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.settle();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    // After the life-lost countdown, the level phase is set for
                                    // leaving and the next frame restarts.
                                    Drawing.focusIndex = -3;
                                    Drawing.setLevelPhase(false);
                                }
                                break;
                            }
                            case -1:
                                Drawing.tick(elapsed);
                                // Group 1 goes from the start step to 1, unlike groups 2 and 3,
                                // which go to 0.
                                Drawing.focusIndex = 1;
                                break;
                            case 0:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    // The fight begins once the player leaves state 5; dialog 2
                                    // opens if the stage has one.
                                    Drawing.bulletBitmap.startFight();
                                    if (!Drawing.openEntry(2, 1)) {
                                        Drawing.focusIndex = 3;
                                    } else {
                                        Drawing.focusIndex = 2;
                                    }
                                }
                                break;
                            case 1:
                                Drawing.playStep(elapsed, keys);
                                // The player stops and takes pose 5 while the opponent is put in
                                // state 13.
                                Drawing.player.stopWalking();
                                Drawing.player.setAction(5, true);
                                Drawing.player.stopWalking();
                                Drawing.bulletBitmap.setState(13);
                                Drawing.focusIndex = 0;
                                break;
                            case 2:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(2)) {
                                    Drawing.focusIndex = 3;
                                }
                                break;
                            case 3: {
                                // These locals shadow the public startX field; they hold the
                                // player position before the move so the camera can follow the
                                // difference.
                                int startX = Drawing.player.getX();
                                int startY = Drawing.player.getY();
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(keys, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                if (Drawing.bulletBitmap.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.settle();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                int playerMoved = Drawing.currentLevel.moveObject(Drawing.player);
                                int playerResolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (playerMoved & 2) == 0 && (playerResolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                // updateCamera snaps vertically to the new target, then moveCamera
                                // eases horizontally by the player's movement.
                                Drawing.updateCamera();
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                // Opponent state 12 ends the fight.
                                if (Drawing.bulletBitmap.getState() == 12) {
                                    Drawing.focusIndex = 6;
                                }
                                break;
                            }
                            case 6: {
                                if (Drawing.player.getState() == 2) {
                                    Drawing.player.applyInput(keys, elapsed);
                                } else {
                                    Drawing.player.applyInput(0, elapsed);
                                }

                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(0, 0, false);
                                // Once the player leaves state 2, it takes pose 20 and the win
                                // sound plays.
                                if (Drawing.player.getState() != 2) {
                                    Drawing.player.setAction(20, true);
                                    Drawing.focusIndex = 7;
                                    Sound.playSound(7, 1);
                                }
                                break;
                            }
                            case 7:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.player.sprite.animationEnded) {
                                    // mixKey(1) marks the leave phase while the final pose starts.
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 8;
                                }
                                break;
                            case 8:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.bulletBitmap.setAction(14, true);
                                // The player turns to face the opponent for its final pose.
                                if (Drawing.bulletBitmap.getX() > Drawing.player.getX()) {
                                    Drawing.player.setFacing(0);
                                } else {
                                    Drawing.player.setFacing(1);
                                }

                                Drawing.player.setAction(21, true);
                                Drawing.mixKey((byte) 0, 0);
                                Drawing.focusIndex = 9;
                                break;
                            case 9:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                // Dialog 4 closes the stage when present; otherwise the stage ends
                                // at once.
                                if (!Drawing.openEntry(4, 1)) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 11;
                                } else {
                                    Drawing.focusIndex = 10;
                                }
                                break;
                            case 10:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(4)) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 11;
                                }
                                break;
                            case 11:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.advanceLevel();
                                break;
                            default:
                                break;
                        }

                        // Keep the player inside the level horizontally
                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() < 0) {
                            // The player is pushed back inside when its left edge crosses 0.
                            Drawing.player.moveBy(0 - (Drawing.player.getX() + Drawing.player.getLeftOffset()), 0, true);
                        }

                        // The player is pushed back when its right edge passes the level width.
                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth() > Drawing.currentLevel.getPixelWidth()) {
                            Drawing.player.moveBy(Drawing.currentLevel.getPixelWidth() - (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth()), 0, true);
                        }
                        break;
                    }
                    case 2: {
                        if (Drawing.focusIndex == 3) {
                            if ((keys & 1024) != 0) {
                                Drawing.dirty = !Drawing.dirty;
                            } else if ((keys & 8192) != 0 && !Drawing.active) {
                                Drawing.setIndexes(19, -1);
                                return;
                            }
                        }

                        // Group 2 steps: -1 goes to 0, 0 waits for the opponent to become idle, 1
                        // waits for the player's pose and opens dialog 2, 3 is the fight, 4 waits
                        // for the bounce, 5 waits for the pose, 6 to 8 show dialog 4, and 9
                        // leaves.
                        switch (Drawing.focusIndex) {
                            case -4:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    if (Drawing.isHighScore(Drawing.totalScore)) {
                                        Drawing.setIndexes(7, -1);
                                    } else {
                                        Drawing.setIndexes(15, -1);
                                    }
                                }
                                break;
                            case -3:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.setIndexes(16, -3);
                                break;
                            case -2:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    Drawing.focusIndex = -3;
                                    Drawing.setLevelPhase(false);
                                }
                                break;
                            case -1:
                                Drawing.tick(elapsed);
                                Drawing.focusIndex = 0;
                                break;
                            case 0:
                                Drawing.playStep(elapsed, keys);
                                if (Drawing.bulletBitmap.isIdle()) {
                                    // Setting delayCounter to 6 before the pose is a flash counter
                                    // that drawGameplay uses only in group 0.
                                    Drawing.delayCounter = 6;
                                    Drawing.player.setAction(5, true);
                                    Drawing.bulletBitmap.setState(0);
                                    Drawing.focusIndex = 1;
                                }
                                break;
                            case 1:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    Drawing.bulletBitmap.startFight();
                                    if (!Drawing.openEntry(2, 1)) {
                                        Drawing.focusIndex = 3;
                                    } else {
                                        Drawing.focusIndex = 2;
                                    }
                                }
                                break;
                            case 2:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(2)) {
                                    Drawing.focusIndex = 3;
                                }
                                break;
                            case 3: {
                                int startX = Drawing.player.getX();
                                int startY = Drawing.player.getY();
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                // While the opponent is in state 11 the player's keys are ignored,
                                // unless the player is bouncing in state 2.
                                if (Drawing.bulletBitmap.getState() == 11 && Drawing.player.getState() != 2) {
                                    Drawing.player.applyInput(0, elapsed);
                                } else {
                                    Drawing.player.applyInput(keys, elapsed);
                                }

                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                // The boss turns to face the player once the player is past it
                                if (Drawing.player.getX() >= Drawing.bulletBitmap.getX() + Drawing.bulletBitmap.getLeftOffset() + Drawing.bulletBitmap.getWidth()) {
                                    Drawing.bulletBitmap.frame = 0;
                                    Drawing.bulletBitmap.setState(Drawing.bulletBitmap.getState());
                                } else if (Drawing.player.getX() <= Drawing.bulletBitmap.getX() + Drawing.bulletBitmap.getLeftOffset()) {
                                    Drawing.bulletBitmap.frame = 1;
                                    Drawing.bulletBitmap.setState(Drawing.bulletBitmap.getState());
                                }

                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                // The fight ends when state 12 has finished its animation, not on
                                // entering it.
                                if (Drawing.bulletBitmap.getState() == 12 && Drawing.bulletBitmap.sprite.animationEnded) {
                                    Drawing.focusIndex = 4;
                                }
                                break;
                            }
                            case 4: {
                                if (Drawing.player.getState() == 2) {
                                    Drawing.player.applyInput(keys, elapsed);
                                } else {
                                    Drawing.player.applyInput(0, elapsed);
                                }

                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(0, 0, false);
                                if (Drawing.player.getState() != 2) {
                                    Drawing.player.setAction(20, true);
                                    Drawing.focusIndex = 5;
                                    Sound.playSound(7, 1);
                                }
                                break;
                            }
                            case 5:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.player.sprite.animationEnded) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 6;
                                }
                                break;
                            case 6:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                if (Drawing.bulletBitmap.getX() > Drawing.player.getX()) {
                                    Drawing.player.setFacing(0);
                                } else {
                                    Drawing.player.setFacing(1);
                                }

                                Drawing.player.setAction(22, true);
                                Drawing.mixKey((byte) 0, 0);
                                Drawing.focusIndex = 7;
                                break;
                            case 7:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                if (!Drawing.openEntry(4, 1)) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 9;
                                } else {
                                    Drawing.focusIndex = 8;
                                }
                                break;
                            case 8:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(4)) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 9;
                                }
                                break;
                            case 9:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.advanceLevel();
                                break;
                            default:
                                break;
                        }

                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() < 0) {
                            Drawing.player.moveBy(0 - (Drawing.player.getX() + Drawing.player.getLeftOffset()), 0, true);
                        }

                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth() > Drawing.currentLevel.getPixelWidth()) {
                            Drawing.player.moveBy(Drawing.currentLevel.getPixelWidth() - (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth()), 0, true);
                        }
                        break;
                    }
                    case 3: {
                        if (Drawing.focusIndex == 4) {
                            if ((keys & 1024) != 0) {
                                Drawing.dirty = !Drawing.dirty;
                            } else if ((keys & 8192) != 0 && !Drawing.active) {
                                Drawing.setIndexes(19, -1);
                                return;
                            }
                        }

                        // Group 3 steps: -1 goes to 0, 0 waits for the opponent to leave state 0,
                        // 1 pans the camera, 2 opens dialog 2, 4 is the fight with falls, 5 is the
                        // bounce, 6 to 9 are the defeat with dialog 4, and 12 leaves.
                        switch (Drawing.focusIndex) {
                            case -4:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    if (Drawing.isHighScore(Drawing.totalScore)) {
                                        Drawing.setIndexes(7, -1);
                                    } else {
                                        Drawing.setIndexes(15, -1);
                                    }
                                }
                                break;
                            case -3:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.setIndexes(16, -3);
                                break;
                            case -2:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    Drawing.focusIndex = -3;
                                    Drawing.setLevelPhase(false);
                                }
                                break;
                            case -1:
                                Drawing.tick(elapsed);
                                Drawing.focusIndex = 0;
                                break;
                            case 0:
                                Drawing.playStep(elapsed, keys);
                                if (Drawing.bulletBitmap.getState() != 0) {
                                    Drawing.delayCounter = 6;
                                    Drawing.player.stopWalking();
                                    Drawing.player.setAction(5, true);
                                    Drawing.player.stopWalking();
                                    Drawing.focusIndex = 1;
                                    // The camera target is computed once here, and step 1 pans to
                                    // it with forced moves.
                                    Drawing.computeCamera();
                                }
                                break;
                            case 1:
                                Drawing.moveCamera(0, 0, true);
                                // moveCamera snaps once the gap is within one step, so equality
                                // ends the pan.
                                if (Drawing.bulletCount == Drawing.cursorX && Drawing.bulletX == Drawing.cursorY) {
                                    Drawing.focusIndex = 2;
                                }
                                break;
                            case 2:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    Drawing.bulletBitmap.startFight();
                                    if (!Drawing.openEntry(2, 1)) {
                                        Drawing.focusIndex = 4;
                                    } else {
                                        Drawing.focusIndex = 3;
                                    }
                                }
                                break;
                            case 3:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(2)) {
                                    Drawing.focusIndex = 4;
                                }
                                break;
                            case 4: {
                                int startX = Drawing.player.getX();
                                int startY = Drawing.player.getY();
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(keys, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                // Opponent state 10, set when its strength runs out, ends the
                                // fight.
                                if (Drawing.bulletBitmap.getState() == 10) {
                                    Drawing.focusIndex = 5;
                                } else if (Drawing.player.getY() + Drawing.player.getHeight() - Drawing.player.getBottomOffset() >= Drawing.currentLevel.getPixelHeight()) {
                                    // Fell out of the level: lose a life, or end the game when none are left
                                    Sound.play(0);
                                    // lives counts the lives remaining. From 1, the decrement
                                    // leaves 0 and a life is lost (phase -2). From 0 it becomes -1
                                    // and the final countdown (phase -4) starts.
                                    if (--Drawing.lives >= 0) {
                                        // Life lost: 30 frames of countdown, then restart through
                                        // step -3.
                                        Drawing.delayCounter = 30;
                                        Drawing.focusIndex = -2;
                                    } else {
                                        // No lives left: 30 frames of countdown, then name entry
                                        // or the game-over choice.
                                        Drawing.delayCounter = 30;
                                        Drawing.focusIndex = -4;
                                    }
                                }
                                break;
                            }
                            case 5: {
                                if (Drawing.player.getState() == 2) {
                                    Drawing.player.applyInput(keys, elapsed);
                                } else {
                                    Drawing.player.applyInput(0, elapsed);
                                }

                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isFalling() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.settle();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(0, 0, false);
                                if (Drawing.player.getState() != 2) {
                                    Drawing.player.setAction(22, true);
                                    Drawing.focusIndex = 6;
                                    // delayCounter counts up from 0 in the next step; the player's
                                    // speed is zeroed so it stays still.
                                    Drawing.delayCounter = 0;
                                    Drawing.player.setSpeed(0);
                                    Drawing.player.setVerticalSpeed(0);
                                } else if (Drawing.player.getY() + Drawing.player.getHeight() - Drawing.player.getBottomOffset() >= Drawing.currentLevel.getPixelHeight()) {
                                    Sound.play(0);
                                    if (--Drawing.lives >= 0) {
                                        Drawing.delayCounter = 30;
                                        Drawing.focusIndex = -2;
                                    } else {
                                        Drawing.delayCounter = 30;
                                        Drawing.focusIndex = -4;
                                    }
                                }
                                break;
                            }
                            case 6:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                // Waits 31 frames before the leave phase with a mixKey frame value
                                // of 16777215.
                                if (++Drawing.delayCounter > 30) {
                                    Drawing.mixKey((byte) 1, 16777215);
                                    Drawing.focusIndex = 7;
                                }
                                break;
                            case 7:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.bulletBitmap.setAction(11, true);
                                if (Drawing.bulletBitmap.getX() > Drawing.player.getX()) {
                                    Drawing.player.setFacing(0);
                                } else {
                                    Drawing.player.setFacing(1);
                                }

                                Drawing.player.setAction(19, true);
                                Drawing.mixKey((byte) 0, 16777215);
                                Drawing.focusIndex = 8;
                                break;
                            case 8:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                // Sets action 12 so the next step can wait for that animation to
                                // finish.
                                Drawing.bulletBitmap.setAction(12, true);
                                Drawing.focusIndex = 9;
                                break;
                            case 9:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.bulletBitmap.sprite.animationEnded) {
                                    if (!Drawing.openEntry(4, 1)) {
                                        Drawing.bulletBitmap.setAction(13, true);
                                        Drawing.focusIndex = 11;
                                        Drawing.delayCounter = 0;
                                    } else {
                                        Drawing.focusIndex = 10;
                                    }
                                }
                                break;
                            case 10:
                                if (Drawing.handleKey(keys) && !Drawing.advanceEntry(4)) {
                                    Drawing.bulletBitmap.setAction(13, true);
                                    Drawing.focusIndex = 11;
                                    Drawing.delayCounter = 0;
                                }
                                break;
                            case 11:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                // Waits for the animation to end and then 21 more frames.
                                if (Drawing.bulletBitmap.sprite.animationEnded && ++Drawing.delayCounter > 20) {
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 12;
                                }
                                break;
                            case 12:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.advanceLevel();
                                break;
                            default:
                                break;
                        }

                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() < 0) {
                            Drawing.player.moveBy(0 - (Drawing.player.getX() + Drawing.player.getLeftOffset()), 0, true);
                        }

                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth() > Drawing.currentLevel.getPixelWidth()) {
                            Drawing.player.moveBy(Drawing.currentLevel.getPixelWidth() - (Drawing.player.getX() + Drawing.player.getLeftOffset() + Drawing.player.getWidth()), 0, true);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 19:
                if (Drawing.panel.handleKey(keys)) {
                    Drawing.levelState = Drawing.panel.selectedIndex;
                    // Row 0 resumes, 1 opens options, 2 opens help, and 3 asks whether to quit;
                    // the first three return at once.
                    switch (Drawing.levelState) {
                        case 0:
                            Drawing.setIndexes(16, -2);
                            return;
                        case 1:
                            Drawing.setIndexes(21, -1);
                            return;
                        case 2:
                            Drawing.setIndexes(20, -1);
                            return;
                        case 3:
                            Drawing.setIndexes(22, -1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 20:
                if ((keys & 8192) != 0) {
                    // Leaving help reopens the pause panel at row 2.
                    Drawing.setIndexes(19, 2);
                } else {
                    Drawing.updateScroll(keys);
                }
                break;
            case 21:
                if ((keys & 8192) != 0) {
                    // Leaving the options box reopens the pause panel at row 1; the volume change
                    // is applied but not saved here.
                    Drawing.setIndexes(19, 1);
                } else {
                    if (Drawing.panel.handleKey(keys)) {
                        // selecting an entry has no effect here
                    } else if ((keys & 4) != 0) {
                        if (Drawing.panel.selectedIndex == 0) {
                            Drawing.panel.items[0][0] = (byte) (Drawing.panel.items[0][0] - 10);
                            Drawing.panel.setPressed(false);
                            if (Drawing.panel.items[0][0] < 0) {
                                Drawing.panel.items[0][0] = 0;
                            }
                        }
                    } else if ((keys & 8) != 0) {
                        if (Drawing.panel.selectedIndex == 0) {
                            Drawing.panel.items[0][0] = (byte) (Drawing.panel.items[0][0] + 10);
                            Drawing.panel.setPressed(true);
                            if (Drawing.panel.items[0][0] > 100) {
                                Drawing.panel.items[0][0] = 100;
                            }
                        }
                    }

                    Sound.setVolume(Drawing.panel.items[0][0]);
                    Screen.clearKeys();
                }
                break;
            case 22:
                if (Drawing.panel.handleKey(keys)) {
                    Drawing.levelState = Drawing.panel.selectedIndex;
                    // The second item quits to the menu, the first reopens the pause panel at row
                    // 3.
                    if (Drawing.levelState == 1) {
                        Drawing.setIndexes(3, -1);
                    } else {
                        Drawing.setIndexes(19, 3);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pause, loading and transition screens take priority over the current state, in that order.
     */
    public static void paint(Graphics graphics) {
        if (pauseShown) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(16777215);
            if (messageLines != null) {
                // With Graphics.drawString, anchor 17 is HCENTER plus TOP, so each line is centred
                // horizontally.
                graphics.drawString(messageLines[0], Screen.halfWidth, Screen.halfHeight - 20, 17);
                graphics.drawString(messageLines[1], Screen.halfWidth, Screen.halfHeight, 17);
                return;
            } else {
                graphics.drawString("( * )", Screen.halfWidth, Screen.halfHeight, 17);
                return;
            }
        }
        if (loading) {
            int width = Screen.width;
            int height = Screen.height;
            int i2 = width;
            int i5 = height;
            int i6 = 0;
            int i7 = 0;
            Graphics graphics2 = graphics;
            int i = 0 + (i2 >> 1);
            int i3 = 0 + (i5 >> 1);
            int i4 = Screen.width;
            // Fill width is proportional to progress; for example, 25 of 100 on a 240-pixel screen
            // fills 60 pixels.
            int i8 = loadProgress * i4 / loadTotal;
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, i2, i5);
            // A 20-pixel band centred vertically behind the text.
            drawBanner(graphics2, i3 - 10, 20);
            int i9 = i - (i4 >> 1);
            int i10 = i3 - (BitmapFont.getLineHeight(1) - 5);
            if (getResource(0) == null) {
                // Before any strings load, three period bytes stand in for the loading label.
                BitmapFont.drawText(1, graphics2, new byte[]{46, 46, 46}, i, i10, 1);
            } else {
                BitmapFont.drawText(1, graphics2, getResource(0), i, i10, 1);
            }
            int i11 = i10 + (2 + BitmapFont.getLineHeight(1));
            int i12 = 5;
            int i13 = i4;
            int i14 = i11;
            int i15 = i9;
            Graphics graphics3 = graphics2;
            graphics3.setColor(0);
            // A 5-pixel track with a light top and left edge and a darker right and bottom edge.
            graphics3.fillRect(i15, i14, i13, 5);
            graphics3.setColor(7541082);
            graphics3.drawLine(i15, i14, i15 + i13, i14);
            graphics3.drawLine(i15, i14, i15, i14 + 5);
            graphics3.setColor(7475289);
            graphics3.drawLine(i15 + i13, i14 + 1, i15 + i13, i14 + 5 - 1);
            graphics3.drawLine(i15 + 1, i14 + 5, (i15 + i13) - 1, i14 + 5);
            int i16 = i8;
            int i17 = i11;
            int i18 = i9;
            Graphics graphics4 = graphics2;
            graphics4.setColor(12582906);
            // The filled part is three 1-pixel lines, with the middle line in its own colour.
            graphics4.drawLine(i18 + 1, i17 + 1, i18 + i16, i17 + 1);
            graphics4.drawLine(i18 + 1, i17 + 3, i18 + i16, i17 + 3);
            graphics4.setColor(8716031);
            graphics4.drawLine(i18 + 1, i17 + 2, i18 + i16, i17 + 2);
            return;
        }
        if (inTransition) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(16777215);
            graphics.drawString("...", Screen.halfWidth, Screen.halfHeight, 17);
            return;
        }
        try {
            switch (currentState) {
                case -1:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, Screen.width, Screen.height);
                    break;
                case 0: {
                    int width10 = Screen.width;
                    int height10 = Screen.height;
                    int i31 = width10;
                    int i32 = height10;
                    int i33 = 0;
                    int i34 = 0;
                    Graphics graphics10 = graphics;
                    if ("multi".equals("multi")) {
                        graphics10.setColor(0);
                        graphics10.fillRect(0, 0, i31, i32);
                        panel.paint(graphics10, 0, 0, i31, i32, 5);
                        int i35 = i32;
                        int i36 = i31;
                        int i37 = 0;
                        int i38 = 0;
                        Graphics graphics11 = graphics10;
                        break;
                    }
                    break;
                }
                case 1: {
                    int width6 = Screen.width;
                    int height6 = Screen.height;
                    int i19 = width6;
                    int i20 = height6;
                    int i21 = 0;
                    int i22 = 0;
                    Graphics graphics6 = graphics;
                    graphics.setColor(0);
                    graphics6.fillRect(0, 0, i19, i20);
                    panel.paint(graphics6, 0, 0, i19, i20, 5);
                    int i23 = i20;
                    int i24 = i19;
                    int i25 = 0;
                    int i26 = 0;
                    Graphics graphics7 = graphics6;
                    break;
                }
                case 2: {
                    int width4 = Screen.width;
                    int height4 = Screen.height;
                    int i11 = width4;
                    int i12 = height4;
                    int i13 = 0;
                    int i14 = 0;
                    Graphics graphics4 = graphics;
                    graphics.setColor(0);
                    graphics4.fillRect(0, 0, i11, i12);
                    int i15 = 0;
                    byte b2 = splashIndex;
                    // The current splash is centred, with the skip icon cut from mainSprite in the
                    // bottom-left corner.
                    if (imageCache[b2] != null) {
                        imageCache[b2].draw(graphics4, 0 + (i11 >> 1), 0 + (i12 >> 1), 3);
                        int i16 = i12;
                        int i17 = i11;
                        int i18 = 0;
                        int i19 = 0;
                        Graphics graphics5 = graphics4;
                        int i20 = 0;
                        mainSprite.drawPart(graphics4, 14, 22, 8, 7, 4, Screen.height - 4, 36);
                        break;
                    }
                    break;
                }
                case 3: {
                    int width3 = Screen.width;
                    int height3 = Screen.height;
                    int i5 = width3;
                    int i6 = height3;
                    int i7 = 0;
                    int i8 = 0;
                    Graphics graphics3 = graphics;
                    graphics.setColor(0);
                    graphics3.fillRect(0, 0, i5, i6);
                    backSprite2.draw(graphics3, 0 + (i5 >> 1), 0 + (i6 >> 1), 3);
                    cursorSprite.draw(graphics3, 0 + (i5 >> 1), 3, 17);
                    // The main menu (mode 0) draws its panel in a 16-pixel strip at the bottom,
                    // while the question menus dim the screen and fill it.
                    if (mode != 0) {
                        drawDimmedRect(graphics3, 0, 0, Screen.width, Screen.height, 50);
                        panel.paint(graphics3, 10, 0, i5 - 20, i6, 5);
                    } else {
                        panel.paint(graphics3, 0, i6 - 16, i5, i6, 9);
                    }
                    int i9 = i6;
                    int i10 = i5;
                    int i11 = 0;
                    int i12 = 0;
                    Graphics graphics4 = graphics3;
                    break;
                }
                case 4: {
                    Graphics graphics9 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics9, getResource(8), Screen.width >> 1, titleY, 3);
                    drawText(getResource(14), graphics9, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
                    drawFooter(graphics9);
                    break;
                }
                case 5: {
                    Graphics graphics8 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics8, getResource(7), Screen.width >> 1, titleY, 3);
                    drawText(getResource(13), graphics8, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
                    drawFooter(graphics8);
                    break;
                }
                case 6: {
                    Graphics graphics7 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics7, getResource(6), Screen.width >> 1, titleY, 3);
                    // The reset question dims the options screen behind its panel.
                    if (mode == 3) {
                        drawDimmedRect(graphics7, 0, 0, Screen.width, Screen.height, 50);
                    }
                    panel.paint(graphics7, panelBounds[0] + 5, panelBounds[1] + 5, panelBounds[2] - 10, panelBounds[3] - 10, 5);
                    if (mode != 3) {
                        drawFooter(graphics7);
                        break;
                    }
                    break;
                }
                case 7: {
                    Graphics graphics6 = graphics;
                    int i1 = 0;
                    int i2 = 0;
                    int i3 = 0;
                    int i4 = 0;
                    int i5 = 0;
                    int i6 = 0;
                    // The screen behind name entry matches where the player came from.
                    if (previousState == 11) {
                        drawBackground(graphics6);
                    } else if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics6);
                    } else {
                        drawPlayfield(graphics6);
                    }
                    // The fill is drawn only until the first slot is painted, because the loop
                    // below overwrites charBuffer[0].
                    if (charBuffer[0] == -1) {
                        drawFrameRect(graphics6, 1426063360, 0, 0, Screen.width, Screen.height);
                    }
                    if (mode == 1) {
                        int width2 = Screen.width - 10;
                        // Box height holds two lines of text, a 32-pixel slot row and the margins
                        // around them.
                        int scaledHeight = (BitmapFont.getLineHeight(1) << 1) + 32 + 7 + 7 + 5 + 8;
                        int x2 = Screen.width - width2 >> 1;
                        int y2 = Screen.height - scaledHeight >> 1;
                        drawFrame(graphics6, x2, y2, width2, scaledHeight);
                        y2 += 5;
                        BitmapFont.drawText(3, graphics6, getResource(27), x2 + (width2 >> 1), y2, 17);
                        int y3 = y2 + BitmapFont.getLineHeight(3);
                        BitmapFont.drawText(1, graphics6, getResource(28), x2 + (width2 >> 1), y3, 17);
                        int y4 = y3 + BitmapFont.getLineHeight(1);
                        // Four 32-pixel slots with 2-pixel gaps, 136 pixels in all, centred in the
                        // box.
                        int rowWidth = (nameLetters.length + 1) * 34;
                        y4 += 4;
                        int x3 = x2 + (width2 - rowWidth >> 1);
                        for (int slot = 0; slot < nameLetters.length + 1; slot++) {
                            if (musicTrack == slot) {
                                graphics6.setColor(16777215);
                                if (slot < 3 && mainSprite != null) {
                                    // The selected letter slot shows small arrows above and below
                                    // it.
                                    mainSprite.drawPart(graphics6, 38, 37, 6, 3, x3 + 16, (y4 - 3) - 2, 17);
                                    mainSprite.drawPart(graphics6, 38, 41, 6, 3, x3 + 16, y4 + 32 + 1 + 3, 17);
                                }
                            } else {
                                graphics6.setColor(13190296);
                            }
                            graphics6.drawRect(x3, y4, 32, 32);
                            if (slot < 3) {
                                int centerX = x3 + 16;
                                int centerY = y4 + 16;
                                charBuffer[0] = nameLetters[slot];
                                BitmapFont.drawTextAligned(0, graphics6, charBuffer, 0, 1, centerX, centerY, 3);
                            } else {
                                // the last slot is the "ok" button
                                int centerX = x3 + 16;
                                int centerY = y4 + 16;
                                charBuffer[0] = 111;
                                charBuffer[1] = 107;
                                BitmapFont.drawText(3, graphics6, charBuffer, centerX, centerY, 3);
                            }
                            x3 += 34;
                        }
                    }
                    break;
                }
                case 8: {
                    Graphics graphics5 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics5, getResource(12), Screen.width >> 1, titleY, 3);
                    drawText(byteBuffer, graphics5, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
                    drawFooter(graphics5);
                    break;
                }
                case 9: {
                    Graphics graphics4 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics4, getResource(15), Screen.width >> 1, titleY, 3);
                    // The current score is drawn at the bottom of the content rectangle, below the
                    // list.
                    BitmapFont.drawText(3, graphics4, new StringBuffer().append(new String(getResource(51))).append("   ").append(totalScore).toString().getBytes(), Screen.width >> 1, panelBounds[1] + panelBounds[3] - 2, 33);
                    panel.paint(graphics4, panelBounds[0] + 10, panelBounds[1] + 10, panelBounds[2] - 20, (panelBounds[3] - 20) - BitmapFont.getLineHeight(3), 5);
                    drawFooter(graphics4);
                    break;
                }
                case 10:
                    drawResult(graphics);
                    return;
                case 11:
                    drawBackground(graphics);
                    return;
                case 15: {
                    Graphics graphics3 = graphics;
                    if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics3);
                    } else {
                        drawPlayfield(graphics3);
                    }
                    drawDimmedRect(graphics3, 0, 0, Screen.width, Screen.height, 50);
                    panel.paint(graphics3, 0, 0, Screen.width, Screen.height, 5);
                    break;
                }
                case 17:
                    // slide the playfield up or back down, slowing each frame
                    if (slidingOut) {
                        // Showing slides the scene up with a speed that drops by 5 each paint.
                        // From offset -1 and speed 20, the offset goes to -21, -36, -46, -51, -56
                        // and then stops at -60.
                        slideOffset -= slideSpeed;
                        slideSpeed -= 5;
                        if (slideOffset < -60) {
                            slideOffset = -60;
                        }
                        if (slideSpeed < 5) {
                            slideSpeed = 5;
                        }
                        graphics.translate(0, slideOffset);
                    } else if (!slidingOut) {
                        // Hiding moves back towards 0 with the same slowing, ending at 0.
                        slideOffset += slideSpeed;
                        slideSpeed -= 5;
                        if (slideOffset > 0) {
                            slideOffset = 0;
                        }
                        if (slideSpeed < 5) {
                            slideSpeed = 5;
                        }
                        graphics.translate(0, slideOffset);
                    }
                    drawPlayfield(graphics);
                    // The translate is undone, so later drawing uses screen coordinates.
                    if (slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                    } else if (!slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                    }
                    // The hint icon shows only in play step 6 when no dialog is open.
                    if (mode != 6 || active) {
                        return;
                    }
                    drawHint(graphics);
                    return;
                case 18:
                    if (slidingOut) {
                        slideOffset -= slideSpeed;
                        slideSpeed -= 5;
                        if (slideOffset < -60) {
                            slideOffset = -60;
                        }
                        if (slideSpeed < 5) {
                            slideSpeed = 5;
                        }
                        graphics.translate(0, slideOffset);
                    } else if (!slidingOut) {
                        slideOffset += slideSpeed;
                        slideSpeed -= 5;
                        if (slideOffset > 0) {
                            slideOffset = 0;
                        }
                        if (slideSpeed < 5) {
                            slideSpeed = 5;
                        }
                        graphics.translate(0, slideOffset);
                    }
                    // Boss stages use drawGameplay inside the same slide as normal stages.
                    drawGameplay(graphics);
                    if (slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                        return;
                    } else if (!slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                        return;
                    } else {
                        return;
                    }
                case 19: {
                    Graphics graphics2 = graphics;
                    if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics2);
                    } else {
                        drawPlayfield(graphics2);
                    }
                    drawDimmedRect(graphics2, 0, 0, Screen.width, Screen.height, 50);
                    panel.paint(graphics2, 0, 0, Screen.width, Screen.height, 5);
                    break;
                }
                case 20: {
                    Graphics graphics11 = graphics;
                    if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics11);
                    } else {
                        drawPlayfield(graphics11);
                    }
                    drawDimmedRect(graphics11, 0, 0, Screen.width, Screen.height, 50);
                    drawFrame(graphics11, clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
                    drawText(getResource(13), graphics11, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
                    drawFooter(graphics11);
                    break;
                }
                case 21: {
                    Graphics graphics12 = graphics;
                    if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics12);
                    } else {
                        drawPlayfield(graphics12);
                    }
                    drawDimmedRect(graphics12, 0, 0, Screen.width, Screen.height, 50);
                    drawFrame(graphics12, clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
                    panel.paint(graphics12, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3], 5);
                    drawFooter(graphics12);
                    break;
                }
                case 22: {
                    Graphics graphics13 = graphics;
                    if (TileWorld.isBossLevel(levelIndex)) {
                        drawGameplay(graphics13);
                    } else {
                        drawPlayfield(graphics13);
                    }
                    drawDimmedRect(graphics13, 0, 0, Screen.width, Screen.height, 50);
                    panel.paint(graphics13, 10, 0, Screen.width - 20, Screen.height, 5);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    // loads the sprites for a stage; the theme picks the pak and image of the themed sprite
    private static void loadStageSprites(int stage, int theme) {
        // The stage type goes into layoutMode for the HUD, and the theme, which is the level
        // group, picks which pak and image supply the second actor's icon.
        frameCounter = 0;
        layoutMode = stage;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                try {
                    // The ammo icon exists only for stage types 0 to 5.
                    buttonSprite = new SpriteImage(65543);
                    break;
                } catch (Exception e) {
                    break;
                }
        }
        try {
            Resources.loadPak(1);
            // The lives icon comes from pak 1, the player icon from whatever pak is loaded after
            // the reset.
            bottomPanel = new SpriteImage(65544);
            Resources.reset();
            frameSprite = new SpriteImage(65542);
            int i3 = 0;
            int i5 = 0;
            switch (theme) {
                case 0:
                    i3 = 2555905;
                    i5 = 39;
                    break;
                case 1:
                    i3 = 2621441;
                    i5 = 40;
                    break;
                case 2:
                    i3 = 2686977;
                    i5 = 41;
                    break;
                case 3:
                    i3 = 2752515;
                    i5 = 42;
                    break;
            }
            Resources.loadPak(i5);
            colorSprite = new SpriteImage(i3);
            Resources.reset();
        } catch (Exception e2) {
        }
    }

/**
 * Draws the HUD of a stage. Layouts 0 to 5 show lives, ammo and a progress track with both actors'
 * markers, and layout 6 shows two health bars. It needs the player, the second actor and the
 * level.
 */
private static void drawBackdrop(Graphics g) {
    if (player != null && bulletBitmap != null && currentLevel != null) {
        switch (layoutMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                // Positions of the two markers on the 110 pixel track
                int leftMarker = 0;
                int rightMarker = 0;
                SpriteImage leftIcon = null;
                SpriteImage rightIcon = null;
                int barColor = 0x05E3E0;
                switch (layoutMode) {
                    case 0:
                    case 5: {
                        int levelPixelWidth = currentLevel.getPixelWidth();
                        // Positions map onto a 110-pixel track. For example, x 500 in a
                        // 1000-pixel-wide level gives 55.
                        int playerPos = (player.getX() * 110) / levelPixelWidth;
                        leftMarker = (bulletBitmap.getX() * 110) / levelPixelWidth;
                        rightMarker = playerPos;
                        leftIcon = colorSprite;
                        rightIcon = frameSprite;
                        break;
                    }
                    case 1:
                    case 4: {
                        int levelPixelWidth = currentLevel.getPixelWidth();
                        leftMarker = (player.getX() * 110) / levelPixelWidth;
                        rightMarker = (bulletBitmap.getX() * 110) / levelPixelWidth;
                        leftIcon = frameSprite;
                        rightIcon = colorSprite;
                        break;
                    }
                    case 2: {
                        int levelPixelHeight = currentLevel.getPixelHeight();
                        // Layout 2 runs bottom to top, so the value is inverted. y 100 in a
                        // 1000-pixel-high level gives 110 - 11 = 99.
                        int playerPos = 110 - ((player.getY() * 110) / levelPixelHeight);
                        leftMarker = 110 - ((bulletBitmap.getY() * 110) / levelPixelHeight);
                        rightMarker = playerPos;
                        leftIcon = colorSprite;
                        rightIcon = frameSprite;
                        break;
                    }
                    case 3: {
                        int levelPixelHeight = currentLevel.getPixelHeight();
                        int playerPos = (player.getY() * 110) / levelPixelHeight;
                        leftMarker = (bulletBitmap.getY() * 110) / levelPixelHeight;
                        rightMarker = playerPos;
                        leftIcon = colorSprite;
                        rightIcon = frameSprite;
                        break;
                    }
                    default:
                        break;
                }

                int w1 = leftIcon.width;
                int h1 = leftIcon.height;
                int w2 = rightIcon.width;
                int h2 = rightIcon.height;

                // Warning colour depending on the distance between the two objects
                if (layoutMode == 4) {
                    int dist = bulletBitmap.getX() - player.getX();
                    if (dist > 450) barColor = 0xEF1A3D;
                } else if (layoutMode == 5) {
                    int dist = player.getX() - bulletBitmap.getX();
                    if (dist > 450) barColor = 0xEF1A3D;
                } else if (layoutMode != 2 && layoutMode != 3) {
                    int dist = Math.abs(bulletBitmap.getX() - player.getX());
                    if (dist < 200) barColor = 0xEF1A3D;
                } else {
                    int dist = Math.abs(bulletBitmap.getY() - player.getY());
                    if (dist < 200) barColor = 0xEF1A3D;
                }

                // Blink the warning colour
                if (barColor == 0xEF1A3D && (frameCounter % 4) < 2) {
                    barColor = 0x05E3E0;
                }

                if (rightMarker < 0) rightMarker = 0;
                if (leftMarker < 0) leftMarker = 0;

                byte[] levelBytes = new byte[2];
                // Lives and ammo are drawn as two ASCII digits, tens then units; values up to 99
                // print as expected.
                levelBytes[0] = (byte)('0' + (lives / 10));
                if (levelBytes[0] < 0) levelBytes[0] = 0;
                levelBytes[1] = (byte)('0' + (lives % 10));
                if (levelBytes[1] < 0) levelBytes[1] = 0;

                byte[] ammoBytes = new byte[2];
                ammoBytes[0] = (byte)('0' + (ammo / 10));
                if (ammoBytes[0] < 0) ammoBytes[0] = 0;
                ammoBytes[1] = (byte)('0' + (ammo % 10));
                if (ammoBytes[1] < 0) ammoBytes[1] = 0;

                // The lives group is the icon, a 2-pixel gap and the digit width; with a 5-pixel
                // gap and the 140-pixel bar, the whole HUD is centred.
                int levelGroupWidth = bottomPanel.width + 2 + BitmapFont.getTextWidth(1, levelBytes);
                int totalWidth = levelGroupWidth + 5 + 140;
                int startX = (Screen.width - totalWidth) >> 1;

                int levelIconX = startX + (bottomPanel.width >> 1);
                int levelIconY = 6 + (bottomPanel.height >> 1);

                try {
                    // The lives group is skipped on frames where blinkTick modulo 4 is 2 or 3.
                    if (bottomPanel != null && (blinkTick % 4) < 2) {
                        bottomPanel.draw(g, levelIconX, levelIconY, 3);
                        BitmapFont.drawText(1, g, levelBytes, levelIconX + ((bottomPanel.width >> 1) + 2), levelIconY, 6);
                    }

                    int ammoIconX = startX + (bottomPanel.width >> 1);
                    // The ammo row sits 2 pixels below the lives icon.
                    int ammoIconY = 6 + bottomPanel.height + 2 + (buttonSprite.height >> 1);
                    if (buttonSprite != null) {
                        buttonSprite.draw(g, ammoIconX, ammoIconY, 3);
                        BitmapFont.drawText(1, g, ammoBytes, ammoIconX + ((bottomPanel.width >> 1) + 2), ammoIconY, 6);
                    }

                    int barRectX = startX + levelGroupWidth + 5;
                    g.setColor(0xFFFFFF);
                    g.drawRect(barRectX, 6, 140, 10);
                    g.setColor(0x000000);
                    g.drawRect(barRectX + 2, 8, 136, 6);
                    g.setColor(barColor);
                    g.fillRect(barRectX + 3, 9, 135, 5);

                    // Vertical marker lines: dark, then light one pixel to the right
                    int barX = startX + levelGroupWidth + 5 + 15;
                    g.setColor(0x000000);
                    g.drawLine(barX + rightMarker, 6, barX + rightMarker, 16);
                    g.drawLine(barX + leftMarker, 6, barX + leftMarker, 16);
                    barX++;
                    g.setColor(0xFFFFFF);
                    g.drawLine(barX + rightMarker, 6, barX + rightMarker, 16);
                    g.drawLine(barX + leftMarker, 6, barX + leftMarker, 16);

                    // Slanted pointers from the markers towards the icons
                    int pointerX = startX + levelGroupWidth + 5 + 15;
                    g.setColor(0x000000);
                    // Short diagonal pointers run from each marker to the corner of its icon.
                    g.drawLine(pointerX + rightMarker, 16, pointerX + rightMarker + (w2 >> 1), 16 + (h2 >> 1));
                    g.drawLine(pointerX + leftMarker, 16, pointerX + leftMarker - (w1 >> 1), 16 + (h1 >> 1));
                    pointerX++;
                    g.setColor(0xFFFFFF);
                    g.drawLine(pointerX + rightMarker, 16, pointerX + rightMarker + (w2 >> 1), 16 + (h2 >> 1));
                    g.drawLine(pointerX + leftMarker, 16, pointerX + leftMarker - (w1 >> 1), 16 + (h1 >> 1));

                    int iconX = startX + levelGroupWidth + 5 + 15;
                    if (rightIcon != null) {
                        rightIcon.draw(g, iconX + rightMarker, 18, 20);
                    }
                    if (leftIcon != null) {
                        leftIcon.draw(g, iconX + leftMarker, 18, 24);
                    }
                } catch (Exception ignored) {
                    return;
                }
                break;
            }

            case 6: {
                // Bars are 70 pixels at 100; for example, health 35 gives 24. The fill is 5
                // narrower, and MIDP fillRect draws nothing when the width is zero or less.
                int explodeBarWidth = (playerHealth * 70) / 100;
                int fadeBarWidth = (bossStrength * 70) / 100;

                byte[] levelBytes = new byte[2];
                levelBytes[0] = (byte)('0' + (lives / 10));
                if (levelBytes[0] < 0) levelBytes[0] = 0;
                levelBytes[1] = (byte)('0' + (lives % 10));
                if (levelBytes[1] < 0) levelBytes[1] = 0;

                try {
                    // Left bar
                    g.setColor(0xFFFFFF);
                    g.drawRect(2, 2, 70, 10);
                    g.setColor(0x000000);
                    g.fillRect(4, 4, 66, 6);
                    g.setColor(0xFFDE00);
                    g.fillRect(5, 5, explodeBarWidth - 5, 5);

                    int w1 = frameSprite.width;
                    int h1 = frameSprite.height;
                    int w2 = colorSprite.width;

                    int itemActiveY = 2 + (12 + (h1 >> 1));
                    if (frameSprite != null) {
                        frameSprite.draw(g, 2, itemActiveY, 6);
                    }

                    int badgeX = 2 + (w1 + 2);
                    if (bottomPanel != null) {
                        bottomPanel.draw(g, badgeX, itemActiveY, 6);
                        BitmapFont.drawText(1, g, levelBytes, badgeX + (bottomPanel.width + 2), itemActiveY, 6);
                    }

                    // Right bar, only for levels of a non-zero group
                    if (TileWorld.getLevelGroup(levelIndex) != 0) {
                        int barRightX = Screen.width - 70 - 2;
                        g.setColor(0xFFFFFF);
                        g.drawRect(barRightX, 2, 70, 10);
                        g.setColor(0x000000);
                        g.fillRect(barRightX + 2, 4, 66, 6);
                        g.setColor(0xFFDE00);
                        g.fillRect(barRightX + 3, 5, fadeBarWidth - 5, 5);

                        int itemOtherX = Screen.width - w2 - 2;
                        if (colorSprite != null) {
                            colorSprite.draw(g, itemOtherX, 14, 20);
                        }
                    }
                } catch (Exception ignored) {}
                return;
            }

            default:
                break;
        }
    }
}

/**
 * Sets the phase and the frame value, and resets the tick counter and both flags, so each phase
 * starts from a clean count.
 */
private static final void mixKey(byte newPhase, int newFrameCount) {
    phase = newPhase;
    inputX = 0;
    frameCount = newFrameCount;
    flagA = false;
    flagB = false;
}

/**
 * Maps the stage type to a phase pair: types 0, 1, 4 and 5 use 3 to start and 2 to leave, types 2,
 * 3 and 6 use 5 and 4. Other types leave the phase unchanged.
 */
private static void setLevelPhase(boolean starting) {
    switch (TileWorld.getLevelType(levelIndex)) {
        case 0:
        case 1:
        case 4:
        case 5: {
            if (starting) {
                mixKey((byte)3, 0);
            } else {
                mixKey((byte)2, 0);
            }
            break;
        }
        
        case 2:
        case 3:
        case 6: {
            if (starting) {
                mixKey((byte)5, 0);
            } else {
                mixKey((byte)4, 0);
            }
            break;
        }
    }
}

/**
 * The elapsed time is not used; each call counts one step.
 */
private static final void tick(int num1) {
    if (inputX > 560) {
        flagB = false;
        return;
    }
    inputX++;
}

private static void drawFrameRect(Graphics g, int argb, int x, int y, int w, int h) {
    // setColor receives only the low 24 bits, so the top byte of argb has no effect on the fill.
    g.setColor(argb & 0x00FFFFFF);
    g.fillRect(x, y, w, h);
}

public static final int advanceScore() {
    // The award is read before airTime moves on, so the first call pays levelThresholds[0].
    int incr = levelThresholds[airTime];
    airTime++;
    if (airTime >= levelThresholds.length) {
        airTime = (byte)(levelThresholds.length - 1);
    }
    levelPoints += incr;
    return incr;
}

private static final boolean hasContinues() {
    // Continues of 0 means only stage 0 is open, which hides the continue row.
    if (continues > 0) {
        return true;
    }
    return false;
}

public static final boolean hasSavedPosition() {
    boolean result;
    result = savedX != -1 && savedY != -1;
    return result;
}

/**
 * Stores the player's position and the stage counters as a checkpoint, which enterStage restores
 * when the stage is entered again.
 */
public static void saveState() {
    savedX = player.getX();
    savedY = player.getY();
    itemFlag = coinsCollected;
    itemType = ammo;
    itemKind = itemsCollected;
    itemCount = levelPoints;
    savedHistory = history;
}

private static final void clearSaved() {
    // Only the checkpoint fields are cleared; savedHistory keeps its reference.
    savedX = -1;
    savedY = -1;
    itemFlag = 0;
    itemType = 0;
    itemKind = 0;
    itemCount = 0;
}

/**
 * Restores lives to 3, clears totalScore and writes record 1 at once.
 */
private static final void resetGame() {
    // The checkpoint is dropped first, so the next stage entered starts from its beginning.
    clearSaved();
    lives = 3;
    totalScore = 0L;
    saveProgress();
}

/**
 * Record 1 is 12 bytes: volume, music flag, lives, continues, then totalScore as 8 bytes.
 * Each single write keeps only the low 8 bits, so continues above 255 is stored truncated. Any
 * failure leaves the record as it was, with no report.
 */
private static final void saveProgress() {
    try {
        byte[] data = null;
        ByteArrayOutputStream stream = null;
        stream = new ByteArrayOutputStream();
        stream.write(Sound.volume);
        stream.write(Sound.musicDisabled ? 1 : 0);
        stream.write(lives);
        stream.write(continues);
        stream.write(toBytes(totalScore));
        data = stream.toByteArray();
        stream.close();
        stream = null;
        RecordStorage.open();
        RecordStorage.writeRecord(1, data);
        RecordStorage.close();
    } catch (Exception ignored) {}
}

/**
 * True when the value is larger than any of the 7 stored values, that is, when insertHighScore
 * would insert it into the table.
 */
private static final boolean isHighScore(long score) {
    boolean exceeded = false;
    int i = 0;
    long limit = 0L;
    byte[] bounds = new byte[8];
    for (i = 0; i < 7; i++) {
        System.arraycopy(highScoreValues[i], 0, bounds, 0, 8);
        // Rows are in descending order, so the scan could stop at the first row the score beats.
        limit = toLong(bounds, 0, 8);
        if (score > limit) {
            exceeded = true;
            break;
        }
    }
    return exceeded;
}

/**
 * Inserts a value with its 3-byte initials into the 7-entry table, kept in descending order,
 * before the first entry it strictly exceeds, so a tie goes below the existing entry. The last
 * entry falls off, and the whole table is rewritten to record 2 even when nothing was inserted.
 * initials needs at least 3 bytes.
 */
private static final void insertHighScore(byte[] initials, long score) {
    int i = 0;
    byte[] idxBytes = toBytes(score);
    byte[] candidate = new byte[8];
    byte[] clientName = new byte[3];
    byte[] tmpIdx = new byte[8];
    byte[] tmpVal = new byte[3];
    for (i = 0; i < 7; i++) {
        System.arraycopy(highScoreValues[i], 0, candidate, 0, 8);
        System.arraycopy(highScoreInitials[i], 0, clientName, 0, 3);
        if (score > toLong(candidate, 0, 8)) {
            System.arraycopy(idxBytes, 0, highScoreValues[i], 0, 8);
            System.arraycopy(initials, 0, highScoreInitials[i], 0, 3);
            // i moves past the inserted row, so the shift starts with the row it displaced. For
            // example, 16000 into 24000, 21000, 18000, 15000, 12000, 9000, 6000 lands at row 3 and
            // 6000 drops off.
            i++;
            break;
        }
    }
    // Shift the remaining entries down by one
    for (; i < 7; i++) {
        System.arraycopy(highScoreValues[i], 0, tmpIdx, 0, 8);
        System.arraycopy(highScoreInitials[i], 0, tmpVal, 0, 3);
        System.arraycopy(candidate, 0, highScoreValues[i], 0, 8);
        System.arraycopy(clientName, 0, highScoreInitials[i], 0, 3);
        System.arraycopy(tmpIdx, 0, candidate, 0, 8);
        System.arraycopy(tmpVal, 0, clientName, 0, 3);
    }
    byte[] blob = null;
    try {
        ByteArrayOutputStream blobStream = new ByteArrayOutputStream();
        // Rows are written back in the same 3 plus 8 byte layout init reads.
        for (i = 0; i < 7; i++) {
            blobStream.write(highScoreInitials[i]);
            blobStream.write(highScoreValues[i]);
        }
        blob = blobStream.toByteArray();
        blobStream.close();
        blobStream = null;
        RecordStorage.open();
        RecordStorage.writeRecord(2, blob);
        RecordStorage.close();
        System.gc();
    } catch (Exception ignored) {}
}

/**
 * Big-endian 8-byte form, e.g. 258 gives 00 00 00 00 00 00 01 02. All 8 bytes are always written,
 * so negative values round-trip through toLong.
 */
private static final byte[] toBytes(long value) {
    byte[] res = null;
    int i = 0;
    res = new byte[8];
    i = res.length - 1;
    while (i >= 0) {
        res[i] = (byte)(value & 0xFFL);
        value >>= 8;
        i--;
    }
    return res;
}

private static final long toLong(byte[] buffer, int offset, int length) {
    // Exactly eight bytes are read from offset; length is not consulted. Bytes are masked to 0 to
    // 255 before shifting in.
    long sum = 0L;
    int i = 0;
    while (i < 8) {
        sum <<= 8;
        sum += (buffer[offset + i] & 0xFF);
        i++;
    }
    return sum;
}

/**
 * Builds a new panel. entries set the rows, title adds a heading, and mark turns it into a compact
 * focused list showing three rows with no padding.
 */
private static void createPanel(byte[] title, byte[][] entries, boolean mark) {
    panel = new ScrollList();
    if (entries != null) {
        panel.items = entries;
        panel.currentFont = 1;
        panel.listAlign = 5;
        panel.itemAlign = 5;
        panel.stretchRows = true;
        panel.rowAlign = 5;
    }
    if (title != null) {
        panel.text = title;
        panel.fontId = 1;
        panel.textAlign = 5;
        panel.textAnchor = 5;
        // A titled panel starts on its first row.
        panel.selectedIndex = 0;
        panel.titled = true;
        panel.titleAlign = 5;
    }
    if (mark) {
        panel.focused = true;
        panel.stretchRows = false;
        panel.titled = false;
        panel.paddingX = 0;
        panel.paddingY = 0;
        panel.visibleCount = 3;
    }
    // updateItemCount runs after all settings so the panel uses the final row count.
    panel.updateItemCount();
}

private static byte[][] noYesItems() {
    // Resource 17 is row 0 and resource 16 row 1; callers test the selected index against these
    // positions.
    return new byte[][] {getResource(17), getResource(16)};
}

private static void releasePanel() {
    if (panel != null) {
        panel.hidden = true;
        panel.itemTypes = null;
        panel.text = null;
        panel.items = null;
        panel = null;
    }
    // levelState goes back to -1 even with no panel, so the next panel starts waiting for a pick.
    levelState = -1;
}

private static final void releaseAll2() {
    releasePanel();
    levelNames = null;
    levelData = null;
}

private static final void loadResources(byte[] port) {
    int i = 0;
    try {
        // The language file name is taken as a path at the root of the application resources.
        String pf = new String(new StringBuffer().append("/").append(new String(port)).toString());
        DataInputStream stream = new DataInputStream(GameMIDlet.instance.getClass().getResourceAsStream(pf));
        // The file is an int count followed, for each string, by a short length and that many
        // bytes. The bar counts one step per string plus one for the pause lines.
        int count = stream.readInt();
        resourceData = new byte[count][];
        startLoading(count + 1);
        while (i < count) {
            short size = stream.readShort();
            resourceData[i] = new byte[size];
            stream.readFully(resourceData[i]);
            updateLoading(1);
            i++;
        }
        stream.close();
        stream = null;
        // The pause lines are built after loading so they come from the chosen language.
        messageLines = new String[] {new String(getResource(38)), new String(getResource(39))};
        updateLoading(1);
    } catch (Exception ignored) {}
}

private static void loadHud() {
    try {
        Resources.loadPak(34);
        leftSprite = new SpriteImage(2228224);
        backgroundImage = new SpriteImage(2228225);
        // The header image heights are stored for drawHeader and the layout below.
        animFrame = leftSprite.height;
        animDelay = backgroundImage.height;
        Resources.reset();
        titleY = (animFrame + (animDelay >> 1));
        footerHeight = 21;
        // The content area starts below strip, middle and strip and ends above the footer. For
        // strips of 10 and a middle of 30 on a 320-pixel screen, y is 50 and the height 249.
        panelBounds = new int[] {0, (animDelay + (2 * animFrame)), Screen.width, ((Screen.height - animDelay) - (2 * animFrame)) - footerHeight};
    } catch (Exception ignored) {}
}

private static void releaseHud() {
    if (leftSprite != null) {
        leftSprite.image = null;
        leftSprite = null;
    }
    if (backgroundImage != null) {
        backgroundImage.image = null;
        backgroundImage = null;
    }
    panelBounds = null;
}

private static void drawHeader(Graphics g) {
    int y = 0;
    // Layout from the top: strip, middle image, strip again, then the content colour and the
    // footer band.
    leftSprite.draw(g, (Screen.width >> 1), y, 17);
    y += animFrame;
    backgroundImage.draw(g, (Screen.width >> 1), y, 17);
    y += animDelay;
    leftSprite.draw(g, (Screen.width >> 1), y, 17);
    g.setColor(0x657461);
    g.fillRect(panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
    y = panelBounds[1] + panelBounds[3];
    g.setColor(0xA6C09F);
    g.fillRect(0, y, Screen.width, footerHeight);
}

/**
 * Builds one of the four menus: 0 is the main list, 1 the exit question, 2 the new-game question,
 * and 3 the tutorial question. Each releases the previous panel first.
 */
private static final void showMenu(int menu) {
    releasePanel();
    mode = menu;
    switch (mode) {
        case 0: {
            byte[][] localObject1;
            if (hasContinues()) {
                // With continues the list has seven rows starting with resource 10; without them
                // it has six.
                localObject1 = new byte[][] {getResource(10), getResource(9), getResource(6), getResource(12), getResource(7), getResource(8), getResource(11)};
            } else {
                localObject1 = new byte[][] {getResource(9), getResource(6), getResource(12), getResource(7), getResource(8), getResource(11)};
            }
            createPanel(null, localObject1, true);
            panel.visibleCount = 3;
            panel.updateItemCount();
            break;
        }
        
        case 1: {
            createPanel(getResource(20), noYesItems(), true);
            panel.inset = true;
            break;
        }
        
        case 2: {
            createPanel(getResource(18), noYesItems(), true);
            panel.inset = true;
            break;
        }
        
        case 3: {
            createPanel(getResource(22), noYesItems(), true);
            // The tutorial question preselects row 1.
            panel.selectedIndex = 1;
            panel.updateItemCount();
            panel.inset = true;
            break;
        }
    }
}

private static final void releaseMenu() {
    releasePanel();
    backSprite2 = null;
    cursorSprite = null;
}

/**
 * Builds the stage list from stage 0 up to the last unlocked stage, preselecting start when it is
 * given.
 */
private static final void startLevelSelect(int start) {
    byte[][] names = null;
    startLoading(100);
    releasePanel();
    backSprite2 = null;
    updateLoading(10);
    loadHud();
    updateLoading(50);
    // A fresh game (-1) still lists stage 0.
    if (continues < 0) {
        continues = 0;
    }
    names = new byte[continues + 1][];
    for (int i = 0; i <= continues; i++) {
        names[i] = getResource(TileWorld.getLevelNameId(i));
    }
    updateLoading(10);
    panel = new ScrollList();
    panel.items = names;
    panel.currentFont = 1;
    panel.listAlign = 5;
    panel.itemAlign = 5;
    panel.highlighted = true;
    if (start >= 0) {
        panel.selectedIndex = start;
    } else {
        // With no preselection, the cursor starts on the highest unlocked stage.
        panel.selectedIndex = continues;
    }
    panel.updateItemCount();
    updateLoading(10);
    mode = 1;
    mixKey((byte)0, 0);
    updateLoading(100);
}

public static void collectGarbage() {
    System.gc();
}

private static final void drawIconA(Graphics g, int x, int y, int anchor) {
    mainSprite.drawPart(g, 14, 22, 8, 7, x, y, 40);
}

private static final void drawArrow(Graphics g, int x, int y, boolean off, int anchor) {
    if (off) {
        mainSprite.drawPart(g, 12, 35, 12, 9, x, y, 36);
    } else {
        mainSprite.drawPart(g, 0, 35, 12, 9, x, y, 36);
    }
}

private static final void drawFooter(Graphics g) {
    mainSprite.drawPart(g, 0, 22, 14, 13, (Screen.width - 4), (Screen.height - 4), 40);
}

private static final void drawHint(Graphics g) {
    mainSprite.drawPart(g, 33, 22, 11, 7, (Screen.width - 4), (Screen.height - 4), 40);
}

    /**
     * Fills the seven results rows and adds them to totalScore at once. The tally in tallyStep
     * only animates the shown total. It also unlocks and saves progress for every stage but the
     * last.
     */
    private static void buildResultLines() {
        loadHud();
        animTable = new int[7];
        animData = new byte[7][];
        int value = 0;
        animTable[0] = 0;
        switch (TileWorld.getLevelType(levelIndex)) {
            case 0:
            case 1:
                // Timed score for horizontal stages: the distance kept between the actors times
                // 1000, over 70 percent of the level width. For example, a distance of 350 in a
                // 1000-pixel level gives 350000 / 700 = 500.
                value = (bossX * 1000) / ((bossTimer * 7) / 10);
                break;
            case 2:
            case 3:
                value = (bossY * 1000) / ((bossState * 7) / 10);
                break;
            case 4:
            case 5:
                // Types 4 and 5 pay a flat 500.
                value = 500;
                break;
            case 6:
                switch (kind) {
                    case 0:
                        // Type 6 has only the group bonus, from 2000 for group 0 up to 6000 for
                        // group 3.
                        animTable[0] = 2000;
                        break;
                    case 1:
                        animTable[0] = 3000;
                        break;
                    case 2:
                        animTable[0] = 4000;
                        break;
                    case 3:
                        animTable[0] = 6000;
                        break;
                }
                break;
            default:
                break;
        }
        animTable[1] = value;
        animTable[2] = levelPoints;
        animTable[3] = itemsCollected * 50;
        animTable[4] = coinsCollected * 50;
        animTable[3] = itemsCollected * 50;
        animTable[5] = noHitBonus ? 1000 : 0;
        // The shown total starts at the score before this stage, then grows as rows are drained.
        animTable[6] = (int) totalScore;
        animData[0] = getResource(50);
        animData[1] = getResource(44);
        animData[2] = getResource(45);
        animData[3] = getResource(46);
        animData[4] = (new StringBuffer(String.valueOf(new String(getResource(47))))).append(" (").append(coinsCollected).append("/").append(coinsTotal).append(")").toString().getBytes();
        animData[3] = (new StringBuffer(String.valueOf(new String(getResource(46))))).append(" (").append(itemsCollected).append("/").append(itemsTotal).append(")").toString().getBytes();
        animData[5] = getResource(48);
        animData[6] = getResource(49);
        // A group bonus uses tally mode 2 with only row 0. Otherwise rows 1 to 5 are capped at
        // 9999999 each and added, and the tally starts at row 1.
        if (animTable[0] > 0) {
            totalScore += animTable[0];
            mode = 2;
            bossHealth = 0;
        } else {
            int i2 = 1;
            while (i2 < 6) {
                if (animTable[i2] > 9999999) {
                    animTable[i2] = 9999999;
                }
                totalScore += animTable[i2];
                i2++;
            }
            mode = 0;
            bossHealth = 1;
        }
        if (animTable[6] > 9999999) {
            animTable[6] = 9999999;
        }
        // The running score never exceeds 9999999 after the results.
        if (totalScore > 9999999) {
            totalScore = 9999999L;
        }
        // The last stage neither unlocks nor saves here.
        if (levelIndex < TileWorld.levelCount - 1) {
            animating = false;
            // Finishing the highest unlocked stage unlocks the next one and marks that it should
            // be entered directly.
            if (levelIndex + 1 > continues) {
                animating = true;
                int i3 = levelIndex + 1;
                continues = i3;
            }
            saveProgress();
        }
    }

    // Moves the listed points into the total step by step; key bit 16 skips ahead.
    private static void tallyStep(int i) {
        // Each call moves 30 points from the current row into the shown total. For example, a row
        // of 100 takes four frames: 70, 40, 10, then 0.
        switch (mode) {
            case 0:
                if (animTable[bossHealth] >= 30) {
                    int[] iArr = animTable;
                    int i2 = bossHealth;
                    iArr[i2] = iArr[i2] - 30;
                    int[] iArr2 = animTable;
                    iArr2[6] = iArr2[6] + 30;
                } else {
                    int[] iArr3 = animTable;
                    iArr3[6] = iArr3[6] + animTable[bossHealth];
                    animTable[bossHealth] = 0;
                    bossHealth++;
                }
                if (animTable[6] > 9999999) {
                    animTable[6] = 9999999;
                }
                // Finishing or skipping zeroes every row and sets the shown total straight to
                // totalScore. Because totalScore already holds the full sum, skipping never loses
                // points.
                if (bossHealth >= 6 || (i & 16) != 0) {
                    mode = 1;
                    int i3 = 1;
                    while (i3 < 6) {
                        animTable[i3] = 0;
                        i3++;
                    }
                    animTable[6] = (int) totalScore;
                }
                break;
            case 1:
            case 3:
                if ((i & 16) != 0) {
                    int i4 = levelIndex + 1;
                    // A newly unlocked stage starts directly with no checkpoint. Otherwise the
                    // level select opens on the next stage, and after the last stage the ending
                    // plays.
                    if (animating) {
                        if (i4 < TileWorld.levelCount) {
                            clearSaved();
                            setIndexes(16, i4);
                        } else {
                            setIndexes(11, -1);
                        }
                    } else if (i4 < TileWorld.levelCount) {
                        setIndexes(9, i4);
                    } else {
                        setIndexes(11, -1);
                    }
                }
                break;
            case 2:
                // Bonus tally: row 0 drains 30 per frame and then the screen waits for the confirm
                // key.
                if (animTable[0] >= 30) {
                    int[] iArr4 = animTable;
                    iArr4[0] = iArr4[0] - 30;
                    int[] iArr5 = animTable;
                    iArr5[6] = iArr5[6] + 30;
                } else {
                    int[] iArr6 = animTable;
                    iArr6[6] = iArr6[6] + animTable[0];
                    animTable[0] = 0;
                }
                if (animTable[6] > 9999999) {
                    animTable[6] = 9999999;
                }
                if (animTable[0] <= 0 || (i & 16) != 0) {
                    mode = 3;
                    animTable[0] = 0;
                    animTable[6] = (int) totalScore;
                }
                break;
        }
        Screen.clearKeys();
    }

    private static void drawResult(Graphics graphics) {
        // Draws the results inside the header layout, either the single bonus row or rows 1 to 5,
        // then the total and the prompt in the footer band.
        drawHeader(graphics);
        BitmapFont.drawText(0, graphics, getResource(35), Screen.width >> 1, titleY, 3);
        if (mode == 2 || mode == 3) {
            int cy = panelBounds[1] + (panelBounds[3] >> 1);
            BitmapFont.drawText(1, graphics, animData[0], 15, cy, 6);
            BitmapFont.drawText(1, graphics, new StringBuffer().append("").append(animTable[0]).toString().getBytes(), Screen.width - 15, cy, 10);
        } else {
            // Rows 1 to 5 are spaced a line plus 4 pixels apart and start halfway into the space
            // left above them.
            int y = panelBounds[3] - 24 - (BitmapFont.getLineHeight(1) * 6);
            int cy2 = panelBounds[1] + (y >> 1);
            int i2 = 1;
            while (i2 < 6) {
                BitmapFont.drawText(1, graphics, animData[i2], 15, cy2, 20);
                BitmapFont.drawText(1, graphics, new StringBuffer().append("").append(animTable[i2]).toString().getBytes(), Screen.width - 15, cy2, 24);
                cy2 += BitmapFont.getLineHeight(1) + 4;
                i2++;
            }
        }
        int cy3 = (panelBounds[1] + panelBounds[3]) - 4;
        BitmapFont.drawText(3, graphics, animData[6], 15, cy3, 36);
        BitmapFont.drawText(0, graphics, new StringBuffer().append("").append(animTable[6]).toString().getBytes(), Screen.width - 15, cy3, 40);
        BitmapFont.drawText(1, graphics, getResource(34), Screen.width >> 1, Screen.height - (footerHeight >> 1), 3);
    }

    private static void resetState() {
        // Drops the frame rectangles and the backdrop and resets the text layout.
        clipBounds = null;
        contentBounds = null;
        backSprite2 = null;
        reset(true);
    }

    public static void drawBanner(Graphics graphics, int y, int h) {
        // A 1-pixel light line, a filled band h - 2 high, and a 1-pixel dark line.
        graphics.setColor(13146831);
        graphics.drawLine(0, y, Screen.width, y);
        graphics.setColor(11427756);
        graphics.fillRect(0, y + 1, Screen.width, h - 2);
        graphics.setColor(5713750);
        graphics.drawLine(0, (y + h) - 1, Screen.width, (y + h) - 1);
    }

    private static void drawBackground(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        if (backSprite2 != null) {
            backSprite2.draw(graphics, Screen.width >> 1, Screen.height >> 1, 3);
        }
        int lh = BitmapFont.getLineHeight(0);
        drawBanner(graphics, lh >> 1, lh + 4);
        BitmapFont.drawText(0, graphics, getResource(29), Screen.width >> 1, (lh >> 1) + 2, 17);
        // The frame, text, page arrow and icon appear only after the 20-frame delay of state 11.
        if (currentState == 11 && delayCounter >= 20) {
            drawFrame(graphics, clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
            drawText(getResource(72), graphics, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
            // The arrow alternates between its two images every frame through the counter's
            // parity.
            drawArrow(graphics, clipBounds[0] + 8, (clipBounds[1] + clipBounds[3]) - 8, delayCounter % 2 == 0, 36);
            drawIconA(graphics, (clipBounds[0] + clipBounds[2]) - 8, (clipBounds[1] + clipBounds[3]) - 8, 40);
        }
    }

    /**
     * Builds the score table text and lays it out for state 8, stepping the loading bar as it
     * goes.
     */
    private static final void buildHighScoreText() {
        startLoading(100);
        loadHud();
        updateLoading(70);
        ByteArrayOutputStream buff = null;
        try {
            ByteArrayOutputStream buff2 = new ByteArrayOutputStream();
            // Seven entries, each written as three initial bytes, a space, '{', the checksum of
            // the first 8 label bytes and '#', with '}' between entries but not after the last.
            // highScoreInitials and highScoreValues need at least 7 rows.
            for (int i = 0; i < 7; i++) {
                buff2.write(highScoreInitials[i][0]);
                buff2.write(highScoreInitials[i][1]);
                buff2.write(highScoreInitials[i][2]);
                buff2.write(32);
                buff2.write(123);
                long value = toLong(highScoreValues[i], 0, 8);
                // Each score is written in decimal, read as eight bytes from its row.
                buff2.write(new StringBuffer().append("").append(value).toString().getBytes());
                buff2.write(35);
                if (i < 6) {
                    buff2.write(125);
                }
            }
            byteBuffer = buff2.toByteArray();
            buff2.close();
        } catch (Exception e) {
        }
        updateLoading(10);
        // Text inset 15 pixels from the sides and 20 from the top and bottom.
        contentBounds = new int[]{panelBounds[0] + 15, panelBounds[1] + 20, panelBounds[2] - 30, panelBounds[3] - 40};
        updateLoading(10);
        layoutText(contentBounds[2], contentBounds[3], byteBuffer, 1, true);
        updateLoading(100);
        mixKey((byte) 0, 0);
        mode = 1;
    }

    /**
     * Loads a stage, sets currentState to 17 for normal stages or 18 for boss stages, prepares the
     * camera and sprites, then applies any checkpoint. It needs the player and the second actor to
     * exist once the level is loaded.
     */
    private static void enterStage(int id) {
        if (id < 0 || id >= TileWorld.levelCount) {
            // An invalid id leaves nothing loaded; isReady then refuses to run the normal play
            // state.
            levelIndex = -1;
            return;
        }
        // After a game over with no lives left, entering a stage restarts the game's lives and
        // score.
        if (lives < 0) {
            resetGame();
        }
        slowTimer = 0;
        busy = false;
        if (TileWorld.isBossLevel(id)) {
            int group = TileWorld.getLevelGroup(id);
            int levelId = id;
            int groupId = group;
            currentState = 18;
            kind = groupId;
            switch (kind) {
                case 0:
                    startLevel(levelId);
                    break;
                case 1:
                    startLoading(100);
                    currentLevel = new TileWorld();
                    currentLevel.loadLevel(levelId);
                    // Group 1: the opponent starts at the point screenY, cameraX and is kept 70
                    // pixels from the top and bottom and 30 from the sides.
                    bulletBitmap.setStart(screenY, cameraX);
                    bulletBitmap.setTarget(screenY, cameraX, true);
                    bulletBitmap.setPosition(screenY, cameraX);
                    updateLoading(5);
                    bulletBitmap.minY = 70;
                    bulletBitmap.maxY = currentLevel.getPixelHeight() - 70;
                    bulletBitmap.minX = 30;
                    bulletBitmap.maxX = currentLevel.getPixelWidth() - 30;
                    bulletBitmap.setAnimation(13, true);
                    updateLoading(5);
                    recenterCamera();
                    setLevelPhase(true);
                    focusIndex = -1;
                    updateLoading(100);
                    break;
                case 2:
                    startLoading(100);
                    currentLevel = new TileWorld();
                    currentLevel.loadLevel(levelId);
                    bulletBitmap.setStart(screenY, cameraX);
                    bulletBitmap.setDestination(screenY, cameraX);
                    bulletBitmap.setPosition(startX, screenX);
                    updateLoading(5);
                    bulletBitmap.minY = 70;
                    // Group 2 allows 80 pixels at the bottom instead of 70 and turns bound
                    // clamping on.
                    bulletBitmap.maxY = currentLevel.getPixelHeight() - 80;
                    bulletBitmap.minX = 30;
                    bulletBitmap.maxX = currentLevel.getPixelWidth() - 30;
                    bulletBitmap.clampToBounds = true;
                    updateLoading(5);
                    if (player.getDirection() == 0) {
                        // The camera puts the player two thirds across when facing direction 0,
                        // else one third, and two thirds down.
                        setCamera(player.getX() - ((Screen.width * 2) / 3), player.getY() - ((Screen.height * 2) / 3));
                    } else {
                        setCamera(player.getX() - (Screen.width / 3), player.getY() - ((Screen.height * 2) / 3));
                    }
                    setLevelPhase(true);
                    focusIndex = -1;
                    updateLoading(100);
                    break;
                case 3:
                    startLoading(100);
                    currentLevel = new TileWorld();
                    currentLevel.loadLevel(levelId);
                    bulletBitmap.setStart(screenY, cameraX);
                    bulletBitmap.setPosition(screenY, cameraX);
                    updateLoading(10);
                    Vector vector = currentLevel.objects;
                    for (int i = 0; i < vector.size(); i++) {
                        GameObject gd = (GameObject) vector.elementAt(i);
                        if (gd != null && gd.isAnchor()) {
                            // Group 3 takes its lower-right bound from the centre of an anchor
                            // object; with several anchors, the last one wins.
                            bulletBitmap.maxX = gd.getX() + gd.getOffsetX() + (gd.getWidth() / 2);
                            bulletBitmap.maxY = gd.getY() + gd.getOffsetY() + (gd.getHeight() / 2);
                        }
                    }
                    updateLoading(10);
                    bulletBitmap.minY = 5;
                    bulletBitmap.minX = 5;
                    bulletBitmap.clampToBounds = true;
                    // The camera starts at the lower-right corner of the level.
                    setCamera(currentLevel.getPixelWidth() - Screen.width, currentLevel.getPixelHeight() - Screen.height);
                    setLevelPhase(true);
                    focusIndex = -1;
                    updateLoading(100);
                    break;
            }
            loadStageSprites(TileWorld.getLevelType(levelId), TileWorld.getLevelGroup(levelId));
            Sound.play(6);
        } else {
            startLoading(100);
            currentState = 17;
            currentLevel = new TileWorld();
            currentLevel.loadLevel(id);
            bulletBitmap.setPosition(startX, screenX);
            bulletBitmap.setTarget(screenY, cameraX, true);
            updateLoading(5);
            // The projectile is object 134, hidden until the first shot.
            explosionBitmap = new GameObject();
            explosionBitmap.load(134);
            explosionBitmap.setVisibility(false);
            startDir2 = player.getDirection();
            try {
                Resources.loadPak(2);
                arrowSprite = new Sprite("arrow");
                Resources.reset();
                // The arrow sequence follows the player's starting direction.
                arrowSprite.setSequence(startDir2, 5);
                arrowSprite.setVisible(false);
            } catch (Exception e) {
            }
            updateLoading(5);
            if (TileWorld.getLevelGroup(levelIndex) == 3) {
                setCamera(startX - Screen.cameraOffset, player.getY() - ((Screen.height * 2) / 3));
            } else if (player.getDirection() == 0) {
                setCamera(player.getX() - ((Screen.width * 2) / 3), player.getY() - ((Screen.height * 2) / 3));
            } else {
                setCamera(player.getX() - (Screen.width / 3), player.getY() - ((Screen.height * 2) / 3));
            }
            // One update with no keys places the level objects before the first frame is drawn.
            currentLevel.update(0, 0, bulletY, enemyCount);
            if (player != null) {
                player.setVisibility(true);
                player.setAction(0);
            }
            if (bulletBitmap != null) {
                bulletBitmap.setVisibility(true);
                bulletBitmap.setAnimation(1, false);
            }
            // setState(0) sets the start phase; the next play frame moves to the intro dialog.
            setState(0);
            updateLoading(5);
            loadStageSprites(TileWorld.getLevelType(id), TileWorld.getLevelGroup(id));
            updateLoading(100);
        }
        // Counters are cleared after loading so that a saved position restored below can overwrite
        // them. Without a saved position, history is a fresh Vector only in the tutorial, and null
        // otherwise.
        coinsCollected = 0;
        itemsCollected = 0;
        levelPoints = 0;
        airTime = 0;
        ammo = 0;
        dirty = false;
        playerHealth = 100;
        bossStrength = 100;
        history = null;
        if (tutorial) {
            history = new Vector();
        }
        if (hasSavedPosition()) {
            coinsCollected = itemFlag;
            itemsCollected = itemKind;
            levelPoints = itemCount;
            ammo = itemType;
            history = savedHistory;
            // A checkpoint puts the player back where it was saved and the second actor at
            // cameraY, mapWidth, then recentres the camera.
            player.setPosition(savedX, savedY);
            bulletBitmap.setPosition(cameraY, mapWidth);
            player.setAction(0);
            bulletBitmap.setAction(1);
            recenterCamera();
        }
    }

    /**
     * Frees everything a stage holds: camera fields, HUD images, the level, the actor objects, the
     * boss-stage markers and sprite, the route values, the tutorial state and the dialog.
     */
    private static void releaseAll() {
        bulletCount = 0;
        bulletX = 0;
        bulletY = 0;
        enemyCount = 0;
        cursorX = 0;
        cursorY = 0;
        startX = 0;
        screenX = 0;
        screenY = 0;
        cameraX = 0;
        cameraY = 0;
        mapWidth = 0;
        jumpTipX = 0;
        startDir2 = 0;
        slowTimer = 0;
        busy = false;
        if (frameSprite != null) {
            SpriteImage n = frameSprite;
            n.image = null;
            frameSprite = null;
        }
        if (colorSprite != null) {
            SpriteImage n2 = colorSprite;
            n2.image = null;
            colorSprite = null;
        }
        if (buttonSprite != null) {
            SpriteImage n3 = buttonSprite;
            n3.image = null;
            buttonSprite = null;
        }
        if (bottomPanel != null) {
            SpriteImage n4 = bottomPanel;
            n4.image = null;
            bottomPanel = null;
        }
        layoutMode = -1;
        bulletCount = 0;
        bulletX = 0;
        bulletY = 0;
        enemyCount = 0;
        cursorX = 0;
        if (currentLevel != null) {
            currentLevel.reset();
            currentLevel = null;
        }
        if (exitDoor != null) {
            exitDoor.release();
            exitDoor = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (bulletBitmap != null) {
            bulletBitmap.release();
            bulletBitmap = null;
        }
        if (explosionBitmap != null) {
            explosionBitmap.release();
            explosionBitmap = null;
        }
        startX = 0;
        screenX = 0;
        screenY = 0;
        cameraX = 0;
        if (arrowSprite != null) {
            arrowSprite.release();
            arrowSprite = null;
        }
        clipBounds = null;
        contentBounds = null;
        if (background != null) {
            background.release();
            background = null;
        }
        if (background != null) {
            background.release();
            background = null;
        }
        if (bitmapArray != null) {
            int i2 = 0;
            while (i2 < bitmapArray.length) {
                // Each marker must be non-null; startLevel creates all three.
                bitmapArray[i2].release();
                i2++;
            }
            bitmapArray = null;
        }
        if (ballSprite != null) {
            ballSprite.release();
            ballSprite = null;
        }
        markersTaken = 0;
        groundY = 0;
        labelY = 0;
        labelLimit = 0;
        leftX = 0;
        comboCount = 0;
        baseX = 0;
        baseY = 0;
        rivalEscaped = false;
        actionTaken = false;
        introData = null;
        history = null;
        clearDialog();
    }

    /**
     * Switches the normal stage to play step type and runs that step's entry actions. Values
     * outside 0 to 10 become -1, which isReady treats as not ready.
     */
    private static void setState(int type) {
        if (type < 0 || type >= 11) {
            type = -1;
        }
        mode = type;
        switch (mode) {
            case 0:
                setLevelPhase(true);
                return;
            case 1:
                // The intro dialog 0 is skipped when busy is set or the stage has none, but the
                // group music below plays either way.
                if (busy) {
                    setState(2);
                } else if (!openEntry(0, 1)) {
                    setState(2);
                }
                switch (TileWorld.getLevelGroup(levelIndex)) {
                    case 0:
                        Sound.playSound(2, 1);
                        return;
                    case 2:
                        Sound.playSound(4, 1);
                        return;
                    case 3:
                        Sound.playSound(5, 1);
                        return;
                    case 1:
                        Sound.playSound(3, 1);
                            return;
                    }
                return;
            case 2:
                bulletBitmap.setAnimation(1, false);
                player.setAction(0);
                return;
            case 3:
                if (TileWorld.getLevelGroup(levelIndex) == 3) {
                    // Group 3 pans to a computed camera target before play.
                    computeCamera();
                    return;
                }
                return;
            case 4:
                bulletBitmap.setAnimation(0, true);
                // Six frames of flashing in drawPlayfield, with the player turned away from its
                // starting direction.
                delayCounter = 6;
                if (TileWorld.getLevelGroup(levelIndex) != 3) {
                    player.setAnimation(5, true);
                    if (startDir2 == 0) {
                        player.setDirection(1);
                        return;
                    } else {
                        player.setDirection(0);
                        return;
                    }
                }
                return;
            case 5:
                if (busy) {
                    setState(6);
                    return;
                } else if (!openEntry(1, 1)) {
                    setState(6);
                    return;
                } else {
                    return;
                }
            case 6:
                bulletBitmap.setAnimation(0, true);
                // Play starts with the player back in its starting direction and the arrow shown.
                player.setDirection(startDir2);
                player.setAction(0);
                if (arrowSprite != null) {
                    arrowSprite.setVisible(true);
                    return;
                }
                return;
            case 7:
                blinkTick = 0;
                // Thirty frames of the life-lost screen before step 8 restarts the stage.
                delayCounter = 30;
                return;
            case 8:
                setLevelPhase(false);
                return;
            case 9:
                blinkTick = 0;
                delayCounter = 30;
                // rivalEscaped doubles the delay from 30 to 60 ticks.
                if (rivalEscaped) {
                    delayCounter += 30;
                    return;
                }
                return;
            case 10:
                blinkTick = 0;
                setLevelPhase(false);
                // Sound 10 is the one that runFrame lets continue into the results screen.
                Sound.play(10);
                return;
            default:
                return;
        }
    }

    /**
     * Runs one frame of a normal stage by mode, with the tutorial splashes checked first; it does
     * nothing until isReady passes.
     */
    private static void updatePlayfield(int delta, int keys) {
        if (!isReady()) return;
        
        if (tutorial) {
            if (actionTaken) {
                // Splash is open: close it once it takes the key
                if (introData != null && handleKey(keys)) {
                    slidingOut = false;
                }
                return;
            }
            // The checks below run inside the object loop, so they need a level with at least one
            // object, but the history test lets each hint fire only once.
            if (currentLevel.objects != null) {
                for (int i = 0; i < currentLevel.objects.size(); i++) {
                    GameObject bullet = (GameObject) currentLevel.objects.elementAt(i);
                    // History is keyed by object id, so all objects sharing an id share one
                    // splash.
                    Integer enemyIdObj = new Integer(bullet.getId());
                    
                    // Object entering the view: show its splash once, one splash at a time
                    if (!actionTaken && !history.contains(enemyIdObj) && 
                        bullet.getX() >= bulletCount && 
                        bullet.getX() <= bulletCount + Screen.width) {
                        history.addElement(enemyIdObj);
                        
                        // An id with no entry in keyCodes is still recorded, so it is never
                        // checked again.
                        for (int j = 0; j < keyCodes.length; j++) {
                            if (keyCodes[j][0] == enemyIdObj.intValue()) {
                                showSplash(keyCodes[j][1]);
                                actionTaken = true;
                            }
                        }
                    }
                    
                    if (!actionTaken) {
                        enemyIdObj = new Integer(41);
                        if (player.getX() >= jumpTipX && !history.contains(enemyIdObj)) {
                            history.addElement(enemyIdObj);
                            showSplash(97);
                            actionTaken = true;
                        }
                    }
                    
                    // Near the exit door: show its splash once
                    if (!actionTaken) {
                        enemyIdObj = new Integer(125);
                        // The exit hint appears once the player is within eight door widths of the
                        // door; for a 16-pixel door that is 128 pixels.
                        if (player.getX() >= exitDoor.getX() - (exitDoor.getWidth() << 3) &&
                            !history.contains(enemyIdObj)) {
                            history.addElement(enemyIdObj);
                            showSplash(100);
                            actionTaken = true;
                        }
                    }
                }
            }
            // A splash opened in this frame also holds the step, so a talk does not replace it.
            if (actionTaken) return;
        }
        
        // Core game logic state machine
        switch (mode) {
            case 0:
                tick(delta);
                setState(1);
                break;
                
            case 1:
                // handleKey returns true when a key is taken at full slide or when the panel has
                // slid back. Skip (8192) sets busy and starts closing, other keys page through the
                // dialog, and once closed the stage moves to step 2.
                if (handleKey(keys)) {
                   if (busy) {
                      setState(2);
                      
                   } else if ((keys & 0x2000) != 0) {
                      busy = true;
                      if (recordIndex != 2) {
                          recordIndex = 2;
                          slideSpeed = 20;
                          slidingOut = false;
                      }
                   } else {
                      boolean a1;
                      if (!(a1 = advanceEntry(0))) {
                         setState(2);
                         
                      }
                   }
                }
                break;
                
            case 2:
                // The world runs with the player idle until the second actor completes its
                // entrance.
                moveBounds(delta, keys);
                if (bulletBitmap.isComplete()) setState(3);
                break;
                
            case 3: 
            	if(TileWorld.getLevelGroup(levelIndex) == 3) {
            	moveCamera(0, 0, true); 
            	 if (bulletCount == cursorX && bulletX == cursorY) setState(4);
                }else {
                	 setState(4);
                }
                break;
                
            case 4:
                // The player runs without keys until it reaches state 0, then the second dialog
                // opens.
                playStep(delta,keys);
                if (player.getState() == 0) setState(5);
                break;
                
            case 5:
                if (handleKey(keys)) {
                   if (busy) {
                      setState(6);
                   } else if ((keys & 0x2000) != 0) {
                      busy = true;
                      if (recordIndex != 2) {
                          recordIndex = 2;
                          slideSpeed = 20;
                          slidingOut = false;
                      }
                   } else {
                      boolean a1;
                      if (!(a1 = advanceEntry(1))) {
                         setState(6);
                      }
                   }
                }
                break;
                
            case 6:
                // ==== GAMEPLAY MAIN LOOP ====
                if ((keys & 0x400) != 0) {
                    dirty = !dirty;
                    Screen.releaseStarKey(1024);
                }
                
                //Camera
                int oldPlayerX = player.getX();
                int oldPlayerY = player.getY();
                
                // Opening the pause panel returns before anything moves, so that frame changes
                // nothing in the world.
                if ((keys & 0x2000) != 0) {
                   int a1 = 19;
                   setIndexes(19, -1);
         		   return;
         	  }
                if (slowTimer > 0) slowTimer--;
                if (blinkTick > 0) blinkTick--;
                
                // Objects
                currentLevel.updateObjects(delta, bulletY, enemyCount, slowTimer % 5 == 0);
                
                 //Bullet management
                if (!explosionBitmap.isVisible() && !explosionBitmap.isBusy()) {
                    // FIRE
                    if ((keys & 0x10) != 0 && ammo > 0) {
                    	ammo--;
                    	explosionBitmap.setAnimation(40);
                    	explosionBitmap.startY = player.getY();
                    	// The projectile starts at the player's x with its y given by bulletX, the
                    	// camera top, and remembers the player's y in startY.
                    	explosionBitmap.placeAt(player.getX(), bulletX);
                        explosionBitmap.setFacing(player.getFacing());
                        explosionBitmap.setState(0);
                        explosionBitmap.setVisibility(true);
                        Sound.play(8);
                    }
                } else {
                	// BULLET MOVE
                	explosionBitmap.step(keys, delta);
                    
                    int a1 = currentLevel.moveObject(explosionBitmap);
                    int r1 = currentLevel.resolveCollisions(explosionBitmap);
                    if (explosionBitmap.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
                        explosionBitmap.settle();
                    }
                    
                    // The projectile touching the player while the player is in state 11 moves the
                    // player to state 12.
                    if (player.getState() == 11 && explosionBitmap.touches(player, false)) {
                        player.setState(12);
                    }
                }

                // PLAYER MOVE
                player.step(keys, delta);
                int a = currentLevel.moveObject(player);
                int r = currentLevel.resolveCollisions(player);
                if (player.isFalling() && (a & 2) == 0 && (r & 2) == 0) {
                    player.settle();
                    currentLevel.moveObject(player);
                    currentLevel.resolveCollisions(player);
                }
                // Any grounding result on the player's move restarts the advanceScore sequence.
                if ((a & 2) != 0 || (r & 2) != 0) airTime = 0;
                currentLevel.resolveContacts();
               
                if (bulletBitmap != null) {
                	// In types 4 and 5 the second actor is placed just outside the right or the
                	// left edge of the level; otherwise it is moved onto the player's position
                	// before it steps.
                	if(TileWorld.getLevelType(levelIndex) == 4) {
                		bulletBitmap.setPosition(currentLevel.getPixelWidth() + bulletBitmap.getWidth(), cameraY);
					}else if(TileWorld.getLevelType(levelIndex) == 5) {
						bulletBitmap.setPosition(-bulletBitmap.getWidth(), cameraY);
					}else {
						bulletBitmap.setPosition(player.getX(), player.getY());
                    }
                    if (slowTimer % 5 == 0) {
                    	bulletBitmap.step(keys, delta);
                    }
                }
                updateCamera();                             // compute new camera target
                moveCamera(player.getX()-oldPlayerX, player.getY()-oldPlayerY,false);   // smooth scroll relative to player movement
                if (arrowSprite != null) {

                	  arrowSprite.update(100);
                	  arrowSprite.setPosition(player.getX(), player.getY());
                	  if (arrowSprite.animationEnded) {
                	   arrowSprite = null;
                	   }
                	}
                // The projectile is hidden once its bottom is past the bottom of the camera view.
                if (explosionBitmap.getY() + explosionBitmap.getHeight() > bulletX + ((GameScreen) GameMIDlet.canvas).getHeight()) {
                	explosionBitmap.setVisibility(false);
                }
                
                //Wall hits
                if (player.getX() + player.getLeftOffset() < 0) {
                	player.moveBy(0 - (player.getX() + player.getLeftOffset()), 0,true);
        		  }

                if (player.getX() + player.getLeftOffset() + player.getWidth() > currentLevel.getPixelWidth()) {
                	player.moveBy(currentLevel.getPixelWidth() - (player.getX() + player.getLeftOffset() + player.getWidth()), 0,true);
        		  }
                
                if (player.getState() == 16) {
                    
                	endRound(false);
                    return;
                    
                // EXIT DOOR
                } else if (exitDoor.touches(player, false)) {
                    player.showWinPose();
                    setState(10);
                    return;
                    
                // Fell below the level
                } else if (player.getY() + player.getHeight() - player.getFootOffset() >= currentLevel.getPixelHeight()) {
                	endRound(false);
                    return;
                }
                
                // In types 4 and 5, a gap of more than 650 pixels ends the round with the escape
                // message.
                if (TileWorld.getLevelType(levelIndex) == 4) {
					int a1;
					if ((a1 = bulletBitmap.getX() - player.getX()) > 650) {

						endRound(true);
						 return;
						
					}
                }else if (TileWorld.getLevelType(levelIndex) == 5) {
					int a1;
					if ((a1 = player.getX()-bulletBitmap.getX()) > 650) {

						endRound(true);
						 return;
               
					}
                	
                }else if (bulletBitmap != null && bulletBitmap.isVisible() && bulletBitmap.sprite.collidesWith(player.sprite) && bulletBitmap.getState() != 3) {
                    player.attachTo(bulletBitmap);
                    bulletBitmap.setAnimation(4, false);
                    endRound(false);
                    return;
                }
                break;

            case 7:
                // ==== ROUND OVER ====
              
                if (!rivalEscaped) {
					// After an escape the world freezes; otherwise it keeps moving with the player
					// idle.
					currentLevel.update(keys, delta, bulletY, enemyCount);
					player.step(0, delta);
					bulletBitmap.step(keys, delta);

				}
				if (delayCounter >= 0)
					delayCounter--;
				// Counting down from 30 passes -1 after 31 frames, then step 8 restarts.
				if (delayCounter < 0) {
					setState(8);
				}

                break;
            case 8:
                
				if (!rivalEscaped) {

					currentLevel.update(keys, delta, bulletY, enemyCount);
					player.step(0, delta);
					bulletBitmap.step(keys, delta);

				}
				
				tick(delta);
				// Restart goes through state 16 with -3, which reloads the stage and restores any
				// checkpoint.
				setIndexes(16, -3);

             break;
              
            case 9:
                // ==== GAME OVER ====
				if (delayCounter >= 0)
					delayCounter--;
				if (delayCounter < 0) {
					// isHighScore on totalScore chooses between index 7 and index 15.
					if (isHighScore(totalScore)) {
						int a1 = 7;
						setIndexes(7, -1);
						
					} else {
						int a1 = 15;
						setIndexes(15, -1);
						
					}

				}
                break;
            case 10:
                tick(delta);
					advanceLevel();
                break;
            default:
                break;

         }
       
       // frameCounter advances only in play step 6 on layouts other than 6, and wraps at 16.
       if (layoutMode == 6 || mode != 6 || ++frameCounter >= 16) {
       	frameCounter = 0;
       }
    }

    /**
     * Paints a normal stage according to the play step, with the HUD in step 6 and the dialog
     * panel on top when one is active.
     */
    private static void drawPlayfield(Graphics g) {
        if (!isReady()) return;  
        
       switch (mode) {
            case 0:
                // Colour -1 is the plain drawing used by most steps; 16777215 and 0 alternate
                // while flashing.
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
             
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                break;
                
            case 1:
            case 2:
            case 3:
            case 5:
                currentLevel.paintBackground(g, bulletCount, bulletX);
                    currentLevel.paintScene(g, bulletCount, bulletX);
                    bulletBitmap.paint(g, bulletCount, bulletX);
                    player.paint(g, bulletCount, bulletX);
                    break;    
                
            case 4:
                // Flash the level while the timer runs
            	if (delayCounter > 0 && TileWorld.getLevelGroup(levelIndex) == 0) {
    				--delayCounter;
    				if (delayCounter % 2 == 0) {
    					currentLevel.drawLevel(g, bulletCount, bulletX, 16777215);
    				} else {
    					currentLevel.drawLevel(g, bulletCount, bulletX, 0);
    				}
    			} else {
    				currentLevel.paintBackground(g, bulletCount, bulletX);
    			}
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                break;
                
            case 6:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                // The flag tells the sprite pass whether the slowdown is active.
                currentLevel.paintSprites(g, bulletCount, bulletX, slowTimer > 0);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                if (explosionBitmap.isVisible()) {
                	explosionBitmap.paint(g, bulletCount, bulletX);
                }
                
                if (arrowSprite != null) {
                	    // The arrow Sprite is painted with the camera negated, unlike the
                	    // GameObject paints.
                	    arrowSprite.paint(g, -bulletCount, -bulletX);
                	}
                drawBackdrop(g);
                drawBanner(g);
                break;   
            case 7:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                if(rivalEscaped) {
                	BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                	BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                }
                break;
            case 8:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                 if(rivalEscaped) {
                	 BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                     BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                }
                break;
              
            case 9:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                // After an escape, the escape text shows for the first 30 of the 60 frames, then
                // the game-over text.
                if(rivalEscaped && delayCounter > 30) {
                	BitmapFont.drawText(0, g,getResource(25), Screen.width >>1 , Screen.height >>1, 33);
                	BitmapFont.drawText(0, g,getResource(26), Screen.width >>1 , Screen.height >>1, 17);
                } else {
					BitmapFont.drawText(0, g, getResource(23), Screen.width >>1 , Screen.height >>1, 33);
					BitmapFont.drawText(0, g, getResource(24), Screen.width >>1 , Screen.height >>1, 17);
				}
                break;
            
            case 10:
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
                currentLevel.paintScene(g, bulletCount, bulletX);
                bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                
                break;
            default:
                break;
        
        }
       
        // The panel height is minus slideOffset, from 0 when hidden to 60 when fully shown.
        if (active) paintDialog(g, -slideOffset);
    }

    private static void drawBanner(Graphics g) {
      if (dirty) {
        BitmapFont.drawText(3, g, getResource(102), Screen.width >>1 , Screen.height - 2, 33);
      }
    }
  
    private static void endRound(boolean tooSlow) {
    	rivalEscaped = tooSlow;
       Sound.play(0);
       // A remaining life is saved to record 1 at once; on game over the stored lives are left as
       // they were.
       if (--lives >= 0) {
    	   saveProgress();
          //Lose
    	   setState(7);
       } else {
          //Game over
    	   setState(9);
       }
       
    }
      
    public static void addLife() {
        
        // Lives stop at 99, which keeps them to two digits in the HUD.
        if (lives < 99) {
            blinkTick = 10;
            lives+=1;
        }
    }
    
    /**
     * Play needs a valid stage, a play step and a player.
     */
    private static boolean isReady() {
      boolean a1 = true;
      if (levelIndex == -1) a1 = false;
      if (mode == -1) a1 = false;
      if (player == null) a1 = false;
      return a1;
    }
    
   private static void advanceLevel() {
	int m1;
	// The results screen shows only between stages; finishing the last stage goes straight to the
	// ending.
	if ((m1 = levelIndex + 1) < TileWorld.levelCount) {
	   int m = 10;
	   setIndexes(10, -1);
	} else {
	   int m = 11;
	   setIndexes(11, -1);
	}
   }
   
   /**
    * Advances the world with the player taking no keys, runs one settle retry for the player, then
    * steps the second actor with the keys.
    */
   private static void playStep(int delta,int keys) {

      currentLevel.update(keys, delta,bulletY,enemyCount);
      player.step(0, delta);
   
      int a1 = currentLevel.moveObject(player);
      int r1 = currentLevel.resolveCollisions(player);
      // Still airborne after the first pass: settle and resolve once more
      if (player.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
          player.settle();
          currentLevel.moveObject(player);
          currentLevel.resolveCollisions(player);
      }
      currentLevel.resolveContacts();

      if (bulletBitmap != null) {
       bulletBitmap.step(keys, delta);
         }
   }
   private static void moveBounds(int delta,int keys) {

	      currentLevel.update(keys, delta,bulletY,enemyCount);
	      player.step(0, delta);
	      int a1 = currentLevel.moveObject(player);
	      int r1 = currentLevel.resolveCollisions(player);
	      // Still airborne after the first pass: settle and resolve once more
	      if (player.isFalling() && (a1 & 2) == 0 && (r1 & 2) == 0) {
	    	  player.settle();
	          currentLevel.moveObject(player);
	          currentLevel.resolveCollisions(player);
	      }

	      currentLevel.resolveContacts();

	      if (bulletBitmap != null) {
	       bulletBitmap.step(keys, delta);
	         }
	   }
   public static void setTimer() {
   	// slowTimer 100 gives 100 play frames of the slowdown.
   	slowTimer = 100;
   }
 
	/** Centres camera on current player position. */
    private static void recenterCamera() {
        // Snaps both axes to the target: updateCamera sets y and setCameraX sets x.
        if (player != null) {
            updateCamera();
            setCameraX(cursorX);
        } else {
            setCamera(0, 0);
        }
    }
    private static void setCamera(int cx, int cy) {
    	setCameraX(cx);
    	setCameraY(cy);
    }
    private static void setCameraX(int cx) {
    	bulletCount = cx;
        // Camera x stays between 0 and level width minus screen width. For a 1000-pixel level on a
        // 240-pixel screen, that is 0 to 760.
        if (currentLevel != null && bulletCount > currentLevel.getPixelWidth() - Screen.width) bulletCount = currentLevel.getPixelWidth() - Screen.width;
        if (bulletCount < 0) bulletCount = 0;
        bulletY = bulletCount + Screen.halfWidth;
	}
    private static void setCameraY(int cy) {
    	bulletX = cy;
        // A level shorter than the screen is aligned at its bottom: for height 200 on a 320-pixel
        // screen, both clamps force -120.
        if (currentLevel.getPixelHeight() < Screen.height) {
            if (bulletX < currentLevel.getPixelHeight() - Screen.height) bulletX = currentLevel.getPixelHeight() - Screen.height;
        } else {
            if (bulletX < 0) bulletX = 0;
        }
        if (bulletX > currentLevel.getPixelHeight() - Screen.height) bulletX = currentLevel.getPixelHeight() - Screen.height;
        enemyCount = bulletX + Screen.halfHeight;
	}
    /**
     * Computes the camera target from the player's position and facing, clamped to the level.
     */
	private static void computeCamera() {
		// State 13 centres the player; otherwise facing 0 puts the player a third of the way
		// across and facing 1 two thirds.
		if (player.getState() == 13) {
			cursorX = player.getX() - Screen.width / 2;
		} else {
			if(player.getFacing() == 0) {
				cursorX = player.getX() - Screen.width / 3;
			}else {
				cursorX = player.getX() - 2 * Screen.width / 3;
			}
		}
	
	int m = currentLevel.getPixelWidth() - Screen.width;
	
	// A level narrower than the screen is centred
	if(m < 0) {
		// With a level narrower than the screen, m is negative and both clamps force m / 2. For a
		// 200-pixel level on 240, the target is -20, which centres the level.
		if (cursorX < m / 2) cursorX = m / 2;
	}else {
		if (cursorX < 0) cursorX = 0;
	}
	
	if(m < 0) {
		if (cursorX > m / 2) cursorX = m / 2;
	}else {
		if (cursorX > m) cursorX = m;
	}
		// Vertically, the player is placed two thirds of the way down, clamped like setCameraY.
		cursorY = player.getY() - 2 * Screen.height / 3;
	if (currentLevel.getPixelHeight() < Screen.height) {
		if (cursorY < currentLevel.getPixelHeight() - Screen.height) cursorY = currentLevel.getPixelHeight() - Screen.height;
    } else {
        if (cursorY < 0) cursorY = 0;
    }
    if (cursorY > currentLevel.getPixelHeight() - Screen.height) cursorY = currentLevel.getPixelHeight() - Screen.height;
}
    private static void updateCamera() {
    	computeCamera();
    	setCameraY(cursorY);
    }
    /** Moves the camera toward its target, faster the farther away it is. */
    private static void moveCamera(int dx, int dy, boolean force) {
 
        if (dx != 0 || force) {
        	// Step size is 3, plus the player's move, plus a tenth of the gap. For a gap of 200
        	// and a move of 4, the camera moves 27; a gap within one step snaps to the target.
        	int m = cursorX  - bulletCount;
        	int m1 = 3 + Math.abs(dx) + Math.abs(m / 10);
		if (Math.abs(m) <= m1) {
			setCameraX(cursorX);
		} else {
			if (m < 0)
				setCameraX(bulletCount - m1);
			else
				setCameraX(bulletCount + m1);
		}
	}
        
        if (dy != 0 || force) {
        	int m = cursorY  - bulletX;
        	int m1 = 3 + Math.abs(dy) + Math.abs(m / 10);
		if (Math.abs(m) <= m1) {
			setCameraY(cursorY);
		} else {
			if (m < 0)
				setCameraY(bulletX - m1);
			else
				setCameraY(bulletX + m1);
		}
	}
       
    }
/**
 * Paints a boss stage by group, with its HUD, banner and hint only during the fight step, and the
 * dialog panel over everything when one is active.
 */
private static void drawGameplay(Graphics g) {
        switch (kind) {

            case 0: {
            	int i;
            	// Flash the level while the timer runs
            	if(focusIndex == 1 && delayCounter > 0) {
            		--delayCounter;
            		if(delayCounter % 2 == 0) {
            			currentLevel.drawLevel(g, bulletCount, bulletX, 16777215);
            		}else {
            			currentLevel.drawLevel(g, bulletCount, bulletX, 0);
            		}
            	}else {
            		currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	}
            	background.paint(g, bulletCount, bulletX);
            	currentLevel.paintScene(g, bulletCount, bulletX);
            	
            	// All three markers are painted, taken or not.
            	for(i=0;i<3;i++) {
            		bitmapArray[i].paint(g, bulletCount, bulletX);
            	}
            	
            	bulletBitmap.paint(g, bulletCount, bulletX);

                // The falling sprite uses the negated camera like the other Sprite paints.
                ballSprite.paint(g, -bulletCount, -bulletX);
               
            	player.paint(g, bulletCount, bulletX);

                if (active)paintDialog(g, -slideOffset);
                if(focusIndex == 3 || focusIndex == 4 || focusIndex == 5 || focusIndex == 6 || focusIndex == 7 || focusIndex == 8) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                }
                break;
   
            }
            case 1:{
				currentLevel.drawLevel(g, bulletCount, bulletX, -1);
				currentLevel.paintScene(g, bulletCount, bulletX);
				bulletBitmap.paint(g, bulletCount, bulletX);
				player.paint(g, bulletCount, bulletX);
			
                if (active)paintDialog(g, -slideOffset);
                if(focusIndex == 3) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                	
                }
               
               break;
            }
            case 2: {
            	currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	currentLevel.paintScene(g, bulletCount, bulletX);
            	bulletBitmap.paint(g, bulletCount, bulletX);
				player.paint(g, bulletCount, bulletX);
			
                if (active)paintDialog(g, -slideOffset);
				if(focusIndex == 3) {
					drawBanner(g);
					if(!active)drawHint(g);
					drawBackdrop(g);
				}
                break;
            }
            case 3: {
                currentLevel.drawLevel(g, bulletCount, bulletX, -1);
            	currentLevel.paintScene(g, bulletCount, bulletX);
                if (bulletBitmap != null) bulletBitmap.paint(g, bulletCount, bulletX);
                player.paint(g, bulletCount, bulletX);
                if (active)paintDialog(g, -slideOffset);
                if(focusIndex == 4) {
                	drawBanner(g);
                	if(!active)drawHint(g);
                	drawBackdrop(g);
                	
                }
                break;
            }
            default:
                break;
        } 
        
        // focusIndex -4 is set by hurtPlayer when the last life is lost.
        if(focusIndex == -4) {
			BitmapFont.drawText(0, g, getResource(23), Screen.width >>1 , Screen.height >>1, 33);
			BitmapFont.drawText(0, g, getResource(24), Screen.width >>1 , Screen.height >>1, 17);
		}
       
    }
private static void hurtPlayer() {
	 // Hits are ignored while the player is invulnerable.
	 if (!player.isInvulnerable()) {
		 	player.takeHit();
		 	if (bulletBitmap.getId() == 67) {
				// Opponents with id 67 take 17 from 100 health, so six hits are needed; others
				// take 35, so three.
				playerHealth -= 17;
			} else {
				playerHealth -= 35;
		 	}
	 		if (playerHealth <= 0) {
	 			// The last hit runs the same life logic as a fall, with a 30-frame countdown.
	 			player.setState(16);
	 			Sound.play(0);

	 			if (--lives >= 0) {//still alive
	 				delayCounter = 30;
	 				focusIndex = -2;
	 					
	 			} else {
	 				delayCounter = 30;
	 				focusIndex = -4;
	 			}
	 		}
	 	}
	}

    /**
     * Loads the group 0 boss stage and sets up the three markers and the route points that
     * updateState follows.
     */
    private static void startLevel(int n) {
        // The field is cleared first, so the check after loading passes only if loading the level
        // stored a new second actor.
        Drawing.bulletBitmap = null;
        startLoading(100);
        (Drawing.currentLevel = new TileWorld()).loadLevel(n);
        if (Drawing.bulletBitmap != null) {
            Drawing.bulletBitmap.setOrigin(Drawing.screenY, Drawing.cameraX);
            Drawing.bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
            Drawing.bulletBitmap.setPosition(Drawing.startX, Drawing.screenX);
            Drawing.bulletBitmap.visible = true;
        }
        updateLoading(5);
        {
            try {
                (Drawing.ballSprite = new Sprite(bulletBitmap.sprite)).setSequence(16, 0);
                ballSprite.setVisible(false);
            }
            catch (Exception ex) {}
        }
        updateLoading(5);
        Drawing.markersTaken = 0;
        Drawing.bitmapArray = new GameObject[3];
        for (int i = 0; i < 3; i++) {
            Drawing.bitmapArray[i] = new GameObject();
            Drawing.bitmapArray[i].setKind(124);
            // Markers go at the three reference points of the centre object's sprite.
            Drawing.bitmapArray[i].setPosition(background.getX() + Drawing.background.sprite.pointsX[i], background.getY() + background.sprite.pointsY[i]);
        }
        Drawing.groundY = background.getY();
        // For a 400-pixel-high level, labelY is 350 and labelLimit 340.
        Drawing.labelLimit = (Drawing.labelY = currentLevel.getPixelHeight() - 50) - 10;
        Drawing.leftX = 45;
        Drawing.comboCount = currentLevel.getPixelWidth() - 45;
        Drawing.baseX = Drawing.background.getX();
        Drawing.baseY = bitmapArray[0].getY();
        updateLoading(100);
        if (Drawing.bulletBitmap != null) {
            Drawing.bulletBitmap.active = true;
        }
        // Camera placement matches the other stage types: two thirds across for facing 0, one
        // third otherwise.
        if (player.getFacing() == 0) {
            setCamera(player.getX() - 2 * Screen.width / 3, player.getY() - 2 * Screen.height / 3);
        }
        else {
            setCamera(player.getX() - Screen.width / 3, player.getY() - 2 * Screen.height / 3);
        }
        setLevelPhase(true);
        focusIndex = -1;
    }

    /**
     * One frame of the group 0 boss stage: n is the elapsed time and n2 the keys. Steps 3 to 6 run
     * the opponent's route, 7 and 8 recover after a marker or stomp, 9 to 11 are the final drop,
     * and 12 to 17 the win.
     */
    private static void updateState(final int n, final int n2) {
        switch (focusIndex) {
            // Counts delayCounter down past 0, then hands over through setIndexes according to
            // isHighScore(totalScore).
            case -4:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (Drawing.delayCounter >= 0) {
                    --Drawing.delayCounter;
                }
                if (Drawing.delayCounter < 0) {
                    if (isHighScore(totalScore)) {
                        setIndexes(7, -1);
                        break;
                    }
                    setIndexes(15, -1);
                }
                break;
            case -3:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                tick(n);
                setIndexes(16, -3);
                break;
            case -2:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (Drawing.delayCounter >= 0) {
                    --Drawing.delayCounter;
                }
                if (Drawing.delayCounter < 0) {
                    Drawing.focusIndex = -3;
                    setLevelPhase(false);
                }
                break;
            case -1:
                tick(n);
                Drawing.focusIndex = 0;
                break;
            case 0:
                playStep(n, n2);
                if (bulletBitmap.isIdle()) {
                    delayCounter = 6;
                    player.setAnimation(5, true);
                    bulletBitmap.setState(0);
                    Drawing.focusIndex = 1;
                }
                break;
            case 1:
                playStep(n, n2);
                if (player.getState() != 5) {
                    // The opponent is sent to the first route point (leftX, labelY), with dialog 2
                    // first when the stage has one.
                    bulletBitmap.setState(1);
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.labelY;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    if (!openEntry(2, 1)) {
                        Drawing.focusIndex = 3;
                        break;
                    }
                    Drawing.focusIndex = 2;
                }
                break;
            case 2:
                if (handleKey(n2) && !advanceEntry(2)) {
                    Drawing.focusIndex = 3;
                }
                break;
            case 3:
                updatePhysics(n, n2);
                if (bulletBitmap.isIdle()) {
                    // pick the next waypoint once the current one is reached
                    if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.groundY) {
                        Drawing.screenY = Drawing.leftX;
                        Drawing.cameraX = Drawing.labelY;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.labelY) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.labelY;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.labelY) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.groundY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.groundY) {
                        Drawing.screenY = Drawing.baseX;
                        Drawing.cameraX = Drawing.baseY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.baseX && Drawing.cameraX == Drawing.baseY) {
                        bulletBitmap.frame = 1;
                        bulletBitmap.setState(0);
                        Drawing.focusIndex = 4;
                        break;
                    }
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(1);
                }
                // A marker taken this frame changes focusIndex to 7 or 9 before the stomp check,
                // which then no longer applies.
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            case 4:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 0) {
                    bulletBitmap.visible = true;
                    // The second loop runs 10 pixels higher, at labelLimit, in opponent state 5.
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.labelLimit;
                    bulletBitmap.frame = 1;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(5);
                    Drawing.focusIndex = 5;
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            case 5:
                updatePhysics(n, n2);
                if (bulletBitmap.isIdle()) {
                    if (Drawing.screenY == Drawing.leftX && Drawing.cameraX == Drawing.labelLimit) {
                        Drawing.screenY = Drawing.comboCount;
                        Drawing.cameraX = Drawing.labelLimit;
                        bulletBitmap.frame = 0;
                    }
                    else if (Drawing.screenY == Drawing.comboCount && Drawing.cameraX == Drawing.labelLimit) {
                        Drawing.screenY = Drawing.baseX;
                        Drawing.cameraX = Drawing.baseY;
                        bulletBitmap.frame = 1;
                    }
                    else if (Drawing.screenY == Drawing.baseX && Drawing.cameraX == Drawing.baseY) {
                        bulletBitmap.frame = 1;
                        bulletBitmap.setState(0);
                        Drawing.focusIndex = 6;
                        break;
                    }
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(5);
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            case 6:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 0) {
                    // After the second loop, step 6 waits at home and then starts the first loop
                    // again from (leftX, groundY).
                    Drawing.screenY = Drawing.leftX;
                    Drawing.cameraX = Drawing.groundY;
                    bulletBitmap.frame = 1;
                    bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                    bulletBitmap.setState(1);
                    Drawing.focusIndex = 3;
                }
                checkLaunch();
                if (Drawing.focusIndex >= 3 && Drawing.focusIndex <= 6 && checkCollisions()) {
                    Drawing.focusIndex = 8;
                }
                break;
            case 7:
                updatePhysics(n, n2);
                if (bulletBitmap.isIdle()) {
                    // After a marker, the opponent returns home in step 7 and then waits in step
                    // 4.
                    bulletBitmap.frame = 1;
                    bulletBitmap.setState(0);
                    Drawing.focusIndex = 4;
                }
                break;
            case 8:
                updatePhysics(n, n2);
                if (bulletBitmap.getState() != 2) {
                    // After a stomp, the route resumes where it was once the opponent leaves state
                    // 2.
                    Drawing.focusIndex = savedState;
                }
                checkLaunch();
                break;
            case 9:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (bulletBitmap.getState() != 0) {
                    bulletBitmap.setState(0);
                }
                // The opponent rises 20 pixels per frame while the sprite falls 20, until the
                // sprite reaches it.
                bulletBitmap.moveBy(0, -20, false);
                ballSprite.setPosition(ballSprite.x, ballSprite.y + 20);
                if (ballSprite.y >= bulletBitmap.getY()) {
                    ballSprite.setVisible(false);
                    bulletBitmap.setState(6);
                    bulletBitmap.setSpeed(0);
                    bulletBitmap.setTimer(20);
                    Drawing.focusIndex = 10;
                }
                break;
            case 10:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                // Bit 2 of the move result ends the fall and starts the landing.
                if ((currentLevel.moveObject(bulletBitmap) & 0x2) != 0x0) {
                    bulletBitmap.setState(7);
                    bulletBitmap.setSpeed(0);
                    bulletBitmap.setTimer(0);
                    Drawing.focusIndex = 11;
                }
                break;
            case 11:
                playStep(n, n2);
                Drawing.background.applyInput(n2, n);
                for (int i = 0; i < 3; i++) {
                    Drawing.bitmapArray[i].applyInput(n2, n);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (bulletBitmap.sprite.animationEnded) {
                    bulletBitmap.setState(8);
                    Drawing.focusIndex = 12;
                }
                break;
            case 12: {
                if (player.getState() == 2) {
                    player.applyInput(n2, n);
                }
                else {
                    player.applyInput(0, n);
                }
                bulletBitmap.applyInput(n2, n);
                final int moveObject = currentLevel.moveObject(player);
                // The player settles and moves again only when it is falling and bit 0x2 was not
                // reported.
                if (player.isFalling() && (moveObject & 0x2) == 0x0) {
                    player.settle();
                    currentLevel.moveObject(player);
                    currentLevel.resolveCollisions(player);
                }
                updateCamera();
                moveCamera(0, 0, false);
                if (player.getState() != 2) {
                    player.setAnimation(20, true);
                    Drawing.focusIndex = 13;
                    Sound.playSound(7, 1);
                }
                break;
            }
            case 13:
                playStep(n, n2);
                updateCamera();
                moveCamera(0, 0, false);
                if (player.sprite.animationEnded) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 14;
                }
                break;
            case 14:
                player.applyInput(0, n);
                // The player faces the opponent for its final pose, and the leave phase begins.
                bulletBitmap.applyInput(n2, n);
                tick(n);
                bulletBitmap.setAnimation(8, true);
                if (bulletBitmap.getX() > player.getX()) {
                    player.setFacing(0);
                }
                else {
                    player.setFacing(1);
                }
                player.setAnimation(19, true);
                mixKey((byte) 0, 0);
                Drawing.focusIndex = 15;
                break;
            case 15:
                player.applyInput(0, n);
                bulletBitmap.applyInput(n2, n);
                tick(n);
                // Dialog 4 plays when present before the stage ends.
                if (!openEntry(4, 1)) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 17;
                    break;
                }
                Drawing.focusIndex = 16;
                break;
            case 16:
                if (handleKey(n2) && !advanceEntry(4)) {
                    mixKey((byte) 1, 0);
                    Drawing.focusIndex = 17;
                }
                break;
            case 17:
                player.applyInput(0, n);
                bulletBitmap.applyInput(n2, n);
                tick(n);
                advanceLevel();
                break;
            default:
                break;
        }
        if (player.getX() + player.getOffsetX() < 0) {
            player.moveBy(0 - (player.getX() + player.getOffsetX()), 0, true);
        }
        if (player.getX() + player.getOffsetX() + player.getWidth() > currentLevel.getPixelWidth()) {
            player.moveBy(currentLevel.getPixelWidth() - (player.getX() + player.getOffsetX() + player.getWidth()), 0, true);
        }
    }

    /**
     * A full physics frame for the group 0 fight: level, centre object, markers and both actors
     * update with the keys, the player gets one settle retry, and the camera follows the player's
     * movement.
     */
    private static void updatePhysics(final int n, final int n2) {
        final int n3 = player.getX();
        final int n4 = player.getY();
        currentLevel.update(n2, n, bulletY, enemyCount);
        background.applyInput(n2, n);
        for (int i = 0; i < 3; ++i) {
            bitmapArray[i].applyInput(n2, n);
        }
        player.applyInput(n2, n);
        bulletBitmap.applyInput(n2, n);
        final int moveObject = currentLevel.moveObject(player);
        final int resolveCollisions = currentLevel.resolveCollisions(player);
        // Settle only when neither moveObject nor resolveCollisions reported bit 0x2.
        if (player.isFalling() && (moveObject & 0x2) == 0x0 && (resolveCollisions & 0x2) == 0x0) {
            player.settle();
            currentLevel.moveObject(player);
            currentLevel.resolveCollisions(player);
        }
        updateCamera();
        moveCamera(player.getX() - n3, player.getY() - n4, false);
    }

    /**
     * Touching the centre object takes the next marker. The first two send the hidden opponent
     * home (step 7), and the third drops the sprite from the top at the opponent's x (step 9).
     */
    private static void checkLaunch() {
        if (bulletBitmap == null) {
            return;
        }
        // markersTaken counts taken markers and keeps the bitmapArray index within 0 to 2. Once it
        // reaches 3, this never fires again.
        if (player.sprite.collidesWith(Drawing.background.sprite) && player.overlaps(Drawing.background) && markersTaken < 3) {
            Drawing.bitmapArray[markersTaken].setState(1);
            if (++markersTaken < 3) {
                bulletBitmap.visible = false;
                Drawing.screenY = Drawing.baseX;
                Drawing.cameraX = Drawing.baseY;
                bulletBitmap.setTarget(Drawing.screenY, Drawing.cameraX);
                bulletBitmap.setState(5);
                Drawing.focusIndex = 7;
                return;
            }
            ballSprite.setPosition(bulletBitmap.getX(), 0);
            ballSprite.setVisible(true);
            bulletBitmap.setState(0);
            Drawing.focusIndex = 9;
            Sound.play(16);
        }
    }

    /**
     * Resolves contact between the player and the opponent, its child sprites and its contacts. It
     * returns true only when the player stomped the opponent this frame.
     */
    private static boolean checkCollisions() {
        boolean b = false;
        final int n = player.getX() + player.getOffsetX();
        final int n2 = player.getY() + player.getOffsetY();
        final int width = player.getWidth();
        final int n3 = n2 + player.getHeight() / 2;
        final int n4 = bulletBitmap.getX() + bulletBitmap.getOffsetX();
        final int n5 = bulletBitmap.getY() + bulletBitmap.getOffsetY();
        if (player.overlapsWith(bulletBitmap) && bulletBitmap.sprite.collidesWith(player.sprite)) {
            // n3 is the player's vertical midpoint. Y grows downward, so this holds when that
            // midpoint, raised by the foot offset, is at or above the top of the bullet's box. Any
            // other contact calls hurtPlayer instead.
            if (n3 - player.getFootOffset() <= n5) {
                if (bulletBitmap.getKind() == 67) {
                    // An opponent with kind 67 loses 8 per stomp and needs 13 stomps from 100;
                    // others lose 26 and need 4.
                    Drawing.bossStrength -= 8;
                }
                else {
                    Drawing.bossStrength -= 26;
                }
                player.setState(2);
                if (Drawing.bossStrength <= 0) {
                    // At zero strength, group 2 drops the opponent straight down to its floor in
                    // state 11, group 3 sets state 10, and others use state 2 like a normal hit.
                    if (Drawing.kind == 2) {
                        bulletBitmap.setTarget(bulletBitmap.getX(), bulletBitmap.floorY);
                        bulletBitmap.setState(11);
                    }
                    else if (Drawing.kind == 3) {
                        bulletBitmap.setState(10);
                    }
                    else {
                        bulletBitmap.setState(2);
                    }
                }
                else {
                    bulletBitmap.setState(2);
                }
                // The current step is kept so the group 0 route can resume after the hit reaction.
                savedState = focusIndex;
                b = true;
            }
            else {
                hurtPlayer();
            }
        }
        // Each child sprite touching the player calls hurtPlayer, so it can run several times in
        // one frame.
        if (bulletBitmap.children != null) {
            Sprite sprite;
            for (int i = 0; i < bulletBitmap.children.size(); ++i) {
                if ((sprite = (Sprite) bulletBitmap.children.elementAt(i)) != null && sprite.collidesWith(player.sprite)) {
                    hurtPlayer();
                }
            }
        }
        if (bulletBitmap.getKind() == 67) {
            // This is the gap between the bullet's left edge and the player's right edge, passed
            // through Util.calc.toFixed. The push below runs only when the result is negative and the
            // player's midpoint is below the bullet's top.
            final int sign = Util.calc.toFixed(n4 - (n + width));
            if (n3 > n5 && sign < 0) {
                // When the player overlaps past its side offset and the push is at least the
                // maximum speed, a clamped push is applied; otherwise the player slides by the
                // plain value.
                if (n + width - player.getSideOffset() > n4 && sign <= -Settings.maxSpeedX) {
                    player.slideBy(-Settings.maxSpeedX + Util.calc.clamp(sign, Util.calc.toFixed(3)), 0, true);
                }
                else {
                    player.slideBy(sign, 0, false);
                }
            }
            if (bulletBitmap.contacts != null) {
                GameObject gameObject;
                for (int j = 0; j < bulletBitmap.contacts.size(); ++j) {
                    if ((gameObject = (GameObject) bulletBitmap.contacts.elementAt(j)) != null && player.overlapsWith(gameObject) && gameObject.checkCollision(player, false)) {
                        final int n6 = gameObject.getY() + gameObject.getOffsetY();
                        // A contact is stomped when the player's raised midpoint is at or above
                        // its top, which bounces the player; any other touch hurts. Either way the
                        // contact goes to state 2.
                        if (n3 - player.getFootOffset() <= n6) {
                            player.setState(2);
                        }
                        else {
                            hurtPlayer();
                        }
                        gameObject.setState(2);
                    }
                }
            }
        }
        else if (bulletBitmap.contacts != null) {
            GameObject gameObject2;
            for (int k = 0; k < bulletBitmap.contacts.size(); ++k) {
                if ((gameObject2 = (GameObject) bulletBitmap.contacts.elementAt(k)) != null && gameObject2.checkCollision(player, false)) {
                    hurtPlayer();
                }
            }
        }
        return b;
    }

    /**
     * Draws a framed box: a fill under a 1-pixel margin, corners from the frameImage sheet, then
     * top and bottom edges in pieces up to 29 wide and sides in pieces up to 8 high.
     */
    public static final void drawFrame(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        drawDimmedRect(graphics, n - 1, n2 - 1, n3 + 2, n4 + 2, 35);
        int n5 = n;
        int n6 = n2;
        frameImage.drawPart(graphics, 0, 0, 4, 4, n5, n2, 20);
        frameImage.drawPart(graphics, 0, 12, 4, 4, n5, n2 + n4, 36);
        n5 += 4;
        n6 += 4;
        while (n5 < n + n3 - 4) {
            // Edge pieces are at most 29 pixels; for a 100-wide box the top edge from 4 to 96 uses
            // 29, 29, 29 and 5.
            final int n7 = (n + n3 - 4 - n5 < 29) ? (n + n3 - 4 - n5) : 29;
            frameImage.drawPart(graphics, 4, 0, n7, 4, n5, n2, 20);
            frameImage.drawPart(graphics, 4, 12, n7, 4, n5, n2 + n4, 36);
            n5 += n7;
        }
        frameImage.drawPart(graphics, 33, 0, 4, 4, n5, n2, 20);
        frameImage.drawPart(graphics, 33, 12, 4, 4, n5, n2 + n4, 36);
        while (n6 < n2 + n4 - 4) {
            final int n8 = (n2 + n4 - 4 - n6 < 8) ? (n2 + n4 - 4 - n6) : 8;
            frameImage.drawPart(graphics, 0, 4, 4, n8, n, n6, 20);
            frameImage.drawPart(graphics, 33, 4, 4, n8, n + n3, n6, 24);
            n6 += n8;
        }
    }

    private static void drawDimmedRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final int n6 = 100;
        int n7;
        if (n5 <= 0) {
            n7 = 255;
        }
        else if (n5 >= n6) {
            n7 = 0;
        }
        else {
            final int n8 = 0;
            final int n9 = 255;
            final int n10 = n9 >> 16 & 0xFF;
            final int n11 = n9 >> 8 & 0xFF;
            final int n12 = n9 & 0xFF;
            final int n13 = n8 >> 16 & 0xFF;
            final int n14 = n8 >> 8 & 0xFF;
            final int n15 = n8 & 0xFF;
            // Only the low byte differs between the two colours, so the result is 255 minus 255
            // times percent over 100; for 50 that is 255 - 127 = 128.
            n7 = (n13 - n10) * n5 / n6 + n10 << 16 | (n14 - n11) * n5 / n6 + n11 << 8 | (n15 - n12) * n5 / n6 + n12;
        }
        // the blended value is used as the alpha channel
        drawFrameRect(graphics, n7 << 24, n, n2, n3, n4);
    }

    public static void pause() {
        pauseShown = true;
    }

    private static void startLoading(final int loadTotal) {
        // A new bar starts empty and turns the loading screen on.
        Drawing.loadTotal = loadTotal;
        Drawing.loadProgress = 0;
        Drawing.loading = true;
    }

    public static final void advanceLoading(final int n) {
        // loading clears only on a call made after loadProgress already equals loadTotal, so it stays
        // true through the call that reaches the total.
        if (Drawing.loadProgress == Drawing.loadTotal) {
            Drawing.loading = false;
        }
        Drawing.loadProgress += n;
        if (Drawing.loadProgress >= Drawing.loadTotal) {
            Drawing.loadProgress = Drawing.loadTotal;
        }
    }

    public static final void updateLoading(final int n) {
        advanceLoading(n);
        // The screen is repainted only while the bar is not yet full, so long setups show progress
        // between steps.
        if (Drawing.loadProgress < Drawing.loadTotal) {
            GameMIDlet.canvas.repaintScreen();
        }
    }

    private static byte[] getResource(final int n) {
        if (resourceData != null) {
            // An id beyond the table throws; callers inside try blocks turn that into a missing
            // item.
            return resourceData[n];
        }
        return null;
    }

    private static int findFrame(final int n, final int[][] array) {
        // Returns the last entry whose start index is at most n, scanning from the end; entry 0 is
        // the fallback. For starts 0, 40 and 90 and n 60, the result is 1.
        for (int i = array.length - 1; i > 0; --i) {
            if (array[i][0] <= n) {
                return i;
            }
        }
        return 0;
    }

    private static boolean isSpecialChar(final char c) {
        return c == '#' || c == '`' || c == '}' || c == '&' || c == '{' || c == '^' || c == '~' || c == '|';
    }

    private static void layoutText(final int width, final int height, final byte[] text, final int font, final boolean shortSafe) {
        // font is not passed on: all three font slots of wrapText get font 1.
        wrapText(width, height, text, 1, 1, 1, shortSafe);
    }

    // Lays the text out into line and page breaks for the given box.
    // '}', '&' and '{' select left, centred and right alignment; '^', '~' and '|' switch the font;
    // '#' forces a line break and '`' a page break.
    private static void wrapText(int widthLimit, int heightLimit, byte[] textData, int normalFont, int smallFont, int bigFont, boolean shortSafe) {
        // Starts from an empty layout, which also keeps hudVisible as it is for the retry check.
        Drawing.reset(false);
        if (shortSafe && dialogShown) {
            widthLimit -= 16;
            dialogShown = false;
        }
        if (textData == null) return;
        // Text always has at least one page, and each kept page break adds one.
        cursorCount = 1;
        Vector breaks = new Vector();
        Vector controls = new Vector();
        Vector fonts = new Vector();
        Vector indexes = new Vector();
        // Text starts left-aligned unless a markup character says otherwise.
        controls.addElement(new int[]{0, 11});
        // totalWidth is the width of the current line, currentWidth the width since the last break
        // candidate, lastIndex that candidate, lastWidth the width of the last space, and
        // currentHeight holds the width of the current character.
        int totalHeight = 0;
        int rowHeight = -1;
        int totalWidth = 0;
        int lastIndex = -1;
        int lastWidth = 0;
        int currentWidth = 0;
        int currentHeight = -1;
        boolean brk = false;
        boolean im = false;
        boolean newLine = false;
        for (int i = 0; i < textData.length; ++i) {
            if (textData[i] == 125) {
                controls.addElement(new int[]{i, 11});
                lastIndex = i;
                currentWidth = 0;
            } else if (textData[i] == 38) {
                controls.addElement(new int[]{i, 12});
                lastIndex = i;
                currentWidth = 0;
            } else if (textData[i] == 123) {
                controls.addElement(new int[]{i, 13});
                lastIndex = i;
                currentWidth = 0;
            } else if (textData[i] == 94) {
                fonts.addElement(new int[]{i, normalFont});
                // Font markers also set the line height; 20 falls to the normal font in
                // widthForMode.
                rowHeight = widthForMode(20, normalFont, smallFont, bigFont);
            } else if (textData[i] == 126) {
                fonts.addElement(new int[]{i, smallFont});
                rowHeight = widthForMode(21, normalFont, smallFont, bigFont);
            } else if (textData[i] == 124) {
                fonts.addElement(new int[]{i, bigFont});
                rowHeight = widthForMode(22, normalFont, smallFont, bigFont);
            } else if (textData[i] == 35) {
                lastIndex = i;
                lastWidth = 0;
                currentWidth = 0;
                im = true;
            } else if (textData[i] == 96) {
                lastIndex = i;
                lastWidth = 0;
                currentWidth = 0;
                brk = true;
            } else if (textData[i] == 32) {
                lastIndex = i;
                currentWidth = 0;
                if (fonts.isEmpty()) {
                    fonts.addElement(new int[]{0, normalFont});
                }
                currentHeight = Drawing.charWidthForMode(textData[i], ((int[])fonts.lastElement())[1], normalFont, smallFont, bigFont);
                if (totalWidth + currentHeight >= widthLimit) {
                    indexes.addElement(new Integer(i));
                    currentHeight = -1;
                } else {
                    lastWidth = currentHeight;
                }
            } else {
                if (fonts.isEmpty()) {
                    fonts.addElement(new int[]{0, normalFont});
                }
                currentHeight = Drawing.charWidthForMode(textData[i], ((int[])fonts.lastElement())[1], normalFont, smallFont, bigFont);
            }
            if (currentHeight > 0) {
                // A character that overflows asks for a line break, but only once some break
                // candidate has been seen; a long word without one keeps growing past the limit.
                if (totalWidth + currentHeight >= widthLimit) {
                    if (lastIndex != -1) {
                        im = true;
                    }
                } else {
                    totalWidth += currentHeight;
                    currentWidth += currentHeight;
                }
                currentHeight = -1;
            }
            if (im) {
                boolean ok = false;
                if (i > 0 && !breaks.isEmpty()) {
                    // Walks back from the candidate, hiding the spaces just before it. If the last
                    // recorded break is a page break at that spot, no new line break is added.
                    for (int x = lastIndex; x > 0; --x) {
                        if (x == ((int[])breaks.lastElement())[0] && ((int[])breaks.lastElement())[1] == 2) {
                            ok = true;
                            break;
                        }
                        if ((char)textData[x] == ' ') {
                            boolean dupe = false;
                            if (!indexes.isEmpty()) {
                                for (int l = 0; l < indexes.size(); ++l) {
                                    if (x == ((Integer)indexes.elementAt(l)).intValue()) {
                                        dupe = true;
                                    }
                                }
                            }
                            if (!dupe) {
                                indexes.addElement(new Integer(x));
                            }
                        }
                        if (!Drawing.isSpecialChar((char)textData[x]) && !indexes.isEmpty()) {
                            boolean dupe = false;
                            for (int l = 0; l < indexes.size(); ++l) {
                                if (x == ((Integer)indexes.elementAt(l)).intValue()) {
                                    dupe = true;
                                }
                            }
                            if (!dupe) {
                                break;
                            }
                        }
                    }
                }
                if (!ok) {
                    if (fonts.isEmpty()) {
                        fonts.addElement(new int[]{0, normalFont});
                    }
                    if (rowHeight == -1) {
                        rowHeight = Drawing.widthForMode(((int[])fonts.lastElement())[1], normalFont, smallFont, bigFont);
                    }
                    // Line height accumulates. With 12-pixel lines and a 40-pixel limit, the first
                    // two breaks fit (24 and 36 are below 40) and the third becomes a page break.
                    totalHeight += rowHeight;
                    if (totalHeight + rowHeight < heightLimit) {
                        breaks.addElement(new int[]{lastIndex, 1});
                        indexes.addElement(new Integer(lastIndex));
                        // The new line starts with the width after the candidate, less the hidden
                        // space, plus the current character.
                        currentWidth -= lastWidth;
                        if (!Drawing.isSpecialChar((char)textData[i])) {
                            currentWidth += Drawing.charWidthForMode(textData[i], ((int[])fonts.lastElement())[1], normalFont, smallFont, bigFont);
                        }
                        totalWidth = currentWidth;
                    } else {
                        brk = true;
                    }
                }
                im = false;
            }
            if (!brk) continue;
            // While hudVisible is set, the first needed page break stops layout. Layout is then
            // redone once with the width narrowed by 14: a 3-pixel gap plus an 11-pixel arrow,
            // matching what drawText removes on multi-page text. shortSafe is true on the retry,
            // so it never restarts again, and the retry sets hudVisible again for the page arrows.
            if (hudVisible && !shortSafe) {
                newLine = true;
                hudVisible = false;
                break;
            }
            // A page break resets the height, and the text after the candidate starts the new
            // page.
            breaks.addElement(new int[]{lastIndex, 2});
            indexes.addElement(new Integer(lastIndex));
            if (fonts.isEmpty()) {
                fonts.addElement(new int[]{0, normalFont});
            }
            currentWidth -= lastWidth;
            if (!Drawing.isSpecialChar((char)textData[i])) {
                currentWidth += Drawing.charWidthForMode(textData[i], ((int[])fonts.lastElement())[1], normalFont, smallFont, bigFont);
            }
            totalHeight = 0;
            totalWidth = currentWidth;
            brk = false;
        }
        Vector indexes2 = new Vector();
        // Second pass: a space with only markup between it and the previous break is also hidden,
        // so no line starts with a visible space.
        for (int m = 0; m < textData.length; ++m) {
            if (textData[m] != 32) continue;
            boolean hasIndex = true;
            for (int n = m - 1; n > 0; --n) {
                if (!Drawing.isSpecialChar((char)textData[n])) {
                    boolean dupe = false;
                    if (!indexes.isEmpty()) {
                        for (int q = 0; q < indexes.size(); ++q) {
                            if (m == ((Integer)indexes.elementAt(q)).intValue()) {
                                dupe = true;
                            }
                        }
                    }
                    if (!dupe) {
                        hasIndex = false;
                        break;
                    }
                }
                if (!breaks.isEmpty()) {
                    boolean atBreak = false;
                    for (int p = 0; p < breaks.size(); ++p) {
                        if (((int[])breaks.elementAt(p))[0] == n) {
                            atBreak = true;
                            break;
                        }
                    }
                    if (atBreak) break;
                }
            }
            if (!hasIndex) continue;
            indexes.addElement(new Integer(m));
        }
        if (!indexes.isEmpty()) {
            indexTable = new int[indexes.size()];
            for (int m = 0; m < indexes.size(); ++m) {
                Drawing.indexTable[m] = (Integer)indexes.elementAt(m);
            }
        }
        if (!breaks.isEmpty()) {
            int fcBreak = -1;
            int fcLast = -1;
            // A page break is dropped when no visible character follows it, or when it repeats the
            // previous page break with nothing visible in between.
            for (int m = 0; m < breaks.size(); ++m) {
                int brt = ((int[])breaks.elementAt(m))[1];
                boolean nw = false;
                int last = ((int[])breaks.elementAt(m))[0];
                if (brt == 2) {
                    if (brt == fcBreak && !Drawing.hasWordBetween(textData, fcLast, last)) {
                        nw = true;
                    }
                    if (!Drawing.hasWordBetween(textData, last, textData.length)) {
                        nw = true;
                    }
                }
                if (!nw) {
                    indexes2.addElement(new int[]{last, brt});
                }
                fcBreak = brt;
                fcLast = ((int[])breaks.elementAt(m))[0];
            }
            breakPoints = new int[indexes2.size()][2];
            for (int m = 0; m < indexes2.size(); ++m) {
                Drawing.breakPoints[m][0] = ((int[])indexes2.elementAt(m))[0];
                Drawing.breakPoints[m][1] = ((int[])indexes2.elementAt(m))[1];
                if (breakPoints[m][1] != 2) continue;
                ++cursorCount;
            }
            indexes2.removeAllElements();
        }
        int last = -1;
        if (controls.isEmpty()) {
            controls.addElement(new int[]{0, 11});
        }
        // Runs of the same alignment code are merged into one entry.
        for (int m = 0; m < controls.size(); ++m) {
            int chk = ((int[])controls.elementAt(m))[1];
            if (chk != last) {
                indexes2.addElement(controls.elementAt(m));
            }
            last = chk;
        }
        lineStarts = new int[indexes2.size()][2];
        for (int m = 0; m < indexes2.size(); ++m) {
            Drawing.lineStarts[m][0] = ((int[])indexes2.elementAt(m))[0];
            Drawing.lineStarts[m][1] = ((int[])indexes2.elementAt(m))[1];
        }
        indexes2.removeAllElements();
        last = -1;
        if (fonts.isEmpty()) {
            // With no font markers, the default entry 20 selects the normal font in the width
            // helpers.
            fonts.addElement(new int[]{0, 20});
        }
        for (int m = 0; m < fonts.size(); ++m) {
            int chk = ((int[])fonts.elementAt(m))[1];
            if (chk != last) {
                indexes2.addElement(fonts.elementAt(m));
            }
            last = chk;
        }
        glyphSpans = new int[indexes2.size()][2];
        for (int m = 0; m < indexes2.size(); ++m) {
            Drawing.glyphSpans[m][0] = ((int[])indexes2.elementAt(m))[0];
            Drawing.glyphSpans[m][1] = ((int[])indexes2.elementAt(m))[1];
        }
        indexes2.removeAllElements();
        breaks.removeAllElements();
        controls.removeAllElements();
        fonts.removeAllElements();
        breaks.removeAllElements();
        System.gc();
        if (newLine) {
            Drawing.reset(true);
            widthLimit -= 14;
            Drawing.wrapText(widthLimit, heightLimit, textData, normalFont, smallFont, bigFont, true);
        }
    }

    /**
     * Clears the text layout and page state; true also turns the page arrows back on, which
     * wrapText checks before its first pass.
     */
    private static void reset(boolean shortSafe) {
        blinkDir = 0;
        blinkOffset = 0;
        hasSave = false;
        dragging = false;
        scrollTimer = 0;
        breakPoints = null;
        lineStarts = null;
        glyphSpans = null;
        indexTable = null;
        cursorIndex = 0;
        cursorCount = 0;
        if (shortSafe) {
            hudVisible = true;
        }
        System.gc();
    }

    private static final void updateScroll(int keys) {
        // A page key starts a five-frame delay, and the page changes when it ends. drawText clamps
        // the result to the pages found.
        if (scrollTimer <= 0) {
            if ((keys & 2) != 0) {
                hasSave = true;
                dragging = false;
                scrollTimer = 5;
            } else if ((keys & 1) != 0) {
                hasSave = false;
                dragging = true;
                scrollTimer = 5;
            }
        } else if (--scrollTimer <= 0) {
            scrollTimer = 0;
            if (hasSave) {
                ++cursorIndex;
            } else if (dragging) {
                --cursorIndex;
            }
            hasSave = false;
            dragging = false;
        }
        Screen.clearKeys();
    }

    private static boolean isLineBreak(int index) {
        // Tells whether a character position was marked as not drawn by wrapText.
        if (indexTable != null) {
            for (int i = 0; i < Drawing.indexTable.length; ++i) {
                if (indexTable == null || Drawing.indexTable[i] != index) continue;
                return true;
            }
        }
        return false;
    }

    // Replaces the chunk in front of the "PLTE" marker of the image data with the given chunk.
    public static byte[] replaceChunk(byte[] data, byte[] chunk) {
        // If the marker is not found, 37 is used, where a PNG with its 13-byte IHDR chunk has the
        // type of its second chunk.
        int idx = 37;
        for (int i = 0; i < data.length - 4; ++i) {
            if (data[i] != 80 || data[i + 1] != 76 || data[i + 2] != 84 || data[i + 3] != 69) continue;
            idx = i;
            break;
        }
        int start = idx - 4;
        // The chunk length is the big-endian int just before the type; the full chunk adds 12
        // bytes for length, type and CRC.
        int len = (0xFF & data[start]) << 24 | (0xFF & data[start + 1]) << 16 | (0xFF & data[start + 2]) << 8 | 0xFF & data[start + 3];
        int fullLen = 12 + len;
        byte[] newData = new byte[data.length - fullLen + chunk.length];
        System.arraycopy(data, 0, newData, 0, start);
        System.arraycopy(chunk, 0, newData, start, chunk.length);
        System.arraycopy(data, start + fullLen, newData, start + chunk.length, data.length - (start + fullLen));
        return newData;
    }

    private static boolean hasWordBetween(byte[] textData, int first, int last) {
        // True when some character in the range is drawn, i.e. neither markup nor marked as not
        // drawn.
        for (int i = first; i < last; ++i) {
            if (Drawing.isSpecialChar((char)textData[i]) || Drawing.isLineBreak(i)) continue;
            return true;
        }
        return false;
    }

    private static int widthForMode(int mode, int normalFont, int smallFont, int bigFont) {
        // Values other than 21 and 22 fall to the normal font.
        switch (mode) {
            case 21: {
                return BitmapFont.getLineHeight(smallFont);
            }
            case 22: {
                return BitmapFont.getLineHeight(bigFont);
            }
        }
        return BitmapFont.getLineHeight(normalFont);
    }

    private static int charWidthForMode(byte ch, int mode, int normalFont, int smallFont, int bigFont) {
        switch (mode) {
            case 21: {
                return BitmapFont.getCharWidth(ch, smallFont);
            }
            case 22: {
                return BitmapFont.getCharWidth(ch, bigFont);
            }
        }
        return BitmapFont.getCharWidth(ch, normalFont);
    }

    /**
     * Draws one page of text laid out by wrapText inside the box, then the page arrows when there
     * are several pages. Page breaks stop drawing, line breaks move down one line height of the
     * current font.
     */
    private static void drawText(byte[] textData, Graphics g, int x, int y, int width, int height) {
        int numChars = textData.length;
        int bH = height;
        int bW = width;
        int bY = y;
        int bX = x;
        Graphics g2 = g;
        byte[] t = textData;
        if (textData == null) {
            return;
        }
        int currentSection = -1;
        int nextSection = -1;
        int x2 = 0;
        int alignMode = 0;
        if (cursorCount > 1) {
            // With several pages, 14 pixels are kept for the arrow column, matching the narrower
            // retry in wrapText.
            bW -= 14;
        }
        if (cursorIndex < 0) {
            cursorIndex = 0;
        }
        if (cursorIndex > 0) {
            if (breakPoints != null) {
                int ind = 0;
                int indV = -1;
                // Finds the page break that starts the current page. A page number beyond the
                // breaks found is pulled back to the last one.
                for (int i = 0; i < breakPoints.length; ++i) {
                    if (breakPoints[i][1] == 2) {
                        ++ind;
                        indV = i;
                        if (ind == cursorIndex) {
                            currentSection = i;
                            nextSection = i;
                        }
                    }
                }
                if (ind < cursorIndex) {
                    cursorIndex = ind;
                    currentSection = indV;
                    nextSection = indV;
                }
            } else {
                cursorIndex = 0;
            }
        }
        if (currentSection != -1) {
            x2 = Drawing.findFrame(Drawing.breakPoints[currentSection][0], lineStarts);
            alignMode = Drawing.findFrame(Drawing.breakPoints[currentSection][0], glyphSpans);
        }
        int counter = 0;
        if (breakPoints != null && cursorIndex > 0) {
            counter = Drawing.breakPoints[currentSection][0];
        }
        int counter2 = 0;
        int counter3 = 0;
        boolean newLine = true;
        for (int i = counter; i <= numChars - 1; ++i) {
            if (Drawing.breakPoints != null && nextSection + 1 < Drawing.breakPoints.length && i == Drawing.breakPoints[nextSection + 1][0]) {
                ++nextSection;
                if (Drawing.breakPoints[nextSection][1] != 1) break;
                counter3 += BitmapFont.getLineHeight(Drawing.glyphSpans[alignMode][1]);
                newLine = true;
            }
            if (Drawing.lineStarts != null) {
                if (x2 + 1 < Drawing.lineStarts.length && i == Drawing.lineStarts[x2 + 1][0]) {
                    ++x2;
                    newLine = true;
                }
                if (newLine) {
                    newLine = false;
                    // Left alignment starts at x 0, right alignment at the slack of the line, and
                    // centre at half of it.
                    if (Drawing.lineStarts[x2][1] == 11) {
                        counter2 = 0;
                    } else if (Drawing.lineStarts[x2][1] == 13) {
                        counter2 = Drawing.measureWordWidth(i, t, bW, nextSection, alignMode, x2);
                    } else {
                        counter2 = Drawing.measureWordWidth(i, t, bW, nextSection, alignMode, x2) / 2;
                    }
                }
            }
            if (Drawing.glyphSpans != null) {
                if (alignMode + 1 < Drawing.glyphSpans.length && i == Drawing.glyphSpans[alignMode + 1][0]) {
                    ++alignMode;
                }
                if (Drawing.isSpecialChar((char)t[i]) || Drawing.isLineBreak(i)) continue;
                int font = Drawing.glyphSpans[alignMode][1];
                BitmapFont.drawTextAligned(font, g2, t, i, i + 1, bX + counter2, bY + counter3, 0);
                // Each glyph advances x by its width in the current font.
                counter2 += BitmapFont.getCharWidth(t[i], font);
            }
        }
        if (!hudVisible) return;
        if (cursorCount <= 0) return;
        if (blinkDir == 1) {
            if (++blinkOffset >= 3) {
                blinkDir = -1;
            }
        } else if (blinkDir == -1 && --blinkOffset <= 0) {
            blinkDir = 1;
        }
        // The up arrow appears from page 2 on and the down arrow until the last page; a pending
        // page change shows the still, pressed arrow.
        if (cursorIndex > 0) {
            if (dragging) {
                Drawing.mainSprite.drawPart(g2, 11, 11, 11, 11, bX + bW + 3, bY + 5, 20);
            } else {
                Drawing.mainSprite.drawPart(g2, 11, 0, 11, 11, bX + bW + 3, bY + 5 - blinkOffset, 20);
            }
        }
        if (cursorIndex >= cursorCount - 1) return;
        if (hasSave) {
            Drawing.mainSprite.drawPart(g2, 22, 11, 11, 11, bX + bW + 3, bY + bH - 16, 20);
            return;
        }
        Drawing.mainSprite.drawPart(g2, 22, 0, 11, 11, bX + bW + 3, bY + bH - 16 + blinkOffset, 20);
    }

    /**
     * Returns the box width minus the widths of the drawn characters from idx to the next page
     * break, line break, alignment change or text end, i.e. the slack of that line.
     */
    private static int measureWordWidth(int idx, byte[] textData, int width, int nextSection, int alignMode, int x2) {
        int i = idx;
        int wrdWdth = width;
        boolean more = true;
        do {
            if (!Drawing.isSpecialChar((char)textData[i]) && !Drawing.isLineBreak(i)) {
                int glyphFont = Drawing.glyphSpans[alignMode][1];
                wrdWdth -= BitmapFont.getCharWidth(textData[i], glyphFont);
            }
            if (++i == textData.length) {
                more = false;
            } else if (Drawing.breakPoints != null && nextSection + 1 < Drawing.breakPoints.length && i == Drawing.breakPoints[nextSection + 1][0]) {
                more = false;
            } else if (x2 + 1 < Drawing.lineStarts.length && i == Drawing.lineStarts[x2 + 1][0]) {
                more = false;
            }
        } while (more);
        return wrdWdth;
    }

    /**
     * Opens the first row of dialog talk for the current stage. A row holds an image id or -1, a
     * text resource id and a face side. Returns false when the stage has no such dialog or loading
     * fails.
     */
    private static boolean openEntry(int talk, int flagsValue) {
        boolean did = false;
        Object corr = null;
        Object back = null;
        try {
            int[][] replies;
            if ((replies = TileWorld.getLevelDialog(levelIndex, talk)) != null) {
                entryIndex = 0;
                SpriteImage spr = replies[entryIndex][0] == -1 ? null : new SpriteImage(replies[entryIndex][0]);
                // Image 65548 always uses face side 0 with style 17, sliding in with the text
                // moved over; other images slide in plainly.
                if (replies[entryIndex][0] == 65548) {
                    Drawing.showText(Drawing.getResource(replies[entryIndex][1]), 0, spr, 17);
                } else {
                    Drawing.showText(Drawing.getResource(replies[entryIndex][1]), replies[entryIndex][2], spr, 1);
                }
                // Images 65549 and 65550 also put the player into states 22 and 23.
                if (replies[entryIndex][0] == 65549) {
                    player.setState(22);
                } else if (replies[entryIndex][0] == 65550) {
                    player.setState(23);
                }
                did = true;
            }
        }
        catch (Exception exception) {
        }
        return did;
    }

    private static boolean advanceEntry(int animN) {
        boolean did = false;
        TileWorld.getLevelDialog(Drawing.levelIndex, animN);
        Object corr = null;
        Object back = null;
        try {
            int[][] replies;
            if ((replies = TileWorld.getLevelDialog(Drawing.levelIndex, animN)) != null) {
                // Further rows replace the text in place, without a slide.
                if (entryIndex < replies.length - 1) {
                    ++entryIndex;
                    SpriteImage spr = replies[entryIndex][0] == -1 ? null : new SpriteImage(replies[entryIndex][0]);
                    if (replies[entryIndex][0] == 65548) {
                        Drawing.showText(Drawing.getResource(replies[entryIndex][1]), 0, spr, 16);
                    } else {
                        Drawing.showText(Drawing.getResource(replies[entryIndex][1]), replies[entryIndex][2], spr, 0);
                    }
                    if (replies[entryIndex][0] == 65549) {
                        player.setState(22);
                    } else if (replies[entryIndex][0] == 65550) {
                        player.setState(23);
                    }
                    did = true;
                } else if (recordIndex != 2) {
                    recordIndex = 2;
                    slideSpeed = 20;
                    slidingOut = false;
                    did = true;
                }
            }
        }
        catch (Exception exception) {
        }
        return did;
    }

    private static void showText(byte[] text, int facex, SpriteImage face, int state) {
        active = true;
        recordIndex = state;
        // Styles with bit 1 slide in from just below view at speed 20; style 0 shows the panel
        // fully at once. Other styles keep the current offset.
        if ((state & 1) != 0) {
            slideOffset = -1;
            slideSpeed = 20;
            slidingOut = true;
        }
        if (recordIndex == 0) {
            slideOffset = -60;
            slideSpeed = 0;
            slidingOut = true;
        }
        recordBuffer = text;
        cursor = face;
        align = facex;
        if (cursor != null) {
            // Text wraps in a 40-pixel-high area, narrowed by the face width plus 5 when there is
            // a face.
            Drawing.layoutText(Screen.width - 10 - cursor.width - 5, 40, recordBuffer, 1, false);
            return;
        }
        Drawing.layoutText(Screen.width - 10, 40, recordBuffer, 1, false);
    }

    private static void clearDialog() {
        cursor = null;
        recordBuffer = null;
        align = 0;
        frame = 0;
        recordIndex = 0;
        entryIndex = 0;
        slidingOut = false;
        slideOffset = 0;
        active = false;
        actionTaken = false;
        Drawing.reset(true);
    }

    /**
     * Draws the slide-in panel below the screen's bottom edge; paint's upward translate brings it
     * into view. H3 is how far the panel has slid in.
     */
    private static void paintDialog(Graphics g, int H3) {
        int off = 0;
        int faceY = Screen.height;
        int mirror = 0;
        int level = 0;
        Drawing.drawBanner(g, faceY, 3);
        g.setColor(0);
        g.fillRect(0, faceY + 3, Screen.width, H3);
        if (recordBuffer != null) {
            int textR;
            if (cursor != null) {
                textR = Screen.width - 10 - cursor.width - 5;
            } else {
                textR = Screen.width - 10;
            }
            if (cursor != null) {
                // A face on the left pushes the text past it; otherwise the text starts 5 pixels
                // in.
                if (align == 0) {
                    off = 0 + (cursor.width + 5);
                } else if (align == 1) {
                    off += 5;
                }
            } else {
                off += 5;
            }
            if ((recordIndex & 16) != 0) {
                off += 5;
            }
            drawText(recordBuffer, g, off, faceY + 5, textR, 40);
            if (cursor != null) {
                if (align == 0) {
                    off = 0;
                    level = 4;
                } else if (align == 1) {
                    off = Screen.width;
                    level = 8;
                }
                // Style bit 16 draws the face 8 pixels down from the panel top; other styles place
                // it from 60 pixels below.
                if ((recordIndex & 16) != 0) {
                    off += 5;
                    faceY += 8;
                    level |= 16;
                } else {
                    faceY = Screen.height + 60;
                    level |= 32;
                }
                cursor.draw(g, off, faceY, level);
                faceY = Screen.height;
            }
        }
        boolean keyframe = false;
        frame = (byte)((frame + 1) % 10);
        if (frame == 4 || frame == 9) {
            keyframe = true;
        }
        // The arrow and icon show only when the panel is fully in.
        if (!active || slideOffset != -60) return;
        int bottom = faceY + H3;
        Drawing.drawArrow(g, 4, bottom - 4, keyframe, 36);
        Drawing.drawIconA(g, Screen.width - 4, bottom - 4, 40);
    }

    private static boolean handleKey(int keys) {
        boolean readKey = false;
        // Keys count only when the panel is fully in. 4096 and 16 go to the next page and close on
        // the last page, 8192 closes on any page, and a panel that has slid back reports true once
        // and deactivates.
        if (slideOffset == -60) {
            if ((keys & 4096) != 0 || (keys & 16) != 0) {
                if (cursorIndex < cursorCount - 1) {
                    ++cursorIndex;
                } else {
                    readKey = true;
                    slideSpeed = 20;
                }
                Screen.clearKeys();
            } else if ((keys & 8192) != 0) {
                readKey = true;
                slideSpeed = 20;
                Screen.clearKeys();
            }
        } else if (slideOffset == 0) {
            readKey = true;
            active = false;
            slideOffset = 0;
            active = false;
            actionTaken = false;
        }
        return readKey;
    }

    /**
     * Shows a tutorial hint with the 65548 face and style 19, which slides in with the text moved
     * over.
     */
    private static final void showSplash(int intxt) {
        introData = Drawing.getResource(intxt);
        try {
            SpriteImage spr = new SpriteImage(65548);
            Drawing.showText(introData, 0, spr, 19);
        }
        catch (Exception exception) {
        }
    }

    /**
     * Drops the role objects of the last level, so a level without one of them leaves it null.
     */
    public static void clearObjectRefs() {
        player = null;
        bulletBitmap = null;
        exitDoor = null;
        background = null;
    }

    /**
     * The round is over once play has left the gameplay step (mode 6) for the round's end.
     */
    public static boolean isLevelFinished() {
        return mode > 6;
    }
}
