/*
 * Data for an inline image tag: a sprite index, horizontal and vertical offsets, and an advance
 * width. TextLines uses getOffsetY as the tag's height.
 */
package app.text;

public
class ImageTag extends Tag {
    private int index;
    private int offsetX;
    private int baseY;
    private int width;
    private int offsetY;

    public ImageTag() {
    }

    public int
    getIndex() {
        return index;
    }

    public int
    getOffsetX() {
        return offsetX;
    }

    public int
    getBaseY() {
        return baseY;
    }

    public int
    getWidth() {
        return width;
    }

    public int
    getOffsetY() {
        return offsetY;
    }
}
