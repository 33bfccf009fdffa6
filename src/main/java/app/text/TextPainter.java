/*
 * Draws measured TextLines at an anchor point, stacking lines downward in a current colour,
 * background colour and effect. Both drawing paths use TextMetrics to turn the anchor and measured
 * sizes into each line's position. In the per-character path, inline tags can change the colour,
 * background or effect partway through the text. They can also draw a glyph from glyphSets or a
 * sprite from sprites. Both arrays must be filled by the caller for any index a tag uses.
 */
package app.text;

import app.util.GlyphSet;
import app.util.Sprite;
import app.util.TextDraw;
import app.util.TextMetrics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public
class TextPainter {
    /**
     * Indexed by SpriteTag.getGlyphSetIndex.
     */
    public GlyphSet[] glyphSets;
    /**
     * Indexed by ImageTag.getIndex.
     */
    public Sprite[] sprites;

    private int color;
    private int backgroundColor;
    /**
     * 0 draws plain text, while 1 and 2 draw through TextDraw's shadow and outline helpers using
     * the background colour; any other value draws no text.
     */
    private byte effect = 0;

    public void
    setColor(int i) {
        color = i;
    }

    public void
    setBackgroundColor(int bgColor) {
        backgroundColor = bgColor;
    }

    public void
    setEffect(byte effect) {
        this.effect = effect;
    }

    public void
    paint(Graphics graphics, TextLines textLines, int x, int y, int anchor) {
        // Text without a tag registry or character spacing goes through the quicker whole-string
        // path.
        if (textLines.getStyle().getTagRegistry() != null || textLines.getStyle().getCharSpacing() != 0) {
            paintTagged(graphics, textLines, x, y, anchor);
        } else {
            paintPlain(graphics, textLines, x, y, anchor);
        }
    }

    private void
    paintPlain(Graphics graphics, TextLines textLines, int x, int y, int anchor) {
        graphics.setColor(color);
        TextStyle style = textLines.getStyle();
        style.getTagRegistry();
        Font font = style.getFont();
        style.getCharSpacing();
        int lineSpacing = style.getLineSpacing();
        int numLines = textLines.getLineCount();
        // TextMetrics turns the anchor, total height and font into the top of the first line.
        int lineY = TextMetrics.offsetY(y, textLines.getTotalHeight(), anchor, font);

        for (int lineIdx = 0; lineIdx < numLines; lineIdx++) {
            String line = textLines.getLine(lineIdx);
            int lineWidth = textLines.getWidth(lineIdx);
            int lineHeight = textLines.getHeight(lineIdx);
            // Each line is placed by its own width, so lines of different widths are aligned one
            // by one to the anchor.
            int lineX = TextMetrics.offsetX(x, lineWidth, anchor);
            int baseline = lineY + lineHeight;

            int textAnchor = Graphics.LEFT | Graphics.BOTTOM;
            switch (effect) {
                case 0:
                    graphics.drawString(line, lineX, baseline, textAnchor);
                    break;
                case 1:
                    TextDraw.drawShadowString(graphics, line, lineX, baseline, color, backgroundColor, textAnchor);
                    break;
                case 2:
                    TextDraw.drawOutlineString(graphics, line, lineX, baseline, color, backgroundColor, textAnchor);
                    break;
            }
            lineY = baseline + lineSpacing;
        }
    }

    private void
    paintTagged(Graphics graphics, TextLines textLines, int x, int y, int anchor) {
        // Tags change only these copies, so colour, background and effect return to the field
        // values at the start of every paint call but carry across lines within one call.
        int color = this.color;
        int backgroundColor = this.backgroundColor;
        byte effect = this.effect;
        int imageX;
        int imageY;
        graphics.setColor(color);
        TextStyle style = textLines.getStyle();
        TagRegistry registry = style.getTagRegistry();
        Font font = style.getFont();
        int charSpacing = style.getCharSpacing();
        int lineSpacing = style.getLineSpacing();
        int lineCount = textLines.getLineCount();
        int lineY = TextMetrics.offsetY(y, textLines.getTotalHeight(), anchor, font);
        for (int line = 0; line < lineCount; line++) {
            String lineText = textLines.getLine(line);
            int lineWidth = textLines.getWidth(line);
            int lineHeight = textLines.getHeight(line);
            int lineX = TextMetrics.offsetX(x, lineWidth, anchor);
            int baseline = lineY + lineHeight;
            for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {
                char ch = lineText.charAt(charIndex);
                Tag tag = null;
                // a backslash may start an inline tag
                if (registry != null && ch == '\\') {
                    tag = registry.findTag(lineText, charIndex + 1);
                }
                int advance = 0;
                int tagAdvance = 0;
                if (tag != null) {
                    switch (tag.getType()) {
                        case 1:
                            // Type 1 tags must be ColorTag; target 0 changes the drawing colour at
                            // once, while target 1 changes only the background used by the shadow
                            // and outline effects.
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
                            // Type 2 switches the effect for the characters that follow.
                            effect = ((AlignTag) tag).getEffect();
                            break;
                        case 3:
                            SpriteTag spriteTag = (SpriteTag) tag;
                            // advance >> 1 is half the reserved width, so a width of 16 puts the
                            // glyph's centre 8 pixels past lineX, with its bottom on the baseline.
                            advance = spriteTag.getWidth();
                            int setIndex = spriteTag.getGlyphSetIndex();
                            int glyphIndex = spriteTag.getGlyphIndex();
                            // Glyph is centred in its reserved width.
                            glyphSets[setIndex].drawGlyph(graphics, glyphIndex, 0, lineX + (advance >> 1), baseline, Graphics.HCENTER | Graphics.BOTTOM);
                            break;
                        case 4:
                            ImageTag imageTag = (ImageTag) tag;
                            advance = imageTag.getWidth();
                            // Example: lineX 40 and offsetX 2 give x 38; baseline 30, offsetY 10
                            // and baseY 1 give y 19.
                            imageX = lineX - imageTag.getOffsetX();
                            imageY = baseline - imageTag.getOffsetY() - imageTag.getBaseY();
                            int spriteIdx = imageTag.getIndex();
                            Sprite sprite = sprites[spriteIdx];
                            sprite.draw(graphics, imageX, imageY);
                            // advance() is called once for each occurrence drawn, so a sprite used
                            // twice in the text is advanced twice per paint.
                            sprite.advance();
                            break;
                    }
                    // A tag takes charSpacing after it like a character, and its name characters
                    // are skipped.
                    tagAdvance = tag.getLength();
                } else {
                    advance = font.charWidth(ch);
                    int textAnchor = Graphics.LEFT | Graphics.BOTTOM;
                    switch (effect) {
                        case 0:
                            graphics.drawChar(ch, lineX, baseline, textAnchor);
                            break;
                        case 1:
                            TextDraw.drawShadowChar(graphics, ch, lineX, baseline, color, backgroundColor, textAnchor);
                            break;
                        case 2:
                            TextDraw.drawOutlineChar(graphics, ch, lineX, baseline, color, backgroundColor, textAnchor);
                            break;
                    }
                }
                charIndex += tagAdvance;
                // Advances x by the item width plus spacing, the same way measure summed the line
                // width, so anchored lines land where they were measured.
                lineX += advance + charSpacing;
            }
            lineY = baseline + lineSpacing;
        }
    }
}
