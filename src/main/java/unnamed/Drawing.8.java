package unnamed;
import java.util.Vector;

import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;

public final class Drawing
implements ExtendedCodeTable {
    public static SpriteImage backgroundSprite;
    private static Sprite arrowSprite;
    private static boolean dialogShown = false;
    private static byte cursorIndex2;
    public static int levelIndex;
    private static ScrollList panel;
    public static GameObject player;
    private static byte blinkDir;
    private static byte blinkOffset;
    private static boolean hasSave;
    private static boolean dragging;
    private static int scrollTimer;
    /**
     * Entries are {text index, 1 for a line break or 2 for a page break}, in text order.
     */
    private static int[][] breakPoints;
    /**
     * Entries are {text index, 11 left, 12 centred or 13 right}; the first always starts at index
     * 0.
     */
    private static int[][] lineStarts;
    /**
     * Entries are {text index, font}, marking where each font takes over.
     */
    private static int[][] glyphSpans;
    /**
     * Text positions that are never drawn, such as the spaces a line was broken at.
     */
    private static int[] indexTable;
    /**
     * Zero-based page shown; drawText clamps it to the number of page breaks.
     */
    private static int cursorIndex;
    /**
     * Number of pages after layout; 0 after reset.
     */
    private static int cursorCount;
    private static boolean hudVisible;
    private static SpriteImage cursor;
    private static byte[] recordBuffer;
    private static int align;
    private static byte frame;
    private static int recordIndex;
    private static int entryIndex;
    private static int motion;
    private static int recordFlags;
    private static boolean closing;
    private static boolean active;
    private static byte[] introData;
    private static boolean actionTaken;

    // Lays the text out into line and page breaks for the given box.
    // '}', '&' and '{' select left, centred and right alignment; '^', '~' and '|' switch the font;
    // '#' forces a line break and '`' a page break.
    private static void wrapText(int widthLimit, int heightLimit, byte[] textData, int normalFont, int smallFont, int bigFont, boolean shortSafe) {
        // The previous layout is cleared first, so null text leaves no tables and cursorCount at
        // 0.
        Drawing.reset(false);
        if (shortSafe && dialogShown) {
            // Room is taken once for a pending dialog, then dialogShown is cleared so the next
            // layout gets the full width.
            widthLimit -= 16;
            dialogShown = false;
        }
        if (textData == null) return;
        cursorCount = 1;
        Vector breaks = new Vector();
        Vector controls = new Vector();
        Vector fonts = new Vector();
        Vector indexes = new Vector();
        // Left alignment is in force from the first character until a marker changes it.
        controls.addElement(new int[]{0, 11});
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
                im = true;
            } else if (textData[i] == 96) {
                lastIndex = i;
                lastWidth = 0;
                brk = true;
            } else if (textData[i] == 32) {
                lastIndex = i;
                currentWidth = 0;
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
            // A character that does not fit asks for a line break only when an earlier break
            // candidate exists. Otherwise its width is not added and the line runs on.
            if (currentHeight > 0) {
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
                    // Walks back from the break candidate and gives up if a page break already
                    // sits there. Spaces found on the way are recorded as hidden positions.
                    for (int x = lastIndex; x > 0; --x) {
                        if (x == ((int[])breaks.lastElement())[0] && ((int[])breaks.lastElement())[1] == 2) {
                            ok = true;
                            break;
                        }
                        if ((char)textData[x] == ' ') {
                            boolean dupe = false;
                            if (!indexes.isEmpty()) {
                                for (int l = 0; l < indexes.size(); ++l) {
                                    if (i == ((Integer)indexes.elementAt(l)).intValue()) {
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
                    totalHeight += rowHeight;
                    // A line break is kept only if another row still fits below it. With rows of
                    // 12 and a limit of 40 the totals go 12, 24, 36, so the third overflow becomes
                    // a page break and each page holds three rows.
                    if (totalHeight + rowHeight < heightLimit) {
                        breaks.addElement(new int[]{lastIndex, 1});
                        indexes.addElement(new Integer(lastIndex));
                        // The partial word after the break moves to the new line. Its width, minus
                        // the space before it and plus the current character, becomes the new
                        // line's width.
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
            // so it never restarts again.
            if (hudVisible && !shortSafe) {
                newLine = true;
                hudVisible = false;
                break;
            }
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
        // A space is also hidden when only control characters lie between it and the previous
        // break or the start of the text, so lines do not begin with a gap.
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
            for (int m = 0; m < breaks.size(); ++m) {
                int brt = ((int[])breaks.elementAt(m))[1];
                boolean nw = false;
                int last = ((int[])breaks.elementAt(m))[0];
                // A page break is dropped when nothing drawable lies between it and the previous
                // page break, or after it, so no page is empty.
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
                // cursorCount ends one higher than the number of kept page breaks, which is the
                // number of pages.
                ++cursorCount;
            }
            indexes2.removeAllElements();
        }
        int last = -1;
        if (controls.isEmpty()) {
            controls.addElement(new int[]{0, 11});
        }
        // Runs of the same alignment collapse to their first entry. The left entry seeded at index
        // 0 keeps the table non-empty.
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
            Drawing.reset(false);
            widthLimit -= 14;
            Drawing.wrapText(widthLimit, heightLimit, textData, normalFont, smallFont, bigFont, true);
        }
    }

    /**
     * Only turns hudVisible on; wrapText is what turns it off.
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

    /**
     * Bit 2 pages forward and bit 1 back, but only once the timer runs out. The press sets it to 5
     * and the fifth call after it moves cursorIndex. Keys are ignored while the timer runs and
     * cleared on every call.
     */
    private static final void updateScroll(int keys) {
        if (scrollTimer <= 0) {
            if ((keys & 2) != 0) {
                // hasSave and dragging also make drawText show the pressed down or up arrow until
                // the move happens.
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

    /**
     * True when index is one of the hidden positions; false while indexTable is null.
     */
    private static boolean isLineBreak(int index) {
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
        // If no marker is found, the chunk whose length field starts at offset 33 is replaced.
        int idx = 37;
        // Stopping 4 short of the end keeps data[i + 3] in range.
        for (int i = 0; i < data.length - 4; ++i) {
            if (data[i] != 80 || data[i + 1] != 76 || data[i + 2] != 84 || data[i + 3] != 69) continue;
            idx = i;
            break;
        }
        int start = idx - 4;
        // The four bytes before the marker hold the chunk's data length, read big-endian. A chunk
        // takes 12 bytes more than that: 4 for the length, 4 for the type and 4 for the CRC. A
        // length of 48 therefore removes 60 bytes.
        int len = (0xFF & data[start]) << 24 | (0xFF & data[start + 1]) << 16 | (0xFF & data[start + 2]) << 8 | 0xFF & data[start + 3];
        int fullLen = 12 + len;
        byte[] newData = new byte[data.length - fullLen + chunk.length];
        System.arraycopy(data, 0, newData, 0, start);
        // The new chunk is copied as it is, so it must carry its own length, type and CRC fields.
        System.arraycopy(chunk, 0, newData, start, chunk.length);
        System.arraycopy(data, start + fullLen, newData, start + chunk.length, data.length - (start + fullLen));
        return newData;
    }

    /**
     * True when [first, last) holds a character that is neither a control character nor a hidden
     * position.
     */
    private static boolean hasWordBetween(byte[] textData, int first, int last) {
        for (int i = first; i < last; ++i) {
            if (Drawing.isSpecialChar((char)textData[i]) || Drawing.isLineBreak(i)) continue;
            return true;
        }
        return false;
    }

    /**
     * Returns a line height: mode 21 uses the small font, 22 the big font, and anything else the
     * normal one.
     */
    private static int widthForMode(int mode, int normalFont, int smallFont, int bigFont) {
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
            // Text on more than one page loses 14 pixels on the right for the page arrows drawn at
            // bW + 3.
            bW -= 14;
        }
        if (cursorIndex < 0) {
            cursorIndex = 0;
        }
        // A positive cursorIndex starts drawing at that page break. Past the last page break it is
        // pulled back to the last one.
        if (cursorIndex > 0) {
            if (breakPoints != null) {
                int ind = 0;
                int indV = -1;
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
        // Drawing stops at the next page break. A line break only moves down by the current font's
        // line height.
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
                // Left lines start at 0, right lines at the free width and centred lines at half
                // of it. With 100 pixels and a 60-pixel line, right starts at 40 and centred at
                // 20.
                if (newLine) {
                    newLine = false;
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
                counter2 += BitmapFont.getCharWidth(t[i], font);
            }
        }
        if (!hudVisible) return;
        if (cursorCount <= 0) return;
        // While blinkDir is 1 or -1, the arrows bob between offsets 0 and 3.
        if (blinkDir == 1) {
            if (++blinkOffset >= 3) {
                blinkDir = -1;
            }
        } else if (blinkDir == -1 && --blinkOffset <= 0) {
            blinkDir = 1;
        }
        // The up arrow appears only after the first page and the down arrow only before the last.
        // The sheet holds them at x 11 and 22, with the pressed look 11 rows lower. Anchor 20
        // equals Graphics.TOP | Graphics.LEFT.
        if (cursorIndex > 0) {
            if (dragging) {
                Drawing.backgroundSprite.drawPart(g2, 11, 11, 11, 11, bX + bW + 3, bY + 5, 20);
            } else {
                Drawing.backgroundSprite.drawPart(g2, 11, 0, 11, 11, bX + bW + 3, bY + 5 - blinkOffset, 20);
            }
        }
        if (cursorIndex >= cursorCount - 1) return;
        if (hasSave) {
            Drawing.backgroundSprite.drawPart(g2, 22, 11, 11, 11, bX + bW + 3, bY + bH - 16, 20);
            return;
        }
        Drawing.backgroundSprite.drawPart(g2, 22, 0, 11, 11, bX + bW + 3, bY + bH - 16 + blinkOffset, 20);
    }

    /**
     * Returns width minus the drawn width of the characters from idx to the next break or
     * alignment change, which is the room left on that line. It goes negative when the line is
     * wider.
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
     * Shows the first row getLevelTiles returns: column 0 is a sprite id or -1 for no face, column
     * 1 the text resource, and column 2 the face side. Any exception makes it return false.
     */
    private static boolean openEntry(int mode, int flagsValue) {
        boolean did = false;
        Object corr = null;
        Object back = null;
        try {
            int[][] replies;
            if ((replies = TileWorld.getLevelTiles(levelIndex, mode)) != null) {
                entryIndex = 0;
                SpriteImage spr = replies[entryIndex][0] == -1 ? null : new SpriteImage(replies[entryIndex][0]);
                // Rows with id 65548 always put the face on side 0 and add flag 16, which
                // paintDialog uses to indent the text and hang the face from the top.
                if (replies[entryIndex][0] == 65548) {
                    Drawing.showText(Drawing.getResource(replies[entryIndex][1]), 0, spr, 17);
                } else {
                    Drawing.showText(Drawing.getResource(replies[entryIndex][1]), replies[entryIndex][2], spr, 1);
                }
                // Ids 65549 and 65550 also switch the player to state 22 or 23.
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

    /**
     * Moves to the next row. After the last row it sets recordIndex 2 and recordFlags 20 and
     * returns true once, then false while recordIndex stays 2.
     */
    private static boolean advanceEntry(int animN) {
        boolean did = false;
        TileWorld.getLevelTiles(Drawing.levelIndex, animN);
        Object corr = null;
        Object back = null;
        try {
            int[][] replies;
            if ((replies = TileWorld.getLevelTiles(Drawing.levelIndex, animN)) != null) {
                if (entryIndex < replies.length - 1) {
                    ++entryIndex;
                    SpriteImage spr = replies[entryIndex][0] == -1 ? null : new SpriteImage(replies[entryIndex][0]);
                    if (replies[entryIndex][0] == 65548) {
                        // With state 16, showText leaves motion and recordFlags as they were;
                        // state 0 sets motion to -60.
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
                    recordFlags = 20;
                    closing = false;
                    did = true;
                }
            }
        }
        catch (Exception exception) {
        }
        return did;
    }

    /**
     * Bit 0 of state starts with motion -1 and recordFlags 20. State 0 alone sets motion -60, the
     * value under which handleKey pages and paintDialog shows the prompts. Other states keep the
     * current motion.
     */
    private static void showText(byte[] text, int facex, SpriteImage face, int state) {
        active = true;
        recordIndex = state;
        if ((state & 1) != 0) {
            motion = -1;
            recordFlags = 20;
            closing = true;
        }
        if (recordIndex == 0) {
            motion = -60;
            recordFlags = 0;
            closing = true;
        }
        recordBuffer = text;
        cursor = face;
        align = facex;
        if (cursor != null) {
            // This width matches textR in paintDialog: a 10-pixel margin, plus the face width and
            // a 5-pixel gap when a face is shown.
            Drawing.drawString(Screen.width - 10 - cursor.width - 5, 40, recordBuffer, 1, false);
            return;
        }
        Drawing.drawString(Screen.width - 10, 40, recordBuffer, 1, false);
    }

    private static void clearDialog() {
        cursor = null;
        recordBuffer = null;
        align = 0;
        frame = 0;
        recordIndex = 0;
        entryIndex = 0;
        closing = false;
        motion = 0;
        active = false;
        actionTaken = false;
        // reset(true) sets hudVisible again, so the next layout may restart with room for page
        // arrows.
        Drawing.reset(true);
    }

    private static void paintDialog(Graphics g, int H3) {
        int off = 0;
        int faceY = Screen.height;
        int mirror = 0;
        int level = 0;
        Drawing.drawBorder(g, faceY, 3);
        g.setColor(0);
        g.fillRect(0, faceY + 3, Screen.width, H3);
        if (recordBuffer != null) {
            int textR;
            if (cursor != null) {
                textR = Screen.width - 10 - cursor.width - 5;
            } else {
                textR = Screen.width - 10;
            }
            // A face on the left (align 0) pushes the text past it by its width plus 5. On the
            // right, or with no face, the text starts at 5, and flag 16 adds 5 more.
            if (cursor != null) {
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
                // With flag 16 the face hangs from 8 below Screen.height; otherwise it stands on a
                // line 60 below it. The level bits equal Graphics.LEFT 4, RIGHT 8, TOP 16 and
                // BOTTOM 32.
                if ((recordIndex & 16) != 0) {
                    off += 5;
                    faceY += 8;
                    level |= 16;
                } else {
                    faceY = Screen.height + 60;
                    level |= 32;
                }
                cursor.draw(g, off, faceY, level);
                // faceY is restored so the prompt icons use the box top.
                faceY = Screen.height;
            }
        }
        boolean keyframe = false;
        // frame counts 0 to 9, so keyframe is true on two frames in ten.
        frame = (byte)((frame + 1) % 10);
        if (frame == 4 || frame == 9) {
            keyframe = true;
        }
        // The prompt icons show only while the dialog waits for input with motion -60.
        if (!active || motion != -60) return;
        int bottom = faceY + H3;
        Drawing.drawArrow(g, 4, bottom - 4, keyframe, 36);
        Drawing.drawIconA(g, Screen.width - 4, bottom - 4, 40);
    }

    /**
     * Returns true when the dialog should close. With motion -60, bit 4096 or 16 turns the page,
     * or finishes on the last page, and 8192 finishes at once. Keys are cleared only when one of
     * these is handled. Motion 0 closes at once, and any other motion does nothing.
     */
    private static boolean handleKey(int keys) {
        boolean readKey = false;
        if (motion == -60) {
            if ((keys & 4096) != 0 || (keys & 16) != 0) {
                if (cursorIndex < cursorCount - 1) {
                    ++cursorIndex;
                } else {
                    readKey = true;
                    recordFlags = 20;
                }
                Screen.clearKeys();
            } else if ((keys & 8192) != 0) {
                readKey = true;
                recordFlags = 20;
                Screen.clearKeys();
            }
        } else if (motion == 0) {
            readKey = true;
            active = false;
            motion = 0;
            active = false;
            actionTaken = false;
        }
        return readKey;
    }

    private static final void showSplash(int intxt) {
        introData = Drawing.getResource(intxt);
        try {
            SpriteImage spr = new SpriteImage(65548);
            // State 19 sets bit 0 (motion -1, recordFlags 20) and flag 16 for the face layout.
            // Exceptions are swallowed, leaving introData loaded.
            Drawing.showText(introData, 0, spr, 19);
        }
        catch (Exception exception) {
        }
    }
}
