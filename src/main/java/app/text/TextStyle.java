/*
 * Bundles the settings for drawing text: the font, the tag registry that decides which backslash
 * sequences count as tags, and the character and line spacing. All four are set once in the
 * constructor and are only read afterwards.
 */
package app.text;

import javax.microedition.lcdui.Font;

public
class TextStyle {
    private Font font;
    private TagRegistry tagRegistry;
    private int charSpacing;
    private int lineSpacing;

    /**
     * A null registry reads every backslash as a plain character.
     */
    public TextStyle(Font font, TagRegistry tagRegistry, int charSpacing, int lineSpacing) {
        this.font = font;
        this.tagRegistry = tagRegistry;
        this.charSpacing = charSpacing;
        this.lineSpacing = lineSpacing;
    }

    public Font
    getFont() {
        return font;
    }

    public TagRegistry
    getTagRegistry() {
        return tagRegistry;
    }

    public int
    getCharSpacing() {
        return charSpacing;
    }

    public int
    getLineSpacing() {
        return lineSpacing;
    }
}
