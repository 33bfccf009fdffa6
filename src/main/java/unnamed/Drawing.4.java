package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;

public final class Drawing implements ExtendedCodeTable {
private static int mode;

private static boolean running;

public static SpriteImage mainSprite;

private static int blinkTick;

private static byte[][] resourceData;

private static String[] labels;

private static boolean active2 = true;

private static boolean errorShown;

private static SpriteImage backSprite2;

private static SpriteImage cursorSprite;

private static Sprite arrowSprite;

private static SpriteImage frameSprite;

private static SpriteImage colorSprite;

private static SpriteImage buttonSprite;

private static SpriteImage bottomPanel;

private static int layoutMode;

private static int frameCounter;

private static byte phase;

private static int inputX;

private static int frameCount;

private static boolean flagA;

private static boolean flagB;

private static int[] levelThresholds = new int[] {10, 30, 50};

private static byte[][] dialogLabels;

private static byte[][] highScoreInitials;

public static byte coinsCollected;

public static byte dirLeft;

private static int keyState;

private static byte airTime;

public static boolean soundEnabled;

private static byte cursorIndex2;

private static int continues;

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

private static int levelState;

private static byte[][] levelNames;

private static byte[][] levelData;

private static byte bestCoins;

private static int hitCount;

private static int[] panelBounds;

private static int footerHeight;

private static SpriteImage leftSprite;

private static SpriteImage backgroundImage;

private static int animFrame;

private static int animDelay;

private static boolean animating;

public static TileWorld currentLevel;

public static GameObject player;

public static GameObject bulletBitmap;

private static int explosionTimer;

public static int fadeMax;

public static byte ammo;

public static boolean dirty;

private static boolean hasExtra;

private static boolean hasSave;

private static boolean dragging;

private static boolean hudVisible;

private static boolean closing;

private static boolean active;

private static Vector history;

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
                        // Maps a world position onto the 110 pixel track, e.g. x = 500 in a 1000
                        // pixel level gives 55.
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
                        // Vertical levels flip the axis, so y = 0 sits at 110 and the bottom edge
                        // at 0.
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

                // Only the low end is clamped. A position past the level edge puts the marker
                // beyond 110.
                if (rightMarker < 0) rightMarker = 0;
                if (leftMarker < 0) leftMarker = 0;

                byte[] levelBytes = new byte[2];
                // Two-digit text, correct only for 0 to 99, e.g. 7 gives "07".
                levelBytes[0] = (byte)('0' + (cursorIndex2 / 10));
                if (levelBytes[0] < 0) levelBytes[0] = 0;
                levelBytes[1] = (byte)('0' + (cursorIndex2 % 10));
                if (levelBytes[1] < 0) levelBytes[1] = 0;

                byte[] ammoBytes = new byte[2];
                ammoBytes[0] = (byte)('0' + (ammo / 10));
                if (ammoBytes[0] < 0) ammoBytes[0] = 0;
                ammoBytes[1] = (byte)('0' + (ammo % 10));
                if (ammoBytes[1] < 0) ammoBytes[1] = 0;

                int levelGroupWidth = bottomPanel.width + 2 + BitmapFont.getTextWidth(1, levelBytes);
                // The level group, a 5 pixel gap and the 140 pixel track rectangle are centred as
                // one block, e.g. a 200 wide block on a 240 wide screen starts at 20.
                int totalWidth = levelGroupWidth + 5 + 140;
                int startX = (Screen.width - totalWidth) >> 1;

                int levelIconX = startX + (bottomPanel.width >> 1);
                int levelIconY = 6 + (bottomPanel.height >> 1);

