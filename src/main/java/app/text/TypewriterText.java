/*
 * Reveals measured TextLines one drawn item per paint call, highlights the newest item, and shifts
 * the few items behind it vertically. setText resets the cursor, each paint moves it forward and
 * redraws every item up to it, and finish jumps past the end so all text is drawn normally. Items
 * are characters and sprite or image tags; colour and effect tags take effect as they are passed
 * but do not count. Tags and effects are otherwise handled as in TextPainter's per-character path.
 */
package app.text;

import app.util.GlyphSet;
import app.util.Sprite;
import app.util.TextDraw;
import app.util.TextMetrics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public
class TypewriterText {
    public GlyphSet[] glyphSets;
    public Sprite[] sprites;

    private int color;
    private int background;
    private int highlightColor;
    private byte effect = 0;
    /**
     * Number of the newest revealed item; -1 before the first paint.
     */
    private int cursorPos;
    private int totalItems;
    private boolean finished;
    /**
     * Vertical offsets for the items just behind the cursor, oldest first.
     */
    private byte[] charOffsets;
    private byte charOffsetCount;
    private TextLines text;

    public void
    setColor(int c) {
        color = c;
    }

    public void
    setBackground(int i) {
        background = i;
    }

    public void
    setHighlightColor(int i) {
        highlightColor = i;
    }

    public void
    setEffect(byte b) {
        effect = b;
    }

    public void
    setCharOffsets(byte[] offsets) {
        charOffsets = offsets;
        // A null array means no items are shifted.
        charOffsetCount = offsets != null ? (byte) offsets.length : 0;
    }

    public void
    setText(TextLines textLines) {
        text = textLines;
        cursorPos = -1;
        // Must be called before paint, which reads text and totalItems.
        totalItems = text.getTotalItems();
        finished = false;
    }

    public void
    finish() {
        // Puts the cursor beyond every item and every shifted position, so nothing is highlighted
        // or offset: with 5 items and 2 offsets it becomes 8, and neither the shifted range 6 to 7
        // nor the cursor holds an item.
        cursorPos = totalItems + charOffsetCount + 1;
        finished = true;
    }

    public void
    paint(Graphics graphics, int x, int y, int anchor) {
        if (!finished) {
            // The cursor keeps moving for charOffsetCount calls after the last item so the
            // trailing offsets settle: with 5 items and 2 offsets it runs 0 to 6, and the call
            // that reaches 7 finishes.
            cursorPos++;
            if (cursorPos > totalItems - 1 + charOffsetCount) {
                finish();
            }
        }
        paintUpToCursor(graphics, text, x, y, anchor);
    }

