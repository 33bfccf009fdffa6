/*
 * Data for an inline glyph tag: the glyph set and glyph to draw, the width it reserves and the
 * height it adds to a line.
 */
package app.text;

public
class SpriteTag extends Tag {
    private int glyphSetIndex;
    private int glyphIndex;
    private int width;
    private int height;

    public SpriteTag() {
    }

    public int
    getGlyphIndex() {
        return glyphIndex;
    }

    public int
    getWidth() {
        return width;
    }

    public int
    getHeight() {
        return height;
    }

    public int
    getGlyphSetIndex() {
        return glyphSetIndex;
    }
}
