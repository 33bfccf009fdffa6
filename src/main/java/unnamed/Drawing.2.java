package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import app.tables.ExtendedCodeTable;

/**
 * All game state lives in static fields. runFrame runs one frame of a state machine on
 * currentState. A pending state in pageStart, with its argument in pageEnd, is set up at the start
 * of the next frame, and that frame does nothing else.
 */
public final class Drawing implements ExtendedCodeTable {
    /**
     * Requested next state, or -1 when none is pending. It starts at its default of 0, so the
     * first call to runFrame performs a transition into state 0.
     */
    private static int pageStart;

    private static int pageEnd;

    private static int previousState;

    /**
     * -1 while a transition is being set up and until the first one finishes.
     */
    private static int currentState;

    private static int mode;

    private static boolean running;

    /**
     * Shared counter: decremented by elapsed in state 2, and counted in frames in states 11 and
     * 18.
     */
    private static int delayCounter;

    private static boolean active2 = true;

    private static boolean errorShown;

    private static boolean loading;

    private static SpriteImage backSprite2;

    private static SpriteImage cursorSprite;

    private static boolean busy;

    private static Sprite arrowSprite;

    private static boolean dialogShown = false;

    private static byte phase;

    private static int inputX;

    private static int frameCount;

    private static boolean flagA;
    private static boolean flagB;
    private static byte[][] dialogLabels;
    public static byte coinsCollected;
    public static byte coinsTotal;
    public static boolean soundEnabled;

    /**
     * Lives counter in state 18, decremented on each fall out of the level.
     */
    private static byte cursorIndex2;

    private static int continues;
    private static long cipherKey;

    public static int levelIndex;

    private static byte itemFlag;
    private static byte itemKind;
    private static ScrollList panel;
    /**
     * -1 is treated as no panel choice made yet; any other value is the chosen index.
     */
    private static int levelState;
    private static byte[][] levelNames;
    private static byte[][] levelData;

    private static String localeCode;

    private static SpriteImage[] imageCache;
    private static byte bestCoins;
    private static byte bestGems;
    private static byte lastOption;

    private static int[] panelBounds;
    private static SpriteImage backgroundImage;
    private static boolean animating;
    private static int[] animTable;
    private static byte[][] animData;

    private static int bossHealth;
    private static int bossX;
    private static int bossY;

    private static int bossState;
    private static int bossTimer;
    private static int[] clipBounds;
    private static int[] contentBounds;
    private static byte[] byteBuffer;

    private static int bulletCount;
    private static int bulletX;

    private static int bulletY;
    private static int enemyCount;
    private static int cursorX;

    private static int cursorY;
    public static TileWorld currentLevel;
    public static GameObject player;
    public static GameObject bulletBitmap;
    public static boolean dirty;
    private static boolean hasExtra;

    /**
     * Phase of the play sequence in state 18. The negative values are the countdown and restart
     * phases.
     */
    private static int focusIndex;

    private static int kind;

    private static int groundY;

    private static int labelY;

    private static int loadTotal;

    private static int fadeLevel;
    private static boolean hasSave;

    private static boolean dragging;

    private static int cursorIndex;
    private static int cursorCount;
    private static boolean hudVisible;

    /**
     * In state 7 this is the selected name slot, 0..3.
     */
    private static byte musicTrack;
    private static byte[] nameLetters;
    private static byte[] imageBuffer;
    private static SpriteImage cursor;

    private static byte[] recordBuffer;
    private static boolean closing;
    private static boolean active;

    private static boolean flagC;

