package unnamed;

import app.tables.ExtendedCodeTable;
import javax.microedition.lcdui.Graphics;

/**
 * This class holds only static state. paint draws whichever screen the current flags and state
 * select.
 */
public final class Drawing implements ExtendedCodeTable {
    private static int lastState;
    private static int state;
    private static int subState;
    public static SpriteImage bannerSprite;
    private static String[] messageLines;
    /**
     * This starts true, so the "..." screen is shown until something clears it.
     */
    private static boolean waiting = true;
    private static boolean showMessage;
    private static boolean loading;
    private static SpriteImage titleBackground;
    private static SpriteImage titleLogo;
    private static Sprite sprite;
    private static SpriteImage packSprite6;
    private static SpriteImage themeSprite;
    private static SpriteImage packSprite7;
    private static SpriteImage packSprite8;
    private static int currentStage;
    private static int stageCounter;
    private static byte mode;
    private static long score;
    public static int level;
    private static ScrollList scrollList;
    private static SpriteImage[] pictures;
    private static byte pictureIndex;
    private static int titleY;
    private static int[] contentRect;
    private static int[] frameRect;
    private static int[] textRect;
    private static byte[] infoText;
    private static int loadTotal;
    private static int loadProgress;
    private static byte selectedSlot;
    private static byte[] slotChars;
    private static byte[] charBuffer;
    private static int slideOffset;
    private static int slideSpeed;
    private static boolean slidingOut;
    private static boolean hintHidden;

