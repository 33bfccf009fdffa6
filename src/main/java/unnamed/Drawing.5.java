package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;

public final class Drawing implements ExtendedCodeTable {
   
    private static int currentState;
    private static int mode;

    private static boolean running;

    private static int delayCounter;
    private static int blinkTick;
    private static boolean active2 = true;

    private static SpriteImage backSprite2;
    private static SpriteImage cursorSprite;

    private static boolean busy;

    private static Sprite arrowSprite;

    private static boolean dialogShown = false;

    private static SpriteImage frameSprite;
    private static SpriteImage colorSprite;
    private static SpriteImage buttonSprite;
    private static SpriteImage bottomPanel;

    private static int layoutMode;

    private static boolean stateFlag;

    private static byte[][] dialogLabels;

    private static byte[][] highScoreInitials;

    public static byte coinsCollected;
    public static byte coinsTotal;
    public static byte dirLeft;
    public static byte dirRight;

    private static int keyState;
    private static byte airTime;

    public static boolean soundEnabled;

    private static byte cursorIndex2;

    private static int continues;

    /**
     * Running score total kept across levels, capped at 9999999; it is cast to int for display,
     * which the cap keeps in range.
     */
    private static long cipherKey;

    public static int levelIndex;
    private static int savedX;
    private static int savedY;
    private static byte itemType;
    private static byte itemFlag;
    private static byte itemKind;
    private static int itemCount;
    private static Vector savedHistory;

    private static ScrollList panel;
    private static byte bestCoins;
    private static byte bestGems;
    private static int hitCount;

    private static int[] panelBounds;

    private static int footerHeight;

    private static boolean animating;

    /**
     * Result rows: 0 is the group-6 bonus, 1 the timed score, 2 keyState, 3 dirLeft times 50, 4
     * coinsCollected times 50, 5 the sound bonus of 1000 or 0, and 6 the shown total.
     */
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
    public static GameObject exitDoor;
    public static GameObject player;
    public static GameObject bulletBitmap;
    private static GameObject explosionBitmap;
    private static int explosionTimer;
    public static int fadeMax;
    public static int startX;
    public static int screenX;
    public static int screenY;
    public static int cameraX;
    public static int cameraY;
    public static int mapWidth;
    public static int groundLimit;
    private static int startDir2;

    private static int pendingLevel;
    public static byte ammo;
    public static boolean dirty;
    private static boolean hasExtra;

    private static int focusIndex;

    private static int kind;

    public static GameObject background;

    private static GameObject[] bitmapArray;

    private static Sprite ballSprite;

    private static int fontId;

    private static int groundY;

    private static int labelY;
    private static int labelW;
    private static int leftX;

    private static int comboCount;

    private static int baseX;

    private static int baseY;

    private static boolean hasSave;

    private static boolean dragging;

    private static boolean closing;

    private static byte[] introData;

    private static boolean actionTaken;

    private static Vector history;

