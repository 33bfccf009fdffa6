/*
 * Draws a string or a single character in two colours: first copies in the background colour, each
 * offset by one pixel, then the text itself on top.
 */
package app.util;

import javax.microedition.lcdui.Graphics;

/**
 * Text with a copy in the background colour behind it. Each call leaves the Graphics colour at
 * the text colour.
 */
public
class TextDraw {
    public static void
    drawShadowString(Graphics g, String text, int x, int y, int color, int background, int anchor) {
        // The shadow copy sits one pixel right and down and is drawn first, so the text covers all
        // but its edge.
        g.setColor(background);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void
    drawOutlineString(Graphics g, String text, int x, int y, int color, int background, int anchor) {
        // Four copies shifted one pixel left, right, up and down make an outline round the text.
        g.setColor(background);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static void
    drawShadowChar(Graphics g, char ch, int x, int y, int color, int background, int anchor) {
        // Wraps the char as a one-character string and reuses the string path.
        drawShadowString(g, String.valueOf(ch), x, y, color, background, anchor);
    }

    public static void
    drawOutlineChar(Graphics g, char ch, int x, int y, int color, int background, int anchor) {
        drawOutlineString(g, String.valueOf(ch), x, y, color, background, anchor);
    }
}