    private void
    paintUpToCursor(Graphics graphics, TextLines textLines, int x, int y, int anchor) {
        // Tag changes stay local to this call.
        int color = this.color;
        int backgroundColor = this.background;
        byte effect = this.effect;
        int imageX;
        int savedColor;
        graphics.setColor(color);
        TextStyle style = textLines.getStyle();
        TagRegistry registry = style.getTagRegistry();
        Font font = style.getFont();
        int charSpacing = style.getCharSpacing();
        int lineSpacing = style.getLineSpacing();
        int lineCount = textLines.getLineCount();
        int lineY = TextMetrics.offsetY(y, textLines.getTotalHeight(), anchor, font);
        // Starts at -1 so the first counted item gets number 0, matching the cursor's numbering.
        int drawCount = -1;
        // Items numbered from cursorPos - charOffsetCount through cursorPos - 1 get offsets.
        int firstShifted = cursorPos - charOffsetCount;
        int lastShifted = cursorPos - 1;
        for (int line = 0; line < lineCount; line++) {
            String lineText = textLines.getLine(line);
            int lineWidth = textLines.getWidth(line);
            int lineHeight = textLines.getHeight(line);
            int lineX = TextMetrics.offsetX(x, lineWidth, anchor);
            int baseline = lineY + lineHeight;
            for (int charIdx = 0; charIdx < lineText.length(); charIdx++) {
                char charAt = lineText.charAt(charIdx);
                Tag tag = null;
                if (registry != null && charAt == '\\') {
                    tag = registry.findTag(lineText, charIdx + 1);
                }
                int advance = 0;
                int tagAdvance = 0;
                // color and style tags are not counted as drawn items
                boolean countsAsChar = true;
                if (tag != null) {
                    int tagType = tag.getType();
                    if (tagType == 1 || tagType == 2) {
                        countsAsChar = false;
                    }
                }
                // Uncounted tags keep the previous item's number, so a colour tag right after the
                // cursor item is still applied before the early return.
                if (countsAsChar) {
                    drawCount++;
                }
                // Nothing after the cursor is drawn, and returning also skips every remaining
                // line.
                if (drawCount > cursorPos) {
                    return;
                }
                // the items just behind the cursor are shifted vertically
                int charY = baseline;
                if (drawCount >= firstShifted && drawCount <= lastShifted) {
                    for (int offsetIdx = charOffsetCount; offsetIdx >= 1; offsetIdx--) {
                        // Item cursorPos - k takes charOffsets[count - k]: with offsets {-3, -1}
                        // and cursor 10, item 8 uses -3, item 9 uses -1, and item 10 stays on the
                        // baseline.
                        if (drawCount == cursorPos - offsetIdx) {
                            charY = baseline + charOffsets[charOffsetCount - offsetIdx];
                            break;
                        }
                    }
                }
                if (tag != null) {
                    switch (tag.getType()) {
                        case 1:
                            ColorTag colorTag = (ColorTag) tag;
                            int colorValue = colorTag.getColor();
                            switch (colorTag.getTarget()) {
                                case 0:
                                    color = colorValue;
                                    graphics.setColor(color);
                                    break;
                                case 1:
                                    backgroundColor = colorValue;
                                    break;
                            }
                            break;
                        case 2:
                            effect = ((AlignTag) tag).getEffect();
                            break;
                        case 3:
                            SpriteTag spriteTag = (SpriteTag) tag;
                            advance = spriteTag.getWidth();
                            int setIndex = spriteTag.getGlyphSetIndex();
                            int glyphIndex = spriteTag.getGlyphIndex();
                            // Glyphs and images are drawn at charY, so they shift like characters.
                            glyphSets[setIndex].drawGlyph(graphics, glyphIndex, 0, lineX + (advance >> 1), charY, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 4:
                            ImageTag imageTag = (ImageTag) tag;
                            advance = imageTag.getWidth();
                            imageX = lineX - imageTag.getOffsetX();
                            int imageY = charY - imageTag.getOffsetY() - imageTag.getBaseY();
                            int index = imageTag.getIndex();
                            Sprite sprite = sprites[index];
                            sprite.draw(graphics, imageX, imageY);
                            sprite.advance();
                            break;
                    }
                    tagAdvance = tag.getLength();
                } else {
                    advance = font.charWidth(charAt);
                    int textAnchor = Graphics.LEFT | Graphics.BOTTOM;
                    // The newest character is drawn in highlightColor without the effect, then the
                    // colour is restored so later characters keep the tag colour; a sprite or
                    // image at the cursor gets no highlight.
                    if (drawCount == cursorPos) {
                        savedColor = graphics.getColor();
                        graphics.setColor(highlightColor);
                        graphics.drawChar(charAt, lineX, charY, textAnchor);
                        graphics.setColor(savedColor);
                    } else {
                        switch (effect) {
                            case 0:
                                graphics.drawChar(charAt, lineX, charY, textAnchor);
                                break;
                            case 1:
                                TextDraw.drawShadowChar(graphics, charAt, lineX, charY, color, backgroundColor, textAnchor);
                                break;
                            case 2:
                                TextDraw.drawOutlineChar(graphics, charAt, lineX, charY, color, backgroundColor, textAnchor);
                                break;
                        }
                    }
                }
                charIdx += tagAdvance;
                lineX += advance + charSpacing;
            }
            lineY = baseline + lineSpacing;
        }
    }

    /**
     * Becomes true on the paint that moves the cursor past the last shifted position, or as soon
     * as finish() is called.
     */
    public boolean
    isFinished() {
        return finished;
    }
}
