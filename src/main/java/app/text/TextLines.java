/*
 * Measures a block of lines once, so painters can lay them out without measuring again. setLines
 * runs measure on each line with the style's font, character spacing and tag registry. It stores
 * each line's width, height and drawn-item count, plus the widest line, the total height and the
 * item total. TextPainter reads these to align and stack lines, and TypewriterText uses the item
 * total to know when its reveal ends.
 */
package app.text;

import app.util.Size;

import javax.microedition.lcdui.Font;

public
class TextLines {
    private TextStyle style;
    private String[] lines;
    private int[] widths;
    private int[] heights;
    private int[] itemCounts;
    private int maxWidth;
    private int totalHeight;
    private int totalItems;
    private int lineCount;

    public TextLines(TextStyle style) {
        this.style = style;
    }

    public void
    setLines(String[] lineTexts) {
        lineCount = lineTexts.length;
        lines = lineTexts;
        // The arrays are replaced on every call, so earlier measurements are discarded.
        widths = new int[lineCount];
        heights = new int[lineCount];
        itemCounts = new int[lineCount];
        maxWidth = 0;
        totalHeight = 0;
        totalItems = 0;
        TagRegistry tagRegistry = style.getTagRegistry();
        Font font = style.getFont();
        int charSpacing = style.getCharSpacing();
        for (int i = 0; i < lineCount; i++) {
            int[] metrics = measure(lines[i], font, charSpacing, tagRegistry);
            int width = metrics[0];
            int height = metrics[1];
            int items = metrics[2];
            widths[i] = width;
            heights[i] = height;
            itemCounts[i] = items;
            if (width > maxWidth) {
                maxWidth = width;
            }
            totalHeight += height;
            totalItems += items;
        }
        int lineSpacing = style.getLineSpacing();
        // Spacing goes only between lines: three lines of height 12 with spacing 2 give 36 + 2 * 2
        // = 40.
        totalHeight += (lineCount - 1) * lineSpacing;
    }

    // Returns {width, height, number of drawn items} of one line
    public static int[] measure(String str, Font font, int charSpacing, TagRegistry registry) {
        int strLength = str.length();
        int lineWidth = 0;
        // The line starts at the font height and grows only when a tag is taller.
        int lineHeight = font.getHeight();
        int itemCount = 0;
        for (int charIndex = 0; charIndex < strLength; charIndex++) {
            char charAt = str.charAt(charIndex);
            Tag tag = null;
            // A backslash that matches no registered tag is measured as an ordinary character.
            if (registry != null && charAt == '\\') {
                tag = registry.findTag(str, charIndex + 1);
            }
            int charWidth = 0;
            int tagLength = 0;
            if (tag != null) {
                int tagType = tag.getType();
                int tagHeight = lineHeight;
                // Types 3 and 4 add width and count as drawn items; any other tag type adds no
                // width and no item.
                switch (tagType) {
                    case 3:
                        SpriteTag spriteTag = (SpriteTag) tag;
                        charWidth = spriteTag.getWidth();
                        tagHeight = spriteTag.getHeight();
                        itemCount++;
                        break;
                    case 4:
                        ImageTag imageTag = (ImageTag) tag;
                        charWidth = imageTag.getWidth();
                        // For an image, getOffsetY serves as its height.
                        tagHeight = imageTag.getOffsetY();
                        itemCount++;
                        break;
                }
                if (tagHeight > lineHeight) {
                    lineHeight = tagHeight;
                }
                tagLength = tag.getLength();
            } else {
                charWidth = font.charWidth(charAt);
                itemCount++;
            }
            // Skips the tag name, and with the loop increment also steps past the backslash, so a
            // matched tag's text is never measured.
            charIndex += tagLength;
            lineWidth += charWidth + charSpacing;
        }
        // Removes the spacing after the last item: widths 5 and 6 with spacing 1 give 5 + 1 + 6 +
        // 1 - 1 = 12.
        lineWidth -= charSpacing;
        int[] result = new int[3];
        result[0] = lineWidth;
        result[1] = lineHeight;
        result[2] = itemCount;
        return result;
    }

    public Size
    getSize() {
        return new Size(maxWidth, totalHeight);
    }

    public int
    getTotalHeight() {
        return totalHeight;
    }

    public int
    getTotalItems() {
        return totalItems;
    }

    public int
    getWidth(int i) {
        return widths[i];
    }

    public int
    getHeight(int i) {
        return heights[i];
    }

    public String
    getLine(int i) {
        return lines[i];
    }

    public int
    getLineCount() {
        return lineCount;
    }

    public TextStyle
    getStyle() {
        return style;
    }
}