                try {
                    if (bottomPanel != null && (blinkTick % 4) < 2) {
                        bottomPanel.draw(g, levelIconX, levelIconY, 3);
                        BitmapFont.drawText(1, g, levelBytes, levelIconX + ((bottomPanel.width >> 1) + 2), levelIconY, 6);
                    }

                    int ammoIconX = startX + (bottomPanel.width >> 1);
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
                    // Pointers slant away from each other by half an icon width and height,
                    // towards the icons drawn below at y 18.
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
                // Percent mapped onto 70 pixels, e.g. 50 gives 35. The fill below is 5 narrower
                // than this, so a value of about 7 or less gives a zero or negative width.
                int explodeBarWidth = (explosionTimer * 70) / 100;
                int fadeBarWidth = (fadeMax * 70) / 100;

                byte[] levelBytes = new byte[2];
                levelBytes[0] = (byte)('0' + (cursorIndex2 / 10));
                if (levelBytes[0] < 0) levelBytes[0] = 0;
                levelBytes[1] = (byte)('0' + (cursorIndex2 % 10));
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
 * Enters a phase with its counters and both flags reset.
 */
private static final void mixKey(byte num1, int num2) {
    phase = num1;
    inputX = 0;
    frameCount = num2;
    flagA = false;
    flagB = false;
}

/**
 * Level types 0, 1, 4 and 5 use phases 2 and 3, and types 2, 3 and 6 use phases 4 and 5. Any other
 * type leaves the phase unchanged.
 */
private static void setHudVisible(boolean down) {
    switch (TileWorld.getLevelType(levelIndex)) {
        case 0:
        case 1:
        case 4:
        case 5: {
            if (down) {
                mixKey((byte)3, 0);
            } else {
                mixKey((byte)2, 0);
            }
            break;
        }
        
        case 2:
        case 3:
        case 6: {
            if (down) {
                mixKey((byte)5, 0);
            } else {
                mixKey((byte)4, 0);
            }
            break;
        }
    }
}

/**
 * Counts inputX up to 561. After that, each call only clears flagB.
 */
private static final void tick(int num1) {
    if (inputX > 560) {
        flagB = false;
        return;
    }
    inputX++;
}

/**
 * Only the RGB part is used, so the fill is always opaque.
 */
private static void drawFrameRect(Graphics g, int argb, int x, int y, int w, int h) {
    g.setColor(argb & 0x00FFFFFF);
    g.fillRect(x, y, w, h);
}

/**
 * Successive calls add 10, 30, then 50 every time after, e.g. four calls add 90 and then 50 more.
 * airTime must start between 0 and 2.
 */
public static final int advanceScore() {
    int incr = levelThresholds[airTime];
    airTime++;
    if (airTime >= levelThresholds.length) {
        airTime = (byte)(levelThresholds.length - 1);
    }
    keyState += incr;
    return incr;
}

private static final boolean hasContinues() {
    if (continues > 0) {
        return true;
    }
    return false;
}

/**
 * -1 in either coordinate, as set by clearSaved, means no position is saved.
 */
public static final boolean hasSavedPosition() {
    boolean result;
    result = savedX != -1 && savedY != -1;
    return result;
}

public static void saveState() {
    savedX = player.getX();
    savedY = player.getY();
    itemFlag = coinsCollected;
    itemType = ammo;
    itemKind = dirLeft;
    itemCount = keyState;
    // This keeps a reference to the same Vector, so later changes to history also show here.
    savedHistory = history;
}

private static final void clearSaved() {
    savedX = -1;
    savedY = -1;
    itemFlag = 0;
    itemType = 0;
    itemKind = 0;
    itemCount = 0;
}

/**
 * Restores cursorIndex2 to 3, clears cipherKey and writes record 1 at once.
 */
private static final void resetGame() {
    clearSaved();
    cursorIndex2 = 3;
    cipherKey = 0L;
    saveProgress();
}

/**
 * Record 1 is 12 bytes: volume, music flag, cursorIndex2, continues, then cipherKey as 8 bytes.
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
        stream.write(cursorIndex2);
        stream.write(continues);
        stream.write(toBytes(cipherKey));
        data = stream.toByteArray();
        stream.close();
        stream = null;
        RecordStorage.open();
        RecordStorage.writeRecord(1, data);
        RecordStorage.close();
    } catch (Exception ignored) {}
}

/**
 * True when the value is larger than any of the 7 stored values, that is, when applyKeyStream
 * would insert it into the table.
 */
private static final boolean checkTimeout(long elapsedAlways) {
    boolean exceeded = false;
    int i = 0;
    long limit = 0L;
    byte[] bounds = new byte[8];
    for (i = 0; i < 7; i++) {
        System.arraycopy(dialogLabels[i], 0, bounds, 0, 8);
        limit = checksumRange(bounds, 0, 8);
        if (elapsedAlways > limit) {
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
 * basePoints needs at least 3 bytes.
 */
private static final void applyKeyStream(byte[] basePoints, long index) {
    int i = 0;
    byte[] idxBytes = toBytes(index);
    byte[] candidate = new byte[8];
    byte[] clientName = new byte[3];
    byte[] tmpIdx = new byte[8];
    byte[] tmpVal = new byte[3];
    for (i = 0; i < 7; i++) {
        System.arraycopy(dialogLabels[i], 0, candidate, 0, 8);
        System.arraycopy(highScoreInitials[i], 0, clientName, 0, 3);
        if (index > checksumRange(candidate, 0, 8)) {
            System.arraycopy(idxBytes, 0, dialogLabels[i], 0, 8);
            System.arraycopy(basePoints, 0, highScoreInitials[i], 0, 3);
            // candidate and clientName now hold the displaced entry. Stepping past the new slot
            // makes the shift below carry it down one place at a time.
            i++;
            break;
        }
    }
    // Shift the remaining entries down by one
    for (; i < 7; i++) {
        System.arraycopy(dialogLabels[i], 0, tmpIdx, 0, 8);
        System.arraycopy(highScoreInitials[i], 0, tmpVal, 0, 3);
        System.arraycopy(candidate, 0, dialogLabels[i], 0, 8);
        System.arraycopy(clientName, 0, highScoreInitials[i], 0, 3);
        System.arraycopy(tmpIdx, 0, candidate, 0, 8);
        System.arraycopy(tmpVal, 0, clientName, 0, 3);
    }
    byte[] blob = null;
    try {
        ByteArrayOutputStream blobStream = new ByteArrayOutputStream();
        // Record 2 holds 7 pairs of 3 initials bytes then 8 value bytes, 77 bytes in all, in table
        // order.
        for (i = 0; i < 7; i++) {
            blobStream.write(highScoreInitials[i]);
            blobStream.write(dialogLabels[i]);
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
 * so negative values round-trip through checksumRange.
 */
private static final byte[] toBytes(long money) {
    byte[] res = null;
    int i = 0;
    res = new byte[8];
    i = res.length - 1;
    while (i >= 0) {
        res[i] = (byte)(money & 0xFFL);
        money >>= 8;
        i--;
    }
    return res;
}

/**
 * Reads exactly 8 bytes big-endian from offset, the inverse of toBytes, so the buffer needs at
 * least offset + 8 bytes.
 */
private static final long checksumRange(byte[] buffer, int offset, int length) {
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
 * mark is applied last on purpose. It overrides the stretch and title settings above to give a
 * compact three-row list.
 */
private static void loadTiles(byte[] title, byte[][] entries, boolean mark) {
    panel = new ScrollList();
    if (entries != null) {
        panel.items = entries;
        panel.currentFont = 1;
        panel.headerAlign = 5;
        panel.itemAlign = 5;
        panel.stretchRows = true;
        panel.rowAlign = 5;
    }
    if (title != null) {
        panel.text = title;
        panel.fontId = 1;
        panel.textAlign = 5;
        panel.textAnchor = 5;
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
    panel.updateItemCount();
}

private static byte[][] defaultLevels() {
    return new byte[][] {getResource(17), getResource(16)};
}

/**
 * levelState becomes -1 even when there is no panel.
 */
private static void releaseLevel() {
    if (panel != null) {
        panel.hidden = true;
        panel.itemTypes = null;
        panel.text = null;
        panel.items = null;
        panel = null;
    }
    levelState = -1;
}

private static final void releaseAll2() {
    releaseLevel();
    levelNames = null;
    levelData = null;
}

/**
 * The resource file is an int count followed by count entries, each a short length and that many
 * bytes. Progress has count + 1 steps, one per entry plus one for the labels. The labels need
 * entries 38 and 39, so count must be at least 40.
 */
private static final void loadResources(byte[] port) {
    int i = 0;
    try {
        String pf = new String(new StringBuffer().append("/").append(new String(port)).toString());
        DataInputStream stream = new DataInputStream(GameMIDlet.instance.getClass().getResourceAsStream(pf));
        int count = stream.readInt();
        resourceData = new byte[count][];
        startLoading(count + 1);
        while (i < count) {
            short size = stream.readShort();
            resourceData[i] = new byte[size];
            stream.read(resourceData[i]);
            updateLoading(1);
            i++;
        }
        stream.close();
        stream = null;
        labels = new String[] {new String(getResource(38)), new String(getResource(39))};
        updateLoading(1);
    } catch (Exception ignored) {}
}

private static void loadHud() {
    try {
        Resources.loadPak(34);
        leftSprite = new SpriteImage(2228224);
        backgroundImage = new SpriteImage(2228225);
        animFrame = leftSprite.height;
        animDelay = backgroundImage.height;
        Resources.closePak();
        hitCount = (animFrame + (animDelay >> 1));
        footerHeight = 21;
        // x, y, width, height of the list area, below two strips and the background and above the
        // footer. E.g. strips 10, background 30 and screen height 320 give y 50 and height 249.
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

/**
 * Strip, background and strip are stacked from the top, and the footer is drawn directly under the
 * list area. Both rely on loadHud having run.
 */
private static void drawHeader(Graphics g) {
    int y = 0;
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

private static final void startStage(int fileName) {
    releaseLevel();
    mode = fileName;
    switch (mode) {
        case 0: {
            byte[][] localObject1;
            // The extra first entry, resource 10, appears only when continues > 0, which shifts
            // every other entry down by one.
            if (hasContinues()) {
                localObject1 = new byte[][] {getResource(10), getResource(9), getResource(6), getResource(12), getResource(7), getResource(8), getResource(11)};
            } else {
                localObject1 = new byte[][] {getResource(9), getResource(6), getResource(12), getResource(7), getResource(8), getResource(11)};
            }
            loadTiles(null, localObject1, true);
            panel.visibleCount = 3;
            panel.updateItemCount();
            break;
        }
        
        case 1: {
            loadTiles(getResource(20), defaultLevels(), true);
            panel.confirmMode = true;
            break;
        }
        
        case 2: {
            loadTiles(getResource(18), defaultLevels(), true);
            panel.confirmMode = true;
            break;
        }
        
        case 3: {
            loadTiles(getResource(22), defaultLevels(), true);
            // This menu starts with the second option selected.
            panel.selectedIndex = 1;
            panel.updateItemCount();
            panel.confirmMode = true;
            break;
        }
    }
}

private static final void releaseMenu() {
    releaseLevel();
    backSprite2 = null;
    cursorSprite = null;
}

private static final void startLevelSelect(int start) {
    byte[][] names = null;
    startLoading(100);
    releaseLevel();
    backSprite2 = null;
    updateLoading(10);
    loadHud();
    updateLoading(50);
    // One name per unlocked level 0 to continues, so at least one name always exists.
    if (continues < 0) {
        continues = 0;
    }
    names = new byte[continues + 1][];
    for (int i = 0; i <= continues; i++) {
        names[i] = getResource(TileWorld.getLevelId(i));
    }
    updateLoading(10);
    panel = new ScrollList();
    panel.items = names;
    panel.currentFont = 1;
    panel.headerAlign = 5;
    panel.itemAlign = 5;
    panel.highlighted = true;
    // A negative start selects the last unlocked level.
    if (start >= 0) {
        panel.selectedIndex = start;
    } else {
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

/**
 * Each helper draws a fixed source rectangle of mainSprite (x, y, width, height) at the given
 * point.
 */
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
}