    /**
     * keys is a bit mask of pressed keys. elapsed is subtracted from timers such as delayCounter
     * in state 2; other states count frames instead.
     */
    public static void runFrame(int elapsed, int keys) {
        // A pending state change is completed first: the old state is released, the new one set up
        if (pageStart != -1) {
            int nextState = pageStart;
            int argument = pageEnd;
            int state = nextState;

            Drawing.active2 = true;
            Drawing.previousState = Drawing.currentState;
            // Stays -1 for the rest of the transition. After the setup switch this tells whether
            // setup already chose a state.
            Drawing.currentState = -1;
            if (Drawing.player != null || Drawing.bulletBitmap != null) {
                Drawing.bossX = Math.abs(Drawing.player.getX() - Drawing.bulletBitmap.getX());
                Drawing.bossY = Math.abs(Drawing.player.getY() - Drawing.bulletBitmap.getY());
            }

            if (Drawing.currentLevel != null) {
                // Read before the release switch below, because several old states release the
                // level. kind selects the branch of state 18 and changes only when a level is
                // loaded at this point.
                Drawing.bossTimer = Drawing.currentLevel.getPixelWidth();
                Drawing.bossState = Drawing.currentLevel.getPixelHeight();
                Drawing.kind = TileWorld.getLevelGroup(Drawing.levelIndex);
            }

            switch (Drawing.previousState) {
                case 0:
                    Drawing.releaseAll2();
                    break;
                case 1:
                    Drawing.releaseLevel();
                    break;
                case 2:
                    // Set to -1 on leaving; entering state 2 sets it back to 0.
                    Drawing.bestCoins = -1;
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
                    Drawing.releaseLevel();
                    Drawing.releaseHud();
                    break;
                case 7:
                    Drawing.resetState();
                    Drawing.mode = 0;
                    Drawing.imageBuffer = null;
                    Drawing.nameLetters = null;
                    Drawing.musicTrack = 0;
                    break;
                case 8:
                    Drawing.releaseHud();
                    Drawing.reset(true);
                    Drawing.byteBuffer = null;
                    break;
                case 9:
                    Drawing.releaseLevel();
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
                    // resetState is skipped only on the move from state 11 to state 7.
                    if (state != 7) {
                        Drawing.resetState();
                    }
                    break;
                case 15:
                    Drawing.releaseLevel();
                    break;
                case 16:
                case 17:
                case 18:
                    // releaseAll is skipped when going to 19, 15 or 7. Resuming from state 19 goes
                    // through state 16 with argument -2, which only sets currentState to 17 or 18
                    // and does not enter the stage again, so the loaded data has to survive.
                    if (state != 19 && state != 15 && state != 7) {
                        Drawing.releaseAll();
                    }
                    break;
                case 19:
                    Drawing.releaseLevel();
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
                    Drawing.releaseLevel();
                    break;
                default:
                    break;
            }

            // Common teardown for every transition, run after the state-specific release above.
            Drawing.clearDialog();
            Drawing.releaseHud();
            Drawing.reset(true);
            Drawing.loadTotal = 0;
            Drawing.fadeLevel = 0;
            Drawing.loading = false;
            Drawing.phase = 0;
            Drawing.inputX = 0;
            Drawing.frameCount = 0;
            Drawing.flagA = false;
            Drawing.flagB = false;
            // Keys held during the transition are dropped so they do not act in the new state.
            Screen.clearKeys();
            // The sound continues only when entering state 10 while sound 10 is already playing;
            // every other transition stops it.
            if (state != 10 || Sound.playingSound != 10) {
                Sound.stop();
            }

            Sprite.clearCache();
            Resources.flush();
            System.gc();
            switch (state) {
                case 0: {
                    String midlet = "multi";

                    Drawing.releaseAll2();
                    if ("multi".equals(midlet)) {
                        try {
                            InputStream is = GameMIDlet.midlet.getClass().getResourceAsStream("/" + midlet + ".dat");
                            int n;

                            // Stream layout: a count byte n, then n entries. Each entry is a
                            // length byte and that many name bytes, then a length byte and that
                            // many data bytes. Counts and lengths are single bytes, 0..255. Any
                            // exception, including a missing resource, ends the read and leaves
                            // levelNames and levelData as far as they had got.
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

                        Drawing.loadTiles(null, Drawing.levelNames, false);
                        Drawing.mixKey((byte) 0, 0);
                    } else {
                        Drawing.loadResources((midlet + ".dat").getBytes());
                    }
                    break;
                }
                case 1: {
                    Drawing.releaseLevel();
                    byte[] levelBytes = getResource(1);
                    byte[][] levels = defaultLevels();

                    Drawing.loadTiles(levelBytes, levels, false);
                    Drawing.mixKey((byte) 0, 0);
                    break;
                }
                case 2:
                    Drawing.bestCoins = 0;
                    Drawing.delayCounter = 3000;
                    Resources.loadPak(33);
                    Drawing.imageCache = new SpriteImage[2];
                    Drawing.startLoading(2);

                    for (int j = 0; j < 2; ++j) {
                        try {
                            // Reads two consecutive resource ids. A failed read leaves that slot
                            // null, and the progress step still runs.
                            Drawing.imageCache[j] = new SpriteImage(Resources.readResource(j + 2162688));
                        } catch (Exception ignored) {}

                        Drawing.updateLoading(j);
                    }

                    Resources.flush();
                    Sound.playSound(23, 1);
                    Drawing.mixKey((byte) 0, 0);
                    break;
                case 3: {
                    Drawing.releaseAll();
                    // This sound plays only when arriving from state 2.
                    if (Drawing.previousState == 2) {
                        Sound.playSound(1, 1);
                    }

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
                    Resources.flush();
                    Drawing.updateLoading(10);
                    Drawing.startStage(0);
                    if (selection >= 0) {
                        // The menu leaves out its first entry when hasContinues() is false. Stored
                        // selections use the full numbering, so they are shifted down by one here
                        // and shifted back up in the menu handler.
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
                    // Depends on panelBounds, which is read right after loadHud(). The text area
                    // is inset 5 pixels per side, so a 200-wide panel gives 190.
                    Drawing.contentBounds = new int[]{Drawing.panelBounds[0] + 5, Drawing.panelBounds[1] + 5, Drawing.panelBounds[2] - 10, Drawing.panelBounds[3] - 10};
                    Drawing.updateLoading(20);
                    Drawing.dialogShown = true;
                    Drawing.drawString(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(14), 1, true);
                    Drawing.updateLoading(100);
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
                    Drawing.drawString(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(13), 1, true);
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
                    // lastOption ends at 2 - 1 = 1. That is the index of the second panel item,
                    // which gets getResource(5) below; choosing it opens the confirmation in mode
                    // 3.
                    Drawing.lastOption = (byte) (Drawing.lastOption - 1);

                    try {
                        ByteArrayOutputStream baos;

                        (baos = new ByteArrayOutputStream()).write(1);
                        baos.write(0);
                        itemTypes = baos.toByteArray();
                        baos.close();
                        items = new byte[2][];
                        baos = new ByteArrayOutputStream();

                        // Item 0 layout: a volume byte, then three strings, each preceded by a
                        // one-byte length. ByteArrayOutputStream.write(int) keeps only the low 8
                        // bits, so each string must stay under 256 bytes.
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
                        items[Drawing.lastOption] = baos.toByteArray();
                        baos.close();
                    } catch (Exception ignored) {}

                    Drawing.panel = new ScrollList();
                    Drawing.panel.items = items;
                    Drawing.panel.currentFont = 1;
                    Drawing.panel.itemTypes = itemTypes;
                    Drawing.panel.headerAlign = 5;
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
                    Drawing.nameLetters = new byte[3];
                    Drawing.nameLetters[0] = 71;
                    Drawing.nameLetters[1] = 76;
                    Drawing.nameLetters[2] = 85;
                    Drawing.imageBuffer = new byte[2];
                    Drawing.imageBuffer[0] = -1;
                    Drawing.imageBuffer[1] = -1;
                    // Input starts on the first letter slot; mode 1 enables the key handling
                    // below.
                    Drawing.musicTrack = 0;
                    Drawing.mode = 1;
                    break;
                case 8:
                    Drawing.loadBoss();
                    break;
                case 9:
                    Drawing.initLevelSelect(argument);
                    break;
                case 10:
                    Drawing.buildLineBytes();
                    break;
                case 11: {
                    Resources.loadPak(36);

                    try {
                        Drawing.backSprite2 = new SpriteImage(2359296);
                    } catch (Exception ignored) {}

                    Resources.flush();
                    // Math.max(9, 13) is 13. With a font line height of 12, h = 36 + 16 + 13 + 3 =
                    // 68. The box sits 10 pixels above the bottom edge, and the text area is 68 -
                    // 16 - 13 - 2 = 37 pixels high.
                    final int h = 3 * BitmapFont.getLineHeight(1) + 16 + Math.max(9, 13) + 3;
                    Drawing.clipBounds = new int[]{10, Screen.height - h - 10, Screen.width - 20, h};
                    Drawing.contentBounds = new int[]{Drawing.clipBounds[0] + 8, Drawing.clipBounds[1] + 8, Drawing.clipBounds[2] - 16, Drawing.clipBounds[3] - 16 - Math.max(9, 13) - 2};
                    Drawing.drawString(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(72), 1, false);
                    Drawing.mode = 1;
                    Drawing.mixKey((byte) 0, 0);
                    Drawing.delayCounter = 0;
                    break;
                }
                case 15:
                    Drawing.releaseLevel();
                    Drawing.loadTiles(getResource(30), Drawing.defaultLevels(), true);
                    // Entry 1 is highlighted first; choosing it enters the same level again.
                    Drawing.panel.selectedIndex = 1;
                    Drawing.panel.updateItemCount();
                    break;
                case 16:
                    // -2 resumes play without entering the stage again. -3 enters levelIndex
                    // again. -4 enters stage 0 with running set. Any other value is the stage
                    // index to enter, with running cleared.
                    if (argument == -2) {
                        if (TileWorld.isBossLevel(Drawing.levelIndex)) {
                            Drawing.currentState = 18;
                        } else {
                            Drawing.currentState = 17;
                        }
                    } else if (argument == -3) {
                        Drawing.enterStage(Drawing.levelIndex);
                        Drawing.busy = true;
                        if (Drawing.hasSavedPosition()) {
                            Drawing.setState(6);
                        }
                    } else if (argument == -4) {
                        Drawing.running = true;
                        Drawing.enterStage(0);
                    } else {
                        Drawing.running = false;
                        Drawing.enterStage(argument);
                    }
                    break;
                case 19: {
                    int selection = argument;
                    Drawing.loadTiles(null, new byte[][]{getResource(31), getResource(6), getResource(7), getResource(32)}, true);
                    if (selection >= 0) {
                        Drawing.panel.selectedIndex = selection;
                        Drawing.panel.updateItemCount();
                    }
                    break;
                }
                case 20: {
                    // Integer percentages: a 240 x 320 screen gives a 188 x 224 panel placed at
                    // (26, 48).
                    final int panelSize = Screen.width * 70 / 100 + 20;
                    final int h2 = Screen.height * 70 / 100;

                    Drawing.clipBounds = new int[]{(Screen.width - panelSize) >> 1, (Screen.height - h2) >> 1, panelSize, h2};
                    Drawing.contentBounds = new int[]{Drawing.clipBounds[0] + 8, Drawing.clipBounds[1] + 8, Drawing.clipBounds[2] - 16, Drawing.clipBounds[3] - 16};
                    Drawing.dialogShown = true;
                    Drawing.drawString(Drawing.contentBounds[2], Drawing.contentBounds[3], getResource(13), 1, true);
                    break;
                }
                case 21: {
                    final int width = Screen.width * 70 / 100 + 20;
                    final int h3 = Screen.height * 70 / 100;

                    Drawing.clipBounds = new int[]{(Screen.width - width) >> 1, (Screen.height - h3) >> 1, width, h3};
                    // Same box as state 20, but with a 4-pixel inset instead of 8.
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
                    Drawing.panel.headerAlign = 5;
                    Drawing.panel.itemAlign = 5;
                    Drawing.panel.updateItemCount();
                    break;
                }
                case 22:
                    Drawing.loadTiles(getResource(33), Drawing.defaultLevels(), true);
                    Drawing.panel.finished = true;
                    break;
                default:
                    break;
            }

            // Setup code may choose the state itself; state 16 sets 17 or 18 directly. The
            // requested state is used only when currentState is still -1 from the start of the
            // transition.
            if (Drawing.currentState == -1) {
                Drawing.currentState = state;
            }

            Drawing.active2 = false;
            Drawing.pageStart = -1;
            Drawing.pageEnd = -1;
            return;
        }

        // While active2 is set, frames do nothing but drop input. Each transition clears it when
        // done.
        if (Drawing.active2) {
            Screen.clearKeys();
            return;
        }

        // Only key bit 1024 dismisses the error; every key is dropped until then.
        if (Drawing.errorShown) {
            if ((keys & 1024) != 0) {
                Drawing.errorShown = false;
            }

            Screen.clearKeys();
            return;
        }

        // While loading, each frame advances the load by 10 and drops input.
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
                    // -1 means nothing is chosen yet. After a choice, mixKey(1, 0) runs and the
                    // load happens on a later frame.
                    if (Drawing.levelState == -1) {
                        if (Drawing.panel.handleKey(keys)) {
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            Drawing.mixKey((byte) 1, 0);
                        }
                    } else {
                        if ("multi".equals("multi")) {
                            // localeCode is the chosen data entry as text, minus its last four
                            // characters; an 8-byte entry keeps four. new String uses the platform
                            // default encoding. Entries must be at least four bytes long, or
                            // substring throws. The title image name is later built from this
                            // code.
                            Drawing.localeCode = new String(Drawing.levelData[Drawing.levelState]);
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
                    // Choosing entry 1 enables sound; any other entry disables it.
                    Sound.setEnabled(Drawing.levelState == 1);
                    Drawing.setIndexes(2, -1);
                }

                Drawing.tick(elapsed);
                break;
            case 2:
                // Key bit 4096 skips straight to the menu.
                if ((keys & 4096) != 0) {
                    Drawing.setIndexes(3, -1);
                } else {
                    Drawing.tick(elapsed);
                    // Here delayCounter counts down by elapsed, and each screen lasts 3000 of
                    // those units. The first timeout calls mixKey(1, 0). The next frame raises
                    // bestCoins to 1 and restarts the count. The second timeout goes to the menu
                    // with bestCoins held at 1.
                    if (Drawing.delayCounter > 0) {
                        Drawing.delayCounter -= elapsed;
                        if (Drawing.delayCounter <= 0) {
                            Drawing.mixKey((byte) 1, 0);
                        }
                    } else {
                        ++Drawing.bestCoins;
                        if (Drawing.bestCoins >= 2) {
                            Drawing.bestCoins = 1;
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
                                // Adds back the left-out first entry, so these cases always use
                                // the full numbering. With no continues, panel index 0 means case
                                // 1. Entries 0 and 2 to 5 call mixKey(1, 0) before their action
                                // runs on a later frame; entries 1 and 6 do not.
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
                            switch (Drawing.levelState + (Drawing.hasContinues() ? 0 : 1)) {
                                case 0:
                                    Drawing.setIndexes(9, -1);
                                    break;
                                case 1:
                                    if (Drawing.hasContinues()) {
                                        Drawing.startStage(2);
                                    } else {
                                        // continues is set to -1 before resetGame and the new game
                                        // start.
                                        Drawing.continues = -1;
                                        Drawing.resetGame();
                                        Drawing.startStage(3);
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
                                    Drawing.startStage(1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 1:
                            if (Drawing.levelState == 1) {
                                GameMIDlet.midlet.exit();
                            } else {
                                Drawing.startStage(0);
                                // Entry 6 is highlighted again, minus one when the first entry is
                                // left out. For example, 6 becomes 5 with no continues.
                                Drawing.panel.selectedIndex = 6 - (Drawing.hasContinues() ? 0 : 1);
                                Drawing.panel.updateItemCount();
                            }
                            break;
                        case 2:
                            if (Drawing.levelState == 1) {
                                Drawing.continues = -1;
                                Drawing.resetGame();
                                Drawing.startStage(3);
                            } else {
                                Drawing.startStage(0);
                                // Entry 1 is highlighted again, which becomes 0 when the first
                                // entry is left out.
                                Drawing.panel.selectedIndex = 1 - (Drawing.hasContinues() ? 0 : 1);
                                Drawing.panel.updateItemCount();
                            }
                            break;
                        case 3:
                            Drawing.resetGame();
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
                // Setup leaves mode at 1, which drops to 0 on the first frame. The back key (bit
                // 8192) calls mixKey(1, 0) and sets mode 2, and mode 2 leaves the screen on the
                // next frame it is handled.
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
                        // Returns to the menu with the entry that opened this screen highlighted,
                        // in full numbering (entry 5 here). States 5, 6, 8 and 9 return 4, 2, 3
                        // and 0 in the same way.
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
                            if (Drawing.panel.handleKey(keys)) {
                                if (Drawing.panel.selectedIndex == Drawing.lastOption) {
                                    Drawing.loadTiles(getResource(18), Drawing.defaultLevels(), true);
                                    Drawing.mode = 3;
                                    Screen.clearKeys();
                                    break;
                                }
                            } else if ((keys & 4) != 0) {
                                if (Drawing.panel.selectedIndex == 0) {
                                    // Steps of 10, clamped to 0..100. If the value starts in
                                    // 0..100, the extremes before clamping are -10 and 110, which
                                    // both fit in a byte. Example: 95 + 10 = 105, which is clamped
                                    // to 100.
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

                            // Applied on every handled frame, whether or not the value changed.
                            Sound.setVolume(Drawing.panel.items[0][0]);
                            Screen.clearKeys();
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        Drawing.saveProgress();
                        Drawing.setIndexes(3, 2);
                        break;
                    case 3:
                        if (Drawing.panel.handleKey(keys)) {
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            if (Drawing.levelState == 1) {
                                Drawing.continues = -1;
                                Drawing.resetGame();
                            }

                            // Comes back into the options with lastOption (1) highlighted.
                            // Choosing 1 in the confirmation also sets continues to -1 and resets
                            // the game first.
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
                        // musicTrack is the selected slot here, kept within 0..3.
                        if (Drawing.musicTrack > 0) {
                            --Drawing.musicTrack;
                        }
                    } else if ((keys & 8) != 0) {
                        if (Drawing.musicTrack < 3) {
                            ++Drawing.musicTrack;
                        }
                    } else if ((keys & 1) != 0) {
                        if (Drawing.musicTrack != 3) {
                            Drawing.nameLetters[Drawing.musicTrack]--;
                            // Letter codes stay within 65..90 inclusive. Slot 3 holds no letter;
                            // it is the confirm position, which is why it is excluded here and
                            // required for the fire key.
                            if (Drawing.nameLetters[Drawing.musicTrack] < 65) {
                                Drawing.nameLetters[Drawing.musicTrack] = 65;
                            }
                        }
                    } else if ((keys & 2) != 0) {
                        if (Drawing.musicTrack != 3) {
                            Drawing.nameLetters[Drawing.musicTrack]++;
                            if (Drawing.nameLetters[Drawing.musicTrack] >= 90) {
                                Drawing.nameLetters[Drawing.musicTrack] = 90;
                            }
                        }
                    } else if ((keys & 16) != 0 && Drawing.musicTrack == 3) {
                        Drawing.applyKeyStream(Drawing.nameLetters, Drawing.cipherKey);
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
                            Drawing.levelState = Drawing.panel.selectedIndex;
                            Drawing.mixKey((byte) 1, 0);
                            Drawing.mode = 2;
                        }
                        break;
                    case 1:
                        Drawing.mode = 0;
                        break;
                    case 2:
                        // levelState is -1 when the screen was left with the back key. In that
                        // case the menu opens with entry 0 highlighted; otherwise the saved game
                        // is cleared and the chosen level starts.
                        if (Drawing.levelState != -1) {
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
                ++Drawing.delayCounter;
                // Counts frames. Past 40 it wraps back to 20, so after the first 20 frames it
                // stays within 20..40 and input remains enabled without the counter growing.
                if (Drawing.delayCounter > 40) {
                    Drawing.delayCounter = 20;
                }

                switch (Drawing.mode) {
                    case 0:
                        if (Drawing.delayCounter >= 20) {
                            // 4112 is 4096 | 16, so either key pages forward. On the last page it
                            // calls mixKey(1, 0) and sets mode 2.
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
                        Sound.play(7);
                        break;
                    case 2:
                        // checkTimeout on cipherKey decides between name entry (7) and the menu
                        // (3).
                        if (Drawing.checkTimeout(Drawing.cipherKey)) {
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
                    Drawing.resetGame();
                    Drawing.levelState = Drawing.panel.selectedIndex;
                    // resetGame runs for either choice. Choice 1 enters levelIndex again; anything
                    // else goes to the menu.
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
                Drawing.setCursor(elapsed, keys);
                break;
            case 18:
                switch (Drawing.kind) {
                    case 0:
                        // Key 1024 toggles dirty, and the back key opens state 19, only in these
                        // phases; state 19 opens only while active is false.
                        if (Drawing.focusIndex == 3 || Drawing.focusIndex == 4 || Drawing.focusIndex == 6 || Drawing.focusIndex == 7 || Drawing.focusIndex == 8) {
                            if ((keys & 1024) != 0) {
                                Drawing.dirty = !Drawing.dirty;
                                Screen.releaseAction(1024);
                            } else if ((keys & 8192) != 0 && !Drawing.active) {
                                // Returns at once, so no play update runs in the frame the menu is
                                // requested.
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

                        switch (Drawing.focusIndex) {
                            case -4: {
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                // moveObject and resolveCollisions return bit flags. When the
                                // object is collidable and neither result has bit 2 set, the move
                                // is undone and done once more. The second results are not
                                // checked, so there is at most one retry per frame.
                                if (Drawing.bulletBitmap.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    // When the final countdown ends, checkTimeout on cipherKey
                                    // picks name entry (7) or state 15.
                                    if (Drawing.checkTimeout(Drawing.cipherKey)) {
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
                                if (Drawing.bulletBitmap.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                Drawing.setIndexes(16, -3);
                                break;
                            }
                            case -2: {
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                if (Drawing.bulletBitmap.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    // After the countdown, phase -3 requests state 16 with -3 on
                                    // its next frame, which enters the same level again.
                                    Drawing.focusIndex = -3;
                                    Drawing.setHudVisible(false);
                                }
                                break;
                            }
                            case -1:
                                // Ticks for one frame, then play starts at phase 1 in kind 1 and
                                // at phase 0 in kinds 2 and 3.
                                Drawing.tick(elapsed);
                                Drawing.focusIndex = 1;
                                break;
                            case 0:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    Drawing.bulletBitmap.startRise();
                                    // false means there is nothing to show, and play starts at
                                    // once. Otherwise the next phase waits until handleKey
                                    // succeeds and advanceEntry(2) returns false.
                                    if (!Drawing.openEntry(2, 1)) {
                                        Drawing.focusIndex = 3;
                                    } else {
                                        Drawing.focusIndex = 2;
                                    }
                                }
                                break;
                            case 1:
                                Drawing.playStep(elapsed, keys);
                                Drawing.player.resetAction();
                                Drawing.player.setAction(5, true);
                                Drawing.player.resetAction();
                                Drawing.bulletBitmap.setFrame(13);
                                Drawing.focusIndex = 0;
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
                                Drawing.player.applyInput(keys, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                // In kind 1 both bulletBitmap and the player are moved and
                                // resolved; kinds 2 and 3 move only the player.
                                int moved = Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                if (Drawing.bulletBitmap.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.bulletBitmap.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.bulletBitmap);
                                    Drawing.currentLevel.resolveCollisions(Drawing.bulletBitmap);
                                }

                                int playerMoved = Drawing.currentLevel.moveObject(Drawing.player);
                                int playerResolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isCollidable() && (playerMoved & 2) == 0 && (playerResolved & 2) == 0) {
                                    Drawing.player.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                // startX and startY are read before the update, so the camera
                                // moves by exactly this frame's player displacement.
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                // Kind 1 moves to the end phases as soon as bulletBitmap reaches
                                // state 12.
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
                                if (Drawing.player.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(0, 0, false);
                                // The phase ends once the player leaves state 2; until then, input
                                // still moves the player.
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
                                    Drawing.mixKey((byte) 1, 0);
                                    Drawing.focusIndex = 8;
                                }
                                break;
                            case 8:
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                Drawing.tick(elapsed);
                                Drawing.bulletBitmap.setAction(14, true);
                                // Turns the player toward bulletBitmap: facing 0 when it lies to
                                // the right, 1 otherwise.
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
                                // Same pattern with entry 4 at the end of the level: when
                                // openEntry returns false, mixKey(1, 0) runs and the last phase
                                // starts directly.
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
                                // advanceLevel is called on every frame of this last phase.
                                Drawing.advanceLevel();
                                break;
                            default:
                                break;
                        }

                        // Keep the player inside the level horizontally
                        if (Drawing.player.getX() + Drawing.player.getLeftOffset() < 0) {
                            // Shifts back by the overshoot. Example: x -3 with leftOffset 1 gives
                            // moveBy(2).
                            Drawing.player.moveBy(0 - (Drawing.player.getX() + Drawing.player.getLeftOffset()), 0, true);
                        }

                        // Example: in a 640-pixel-wide level, x 600, leftOffset 4 and width 40 put
                        // the right edge at 644, so the player moves by -4.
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

                        switch (Drawing.focusIndex) {
                            case -4:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    if (Drawing.checkTimeout(Drawing.cipherKey)) {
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
                                    Drawing.setHudVisible(false);
                                }
                                break;
                            case -1:
                                Drawing.tick(elapsed);
                                Drawing.focusIndex = 0;
                                break;
                            case 0:
                                Drawing.playStep(elapsed, keys);
                                if (Drawing.bulletBitmap.isGrounded()) {
                                    // Phase 1 waits for the player to leave state 5, which is set
                                    // here.
                                    Drawing.delayCounter = 6;
                                    Drawing.player.setAction(5, true);
                                    Drawing.bulletBitmap.setFrame(0);
                                    Drawing.focusIndex = 1;
                                }
                                break;
                            case 1:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    Drawing.bulletBitmap.startFall();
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
                                // Player input is ignored while bulletBitmap is in state 11,
                                // unless the player is in state 2.
                                if (Drawing.bulletBitmap.getState() == 11 && Drawing.player.getState() != 2) {
                                    Drawing.player.applyInput(0, elapsed);
                                } else {
                                    Drawing.player.applyInput(keys, elapsed);
                                }

                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                // The boss turns to face the player once the player is past it
                                if (Drawing.player.getX() >= Drawing.bulletBitmap.getX() + Drawing.bulletBitmap.getLeftOffset() + Drawing.bulletBitmap.getWidth()) {
                                    Drawing.bulletBitmap.direction = 0;
                                    Drawing.bulletBitmap.setFrame(Drawing.bulletBitmap.getState());
                                } else if (Drawing.player.getX() <= Drawing.bulletBitmap.getX() + Drawing.bulletBitmap.getLeftOffset()) {
                                    Drawing.bulletBitmap.direction = 1;
                                    Drawing.bulletBitmap.setFrame(Drawing.bulletBitmap.getState());
                                }

                                int moved = Drawing.currentLevel.moveObject(Drawing.player);
                                int resolved = Drawing.currentLevel.resolveCollisions(Drawing.player);
                                if (Drawing.player.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                // Unlike kind 1, this waits for the state-12 animation to end
                                // before moving on.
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
                                if (Drawing.player.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.undoMove();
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

                        switch (Drawing.focusIndex) {
                            case -4:
                                Drawing.currentLevel.update(keys, elapsed, Drawing.bulletY, Drawing.enemyCount);
                                Drawing.player.applyInput(0, elapsed);
                                Drawing.bulletBitmap.applyInput(keys, elapsed);
                                if (Drawing.delayCounter >= 0) {
                                    --Drawing.delayCounter;
                                }

                                if (Drawing.delayCounter < 0) {
                                    if (Drawing.checkTimeout(Drawing.cipherKey)) {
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
                                    Drawing.setHudVisible(false);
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
                                    Drawing.player.resetAction();
                                    Drawing.player.setAction(5, true);
                                    Drawing.player.resetAction();
                                    Drawing.focusIndex = 1;
                                    Drawing.computeCamera();
                                }
                                break;
                            case 1:
                                Drawing.moveCamera(0, 0, true);
                                // Waits until bulletCount and bulletX equal cursorX and cursorY.
                                // computeCamera ran when this phase was entered, and moveCamera(0,
                                // 0, true) runs on each frame of the wait.
                                if (Drawing.bulletCount == Drawing.cursorX && Drawing.bulletX == Drawing.cursorY) {
                                    Drawing.focusIndex = 2;
                                }
                                break;
                            case 2:
                                Drawing.moveBounds(elapsed, keys);
                                if (Drawing.player.getState() != 5) {
                                    Drawing.bulletBitmap.stopLanding();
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
                                if (Drawing.player.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(Drawing.player.getX() - startX, Drawing.player.getY() - startY, false);
                                Drawing.checkCollisions();
                                if (Drawing.bulletBitmap.getState() == 10) {
                                    Drawing.focusIndex = 5;
                                } else if (Drawing.player.getY() + Drawing.player.getHeight() - Drawing.player.getBottomOffset() >= Drawing.currentLevel.getPixelHeight()) {
                                    // Fell out of the level: lose a life, or end the game when none are left
                                    Sound.play(0);
                                    // cursorIndex2 counts remaining lives. From 1, the decrement
                                    // leaves 0 and a life is lost (phase -2). From 0 it becomes -1
                                    // and the final countdown (phase -4) starts.
                                    if (--Drawing.cursorIndex2 >= 0) {
                                        // Counted in frames by phases -2 and -4. The count runs
                                        // from 30 down to -1, so the phase changes after 31
                                        // frames.
                                        Drawing.delayCounter = 30;
                                        Drawing.focusIndex = -2;
                                    } else {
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
                                if (Drawing.player.isCollidable() && (moved & 2) == 0 && (resolved & 2) == 0) {
                                    Drawing.player.undoMove();
                                    Drawing.currentLevel.moveObject(Drawing.player);
                                    Drawing.currentLevel.resolveCollisions(Drawing.player);
                                }

                                Drawing.updateCamera();
                                Drawing.moveCamera(0, 0, false);
                                if (Drawing.player.getState() != 2) {
                                    Drawing.player.setAction(22, true);
                                    Drawing.focusIndex = 6;
                                    // Resets the count for the wait in the next phase and stops
                                    // the player.
                                    Drawing.delayCounter = 0;
                                    Drawing.player.setSpeed(0);
                                    Drawing.player.setVerticalSpeed(0);
                                } else if (Drawing.player.getY() + Drawing.player.getHeight() - Drawing.player.getBottomOffset() >= Drawing.currentLevel.getPixelHeight()) {
                                    Sound.play(0);
                                    if (--Drawing.cursorIndex2 >= 0) {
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
                                // Pre-increment from 0: mixKey is called on the 31st frame of this
                                // phase.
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
                                // By short-circuit, the counter advances only after the animation
                                // has ended. The fade starts 21 frames after that.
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
            // Entry 0 resumes through state 16 with -2. Entries 1, 2 and 3 open states 21, 20 and
            // 22. Those screens return here with their own index highlighted.
            case 19:
                if (Drawing.panel.handleKey(keys)) {
                    Drawing.levelState = Drawing.panel.selectedIndex;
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
                    Drawing.setIndexes(19, 2);
                } else {
                    Drawing.updateScroll(keys);
                }
                break;
            case 21:
                if ((keys & 8192) != 0) {
                    Drawing.setIndexes(19, 1);
                } else {
                    if (Drawing.panel.handleKey(keys)) {
                        // selecting an entry has no effect here
                    } else if ((keys & 4) != 0) {
                        if (Drawing.panel.selectedIndex == 0) {
                            // Same 10-step volume adjustment as the options screen, clamped to
                            // 0..100.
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
                    if (Drawing.levelState == 1) {
                        Drawing.setIndexes(3, -1);
                    } else {
                        // Any choice other than 1 returns to state 19 with entry 3 highlighted.
                        // Choice 1 goes to the main menu.
                        Drawing.setIndexes(19, 3);
                    }
                }
                break;
            default:
                break;
        }
    }
}
