package app.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A strip of equal-width glyphs, side by side in one image.
 */
public
class GlyphSet {
    private Image image;
    private int glyphWidth;

    public GlyphSet(Image image, int glyphWidth) {
        this.image = image;
        this.glyphWidth = glyphWidth;
    }

    public void
    drawGlyph(Graphics g, int index, int transform, int x, int y, int anchor) {
        // The glyph's column starts at index * glyphWidth: index 3 of 8-wide glyphs starts at x
        // 24; each glyph is the whole image height.
        g.drawRegion(image, index * glyphWidth, 0, glyphWidth, image.getHeight(), transform, x, y, anchor);
    }
}
