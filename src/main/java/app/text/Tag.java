package app.text;

/**
 * An inline tag, written in text as a backslash followed by its name.
 */
public
class Tag {
    /**
     * 1 colour, 2 style, 3 glyph, 4 image; colour and style tags are not drawn items.
     */
    protected int type;
    protected String name;

    /**
     * Set by each subclass constructor; a plain Tag keeps 0, which is none of the listed kinds.
     */
    public int
    getType() {
        return type;
    }

    public String
    getName() {
        return name;
    }

    // The name's length; the backslash before it is skipped by the caller's loop.
    public int
    getLength() {
        return name.length();
    }
}