    /**
     * Overlays are checked in a fixed order: the message screen beats the loading bar, which beats
     * the waiting screen. Only when all three are off is the screen chosen by state.
     */
    public static void paint(Graphics graphics) {
        if (showMessage) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(16777215);
            if (messageLines != null) {
                // messageLines must hold at least two entries when it is non-null.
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
            // loadTotal must be positive while loading. Zero throws ArithmeticException, and this
            // branch sits outside the try. Multiplying before dividing keeps precision: 30 of 60
            // on a 240-pixel screen gives a 120-pixel fill.
            int i8 = loadProgress * i4 / loadTotal;
            graphics2.setColor(0);
            graphics2.fillRect(0, 0, i2, i5);
            drawBanner(graphics2, i3 - 10, 20);
            int i9 = i - (i4 >> 1);
            int i10 = i3 - (BitmapFont.getLineHeight(1) - 5);
            // Without resource 0, a three-dot placeholder is drawn in its place.
            if (getResource(0) == null) {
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
            // This is a 5-pixel-high frame the width of the screen. The top and left edges use one
            // colour and the right and bottom edges another.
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
            // The fill is three 1-pixel rows inside the frame, from its left edge out to the
            // progress width.
            graphics4.setColor(12582906);
            graphics4.drawLine(i18 + 1, i17 + 1, i18 + i16, i17 + 1);
            graphics4.drawLine(i18 + 1, i17 + 3, i18 + i16, i17 + 3);
            graphics4.setColor(8716031);
            graphics4.drawLine(i18 + 1, i17 + 2, i18 + i16, i17 + 2);
            return;
        }
        if (waiting) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            graphics.setColor(16777215);
            graphics.drawString("...", Screen.halfWidth, Screen.halfHeight, 17);
            return;
        }
        // Any exception in a screen ends painting for this frame with nothing reported. An example
        // is a null scrollList or a pictures entry out of range.
        try {
            switch (state) {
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
                        scrollList.paint(graphics10, 0, 0, i31, i32, 5);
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
                    scrollList.paint(graphics6, 0, 0, i19, i20, 5);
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
                    byte b2 = pictureIndex;
                    // With no picture at this index, the screen stays plain black and the banner
                    // piece is not drawn either.
                    if (pictures[b2] != null) {
                        pictures[b2].draw(graphics4, 0 + (i11 >> 1), 0 + (i12 >> 1), 3);
                        int i16 = i12;
                        int i17 = i11;
                        int i18 = 0;
                        int i19 = 0;
                        Graphics graphics5 = graphics4;
                        int i20 = 0;
                        bannerSprite.drawPart(graphics4, 14, 22, 8, 7, 4, Screen.height - 4, 36);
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
                    titleBackground.draw(graphics3, 0 + (i5 >> 1), 0 + (i6 >> 1), 3);
                    titleLogo.draw(graphics3, 0 + (i5 >> 1), 3, 17);
                    // A non-zero subState dims the title and shows the list over the whole screen,
                    // inset by 10 pixels. Zero shows the list as a 16-pixel strip at the bottom.
                    if (subState != 0) {
                        drawDimmedRect(graphics3, 0, 0, Screen.width, Screen.height, 50);
                        scrollList.paint(graphics3, 10, 0, i5 - 20, i6, 5);
                    } else {
                        scrollList.paint(graphics3, 0, i6 - 16, i5, i6, 9);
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
                    // Screens 4, 5, 6, 8 and 9 share this layout: a header, a title centred at
                    // titleY, content, and a footer.
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics9, getResource(8), Screen.width >> 1, titleY, 3);
                    drawTextBox(getResource(14), graphics9, textRect[0], textRect[1], textRect[2], textRect[3]);
                    drawFooter(graphics9);
                    break;
                }
                case 5: {
                    Graphics graphics8 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics8, getResource(7), Screen.width >> 1, titleY, 3);
                    drawTextBox(getResource(13), graphics8, textRect[0], textRect[1], textRect[2], textRect[3]);
                    drawFooter(graphics8);
                    break;
                }
                case 6: {
                    Graphics graphics7 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics7, getResource(6), Screen.width >> 1, titleY, 3);
                    // In subState 3 the screen is dimmed under the list and no footer is drawn.
                    if (subState == 3) {
                        drawDimmedRect(graphics7, 0, 0, Screen.width, Screen.height, 50);
                    }
                    scrollList.paint(graphics7, contentRect[0] + 5, contentRect[1] + 5, contentRect[2] - 10, contentRect[3] - 10, 5);
                    if (subState != 3) {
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
                    // Coming from state 11 shows the plain background. Otherwise boss levels use
                    // the gameplay view and other levels the playfield.
                    if (lastState == 11) {
                        drawBackground(graphics6);
                    } else if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics6);
                    } else {
                        drawPlayfield(graphics6);
                    }
                    // charBuffer[0] equal to -1 is what triggers this translucent black layer
                    // (ARGB 0x55000000). The slot loop below writes into charBuffer[0], so this
                    // check has to run before that loop.
                    if (charBuffer[0] == -1) {
                        fillAlphaRect(graphics6, 1426063360, 0, 0, Screen.width, Screen.height);
                    }
                    if (subState == 1) {
                        int width2 = Screen.width - 10;
                        // The height is two font-1 lines plus the 32-pixel boxes and 27 pixels of
                        // padding and arrows. A 12-pixel line height gives 24 + 59 = 83.
                        int scaledHeight = (BitmapFont.getLineHeight(1) << 1) + 32 + 7 + 7 + 5 + 8;
                        // The shift binds looser than the subtraction, so this is (width - width2)
                        // / 2. For example, 240 - 230 gives 5.
                        int x2 = Screen.width - width2 >> 1;
                        int y2 = Screen.height - scaledHeight >> 1;
                        drawFrame(graphics6, x2, y2, width2, scaledHeight);
                        y2 += 5;
                        BitmapFont.drawText(3, graphics6, getResource(27), x2 + (width2 >> 1), y2, 17);
                        int y3 = y2 + BitmapFont.getLineHeight(3);
                        BitmapFont.drawText(1, graphics6, getResource(28), x2 + (width2 >> 1), y3, 17);
                        int y4 = y3 + BitmapFont.getLineHeight(1);
                        // One extra slot is the "ok" button. Each 32-pixel box plus a 2-pixel gap
                        // makes a 34-pixel stride, so three characters give a 136-pixel row, which
                        // is centred below.
                        int rowWidth = (slotChars.length + 1) * 34;
                        y4 += 4;
                        int x3 = x2 + (width2 - rowWidth >> 1);
                        for (int slot = 0; slot < slotChars.length + 1; slot++) {
                            if (selectedSlot == slot) {
                                graphics6.setColor(16777215);
                                // This assumes slotChars holds exactly three characters. With
                                // fewer, slotChars[slot] throws and the catch at the end of the
                                // frame silently drops the rest of the frame. With more, the extra
                                // slots are drawn as extra "ok" buttons.
                                if (slot < 3 && bannerSprite != null) {
                                    bannerSprite.drawPart(graphics6, 38, 37, 6, 3, x3 + 16, (y4 - 3) - 2, 17);
                                    bannerSprite.drawPart(graphics6, 38, 41, 6, 3, x3 + 16, y4 + 32 + 1 + 3, 17);
                                }
                            } else {
                                graphics6.setColor(13190296);
                            }
                            graphics6.drawRect(x3, y4, 32, 32);
                            if (slot < 3) {
                                int centerX = x3 + 16;
                                int centerY = y4 + 16;
                                // charBuffer is reused as one-character scratch for each slot, and
                                // needs at least two bytes for the "ok" label.
                                charBuffer[0] = slotChars[slot];
                                BitmapFont.drawTextRange(0, graphics6, charBuffer, 0, 1, centerX, centerY, 3);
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
                    drawTextBox(infoText, graphics5, textRect[0], textRect[1], textRect[2], textRect[3]);
                    drawFooter(graphics5);
                    break;
                }
                case 9: {
                    Graphics graphics4 = graphics;
                    drawHeader(graphics);
                    BitmapFont.drawText(0, graphics4, getResource(15), Screen.width >> 1, titleY, 3);
                    // The score line is resource 51, three spaces, then the score, anchored at
                    // bottom centre 2 pixels above the content bottom. The list below is shortened
                    // by one font-3 line so that the two do not overlap.
                    BitmapFont.drawText(3, graphics4, new StringBuffer().append(new String(getResource(51))).append("   ").append(score).toString().getBytes(), Screen.width >> 1, contentRect[1] + contentRect[3] - 2, 33);
                    scrollList.paint(graphics4, contentRect[0] + 10, contentRect[1] + 10, contentRect[2] - 20, (contentRect[3] - 20) - BitmapFont.getLineHeight(3), 5);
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
                    if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics3);
                    } else {
                        drawPlayfield(graphics3);
                    }
                    // This overlay state and the three that follow draw the level view first, then
                    // dim it, then draw their own panel on top.
                    drawDimmedRect(graphics3, 0, 0, Screen.width, Screen.height, 50);
                    scrollList.paint(graphics3, 0, 0, Screen.width, Screen.height, 5);
                    break;
                }
                case 17:
                    // slide the playfield up or back down, slowing each frame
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
                    drawPlayfield(graphics);
                    // Undo the shift so that the hint, and anything drawn later in this frame,
                    // uses unshifted coordinates. No undo is needed at offset 0 because the
                    // translate was zero.
                    if (slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                    } else if (!slidingOut && slideOffset > 0) {
                        graphics.translate(0, -slideOffset);
                    }
                    // The hint appears only in subState 6, and only while not hidden.
                    if (subState != 6 || hintHidden) {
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
                    // This is the same slide as state 17, but over the gameplay view and with no
                    // hint.
                    drawGameplay(graphics);
                    if (slidingOut && slideOffset < 0) {
                        graphics.translate(0, -slideOffset);
                        return;
                    } else if (!slidingOut && slideOffset > 0) {
                        graphics.translate(0, -slideOffset);
                        return;
                    } else {
                        return;
                    }
                case 19: {
                    Graphics graphics2 = graphics;
                    if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics2);
                    } else {
                        drawPlayfield(graphics2);
                    }
                    drawDimmedRect(graphics2, 0, 0, Screen.width, Screen.height, 50);
                    scrollList.paint(graphics2, 0, 0, Screen.width, Screen.height, 5);
                    break;
                }
                case 20: {
                    Graphics graphics11 = graphics;
                    if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics11);
                    } else {
                        drawPlayfield(graphics11);
                    }
                    drawDimmedRect(graphics11, 0, 0, Screen.width, Screen.height, 50);
                    drawFrame(graphics11, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
                    drawTextBox(getResource(13), graphics11, textRect[0], textRect[1], textRect[2], textRect[3]);
                    drawFooter(graphics11);
                    break;
                }
                case 21: {
                    Graphics graphics12 = graphics;
                    if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics12);
                    } else {
                        drawPlayfield(graphics12);
                    }
                    drawDimmedRect(graphics12, 0, 0, Screen.width, Screen.height, 50);
                    drawFrame(graphics12, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
                    scrollList.paint(graphics12, textRect[0], textRect[1], textRect[2], textRect[3], 5);
                    drawFooter(graphics12);
                    break;
                }
                case 22: {
                    Graphics graphics13 = graphics;
                    if (TileWorld.isBossLevel(level)) {
                        drawGameplay(graphics13);
                    } else {
                        drawPlayfield(graphics13);
                    }
                    drawDimmedRect(graphics13, 0, 0, Screen.width, Screen.height, 50);
                    scrollList.paint(graphics13, 10, 0, Screen.width - 20, Screen.height, 5);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    // loads the sprites for a stage; the theme picks the pak and image of the themed sprite
    private static void loadStageSprites(int stage, int theme) {
        // For stages 0 to 5 packSprite7 is reloaded. For any other stage it keeps whatever it held
        // before. A failed load is ignored.
        stageCounter = 0;
        currentStage = stage;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                try {
                    packSprite7 = new SpriteImage(65543);
                    break;
                } catch (Exception e) {
                    break;
                }
        }
        // An exception at any step skips every load after it, and the previous sprites stay in the
        // fields.
        try {
            // packSprite8 is read while pak 1 is open. packSprite6 is created only after that pak
            // is closed.
            Resources.loadPak(1);
            packSprite8 = new SpriteImage(65544);
            Resources.closePak();
            packSprite6 = new SpriteImage(65542);
            int i3 = 0;
            int i5 = 0;
            // A theme outside 0 to 3 leaves both values at 0, so pak 0 and image id 0 are
            // requested.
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
            themeSprite = new SpriteImage(i3);
            Resources.closePak();
        } catch (Exception e2) {
        }
    }
}