    private static void buildResultLines() {
        loadHud();
        animTable = new int[7];
        animData = new byte[7][];
        int value = 0;
        animTable[0] = 0;
        switch (TileWorld.getLevelType(levelIndex)) {
            case 0:
            case 1:
                // The divisor (bossTimer * 7) / 10 is zero for bossTimer below 2, so this needs
                // bossTimer of at least 2. Example: bossX 30 and bossTimer 100 give 30000 / 70 =
                // 428.
                value = (bossX * 1000) / ((bossTimer * 7) / 10);
                break;
            case 2:
            case 3:
                value = (bossY * 1000) / ((bossState * 7) / 10);
                break;
            case 4:
            case 5:
                value = 500;
                break;
            case 6:
                switch (kind) {
                    case 0:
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
        // For levels of type 4 or 5 this row is a flat 500. For type 6 it stays 0, and a kind
        // outside 0..3 leaves row 0 at 0 as well, which sends that level down the normal tally
        // path.
        animTable[1] = value;
        animTable[2] = keyState;
        animTable[3] = dirLeft * 50;
        animTable[4] = coinsCollected * 50;
        animTable[3] = dirLeft * 50;
        animTable[5] = soundEnabled ? 1000 : 0;
        // The shown total starts from the score before this level, so the tally animation counts
        // up from it.
        animTable[6] = (int) cipherKey;
        // Rows 3 and 4 get a count suffix below, e.g. coinsCollected 3 of coinsTotal 10 shows
        // "label (3/10)" beside 150 points.
        animData[0] = getResource(50);
        animData[1] = getResource(44);
        animData[2] = getResource(45);
        animData[3] = getResource(46);
        animData[4] = (new StringBuffer(String.valueOf(new String(getResource(47))))).append(" (").append(coinsCollected).append("/").append(coinsTotal).append(")").toString().getBytes();
        animData[3] = (new StringBuffer(String.valueOf(new String(getResource(46))))).append(" (").append(dirLeft).append("/").append(dirRight).append(")").toString().getBytes();
        animData[5] = getResource(48);
        animData[6] = getResource(49);
        // Bonus levels add only row 0 and tally in mode 2. Other levels cap rows 1..5 and add
        // them, then tally in mode 0 with bossHealth as the row cursor starting at row 1.
        if (animTable[0] > 0) {
            cipherKey += animTable[0];
            mode = 2;
            bossHealth = 0;
        } else {
            int i2 = 1;
            while (i2 < 6) {
                if (animTable[i2] > 9999999) {
                    animTable[i2] = 9999999;
                }
                cipherKey += animTable[i2];
                i2++;
            }
            mode = 0;
            bossHealth = 1;
        }
        if (animTable[6] > 9999999) {
            animTable[6] = 9999999;
        }
        if (cipherKey > 9999999) {
            cipherKey = 9999999L;
        }
        // continues holds one past the highest level reached. animating is set only when this
        // level raises it, and tallyStep reads it to choose state 16 over state 9. Nothing is
        // saved after the last level.
        if (levelIndex < TileWorld.levelCount - 1) {
            animating = false;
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
        switch (mode) {
            case 0:
                // Each call moves at most 30 points from the current row into the total. A row
                // holding less than 30 is emptied and the cursor moves to the next row.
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
                // cipherKey. Because cipherKey already holds the full sum, skipping never loses
                // points.
                if (bossHealth >= 6 || (i & 16) != 0) {
                    mode = 1;
                    int i3 = 1;
                    while (i3 < 6) {
                        animTable[i3] = 0;
                        i3++;
                    }
                    animTable[6] = (int) cipherKey;
                }
                break;
            case 1:
            case 3:
                if ((i & 16) != 0) {
                    int i4 = levelIndex + 1;
                    // A newly unlocked next level clears the saved position before state 16.
                    // Otherwise the next level goes through state 9, and past the last level state
                    // 11 is used with index -1.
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
                    animTable[6] = (int) cipherKey;
                }
                break;
        }
        Screen.clearKeys();
    }

    private static void drawResult(Graphics graphics) {
        drawHeader(graphics);
        BitmapFont.drawText(0, graphics, getResource(35), Screen.width >> 1, hitCount, 3);
        if (mode == 2 || mode == 3) {
            // Bonus modes show one row centred vertically in the panel. The other modes stack rows
            // 1..5, each one font line plus 4 pixels apart.
            int cy = panelBounds[1] + (panelBounds[3] >> 1);
            BitmapFont.drawText(1, graphics, animData[0], 15, cy, 6);
            BitmapFont.drawText(1, graphics, new StringBuffer().append("").append(animTable[0]).toString().getBytes(), Screen.width - 15, cy, 10);
        } else {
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

    /**
     * The bounds and the back sprite are dropped before reset(true), so the dialog in
     * drawBackground does not draw until the bounds are set again.
     */
    private static void resetState() {
        clipBounds = null;
        contentBounds = null;
        backSprite2 = null;
        reset(true);
    }

    /**
     * The banner covers exactly h rows: a one-pixel line at y, a fill of h - 2 rows, and a
     * one-pixel line at y + h - 1.
     */
    public static void drawBanner(Graphics graphics, int y, int h) {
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
        // The dialog is drawn only in state 11 once delayCounter reaches 20, so clipBounds and
        // contentBounds must be set by then. The arrow blinks on the parity of delayCounter.
        if (currentState == 11 && delayCounter >= 20) {
            drawFrame(graphics, clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
            drawText(getResource(72), graphics, contentBounds[0], contentBounds[1], contentBounds[2], contentBounds[3]);
            drawArrow(graphics, clipBounds[0] + 8, (clipBounds[1] + clipBounds[3]) - 8, delayCounter % 2 == 0, 36);
            drawIcon(graphics, (clipBounds[0] + clipBounds[2]) - 8, (clipBounds[1] + clipBounds[3]) - 8, 40);
        }
    }

    private static final void buildLineBytes() {
        startLoading(100);
        loadHud();
        updateLoading(70);
        ByteArrayOutputStream buff = null;
        try {
            ByteArrayOutputStream buff2 = new ByteArrayOutputStream();
            // Seven entries, each written as three initial bytes, a space, '{', the checksum of
            // the first 8 label bytes and '#', with '}' between entries but not after the last.
            // highScoreInitials and dialogLabels need at least 7 rows.
            for (int i = 0; i < 7; i++) {
                buff2.write(highScoreInitials[i][0]);
                buff2.write(highScoreInitials[i][1]);
                buff2.write(highScoreInitials[i][2]);
                buff2.write(32);
                buff2.write(123);
                long value = checksumRange(dialogLabels[i], 0, 8);
                buff2.write(new StringBuffer().append("").append(value).toString().getBytes());
                buff2.write(35);
                if (i < 6) {
                    buff2.write(125);
                }
            }
            byteBuffer = buff2.toByteArray();
            buff.close();
        } catch (Exception e) {
        }
        updateLoading(10);
        // The text area is inset 15 pixels on each side and 20 pixels top and bottom, e.g. a panel
        // 240 wide gives a text width of 210.
        contentBounds = new int[]{panelBounds[0] + 15, panelBounds[1] + 20, panelBounds[2] - 30, panelBounds[3] - 40};
        updateLoading(10);
        drawString(contentBounds[2], contentBounds[3], byteBuffer, 1, true);
        updateLoading(100);
        mixKey((byte) 0, 0);
        mode = 1;
    }

    private static void enterStage(int id) {
        // An out-of-range id only sets levelIndex to -1 and loads nothing.
        if (id < 0 || id >= TileWorld.levelCount) {
            levelIndex = -1;
            return;
        }
        if (cursorIndex2 < 0) {
            resetGame();
        }
        pendingLevel = 0;
        busy = false;
        // Boss levels run in state 18, and the level group, stored in kind, picks the setup. Group
        // 0 hands off to startLevel, while the others build the world and the bounds of
        // bulletBitmap here.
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
                    setHudVisible(true);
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
                    bulletBitmap.maxY = currentLevel.getPixelHeight() - 80;
                    bulletBitmap.minX = 30;
                    bulletBitmap.maxX = currentLevel.getPixelWidth() - 30;
                    bulletBitmap.clampToBounds = true;
                    updateLoading(5);
                    // Facing direction 0 places the player two thirds across the screen, leaving
                    // more view on the left; any other direction places the player one third
                    // across. The player sits two thirds down, e.g. on a 240-wide screen it
                    // appears at x 160 or 80.
                    if (player.getDirection() == 0) {
                        setCamera(player.getX() - ((Screen.width * 2) / 3), player.getY() - ((Screen.height * 2) / 3));
                    } else {
                        setCamera(player.getX() - (Screen.width / 3), player.getY() - ((Screen.height * 2) / 3));
                    }
                    setHudVisible(true);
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
                    // Every anchor object sets the upper bounds to its centre, so with several
                    // anchors the last one in the list wins.
                    for (int i = 0; i < vector.size(); i++) {
                        GameObject gd = (GameObject) vector.elementAt(i);
                        if (gd != null && gd.isAnchor()) {
                            bulletBitmap.maxX = gd.getX() + gd.getOffsetX() + (gd.getWidth() / 2);
                            bulletBitmap.maxY = gd.getY() + gd.getOffsetY() + (gd.getHeight() / 2);
                        }
                    }
                    updateLoading(10);
                    bulletBitmap.minY = 5;
                    bulletBitmap.minX = 5;
                    bulletBitmap.clampToBounds = true;
                    // The camera starts at the bottom-right corner of the level.
                    setCamera(currentLevel.getPixelWidth() - Screen.width, currentLevel.getPixelHeight() - Screen.height);
                    setHudVisible(true);
                    focusIndex = -1;
                    updateLoading(100);
                    break;
            }
            setStage(TileWorld.getLevelType(levelId), TileWorld.getLevelGroup(levelId));
            Sound.play(6);
        } else {
            startLoading(100);
            currentState = 17;
            currentLevel = new TileWorld();
            currentLevel.loadLevel(id);
            bulletBitmap.setPosition(startX, screenX);
            bulletBitmap.setTarget(screenY, cameraX, true);
            updateLoading(5);
            explosionBitmap = new GameObject();
            explosionBitmap.load(134);
            explosionBitmap.setVisibility(false);
            startDir2 = player.getDirection();
            try {
                Resources.loadPak(2);
                arrowSprite = new Sprite("arrow");
                Resources.closePak();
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
            currentLevel.update(0, 0, bulletY, enemyCount);
            if (player != null) {
                player.setVisibility(true);
                player.setAction(0);
            }
            if (bulletBitmap != null) {
                bulletBitmap.setVisibility(true);
                bulletBitmap.setAnimation(1, false);
            }
            setState(0);
            updateLoading(5);
            setStage(TileWorld.getLevelType(id), TileWorld.getLevelGroup(id));
            updateLoading(100);
        }
        // Counters are cleared after loading so that a saved position restored below can overwrite
        // them. Without a saved position, history is a fresh Vector only while running, and null
        // otherwise.
        coinsCollected = 0;
        dirLeft = 0;
        keyState = 0;
        airTime = 0;
        ammo = 0;
        dirty = false;
        explosionTimer = 100;
        fadeMax = 100;
        history = null;
        if (running) {
            history = new Vector();
        }
        if (hasSavedPosition()) {
            coinsCollected = itemFlag;
            dirLeft = itemKind;
            keyState = itemCount;
            ammo = itemType;
            history = savedHistory;
            player.setPosition(savedX, savedY);
            bulletBitmap.setPosition(cameraY, mapWidth);
            player.setAction(0);
            bulletBitmap.setAction(1);
            recenterCamera();
        }
    }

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
        groundLimit = 0;
        startDir2 = 0;
        pendingLevel = 0;
        busy = false;
        if (frameSprite != null) {
            // The image is cleared on the SpriteImage itself, so any other holder of the same
            // object loses it too.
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
            // Every element must be non-null here, since each one is released without a check.
            while (i2 < bitmapArray.length) {
                bitmapArray[i2].release();
                i2++;
            }
            bitmapArray = null;
        }
        if (ballSprite != null) {
            ballSprite.release();
            ballSprite = null;
        }
        fontId = 0;
        groundY = 0;
        labelY = 0;
        labelW = 0;
        leftX = 0;
        comboCount = 0;
        baseX = 0;
        baseY = 0;
        hasExtra = false;
        actionTaken = false;
        introData = null;
        history = null;
        clearDialog();
    }

    private static void setState(int type) {
        // Types outside 0..10 become -1, and the default case then does nothing.
        if (type < 0 || type >= 11) {
            type = -1;
        }
        mode = type;
        switch (mode) {
            case 0:
                setHudVisible(true);
                return;
            case 1:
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
                    computeCamera();
                    return;
                }
                return;
            case 4:
                bulletBitmap.setAnimation(0, true);
                delayCounter = 6;
                // Outside group 3 the player turns to face away from startDir2, and state 6 turns
                // the player back to it.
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
                // This falls through to state 6 on the same busy or openEntry test that state 1
                // uses.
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
                player.setDirection(startDir2);
                player.setAction(0);
                if (arrowSprite != null) {
                    arrowSprite.setVisible(true);
                    return;
                }
                return;
            case 7:
                blinkTick = 0;
                delayCounter = 30;
                return;
            case 8:
                setHudVisible(false);
                return;
            case 9:
                blinkTick = 0;
                delayCounter = 30;
                // hasExtra doubles the delay from 30 to 60 ticks.
                if (hasExtra) {
                    delayCounter += 30;
                    return;
                }
                return;
            case 10:
                blinkTick = 0;
                setHudVisible(false);
                Sound.play(10);
                return;
            default:
                return;
        }
    }
}
