/*
 * Tests tagged text from measuring to painting. TagRegistry resolves backslash tags, TextLines
 * splits lines into measured items under a TextStyle, TextPainter draws them, and TypewriterText
 * reveals them over successive paints. Most checks compare pixel bounding boxes from box against
 * references drawn with MIDP drawString or drawRegion, or against a plain TextPainter. setUp
 * registers a red "r", a blue "b", and "s" and "o", which give a shadow and an outline.
 */
package app.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.util.GlyphSet;
import app.util.Sprite;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TextTest {
    /**
     * Pixel colours are compared as RGB only, since box masks off the alpha byte.
     */
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff;
    static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    Font font;
    TagRegistry tags;

    @BeforeEach
    void setUp() throws Exception {
        HeadlessDevice.init();
        font = Font.getDefaultFont();
        tags = new TagRegistry();
        tags.register(new Tag[] {new ColorTag("r", RED, 0), new ColorTag("b", BLUE, 1),
                new AlignTag("s", (byte) 1), new AlignTag("o", (byte) 2)});
    }

    /**
     * Line spacing is always 2 here; only the character spacing and the registry vary.
     */
    TextLines lines(TagRegistry registry, int charSpacing, String... text) {
        TextLines lines = new TextLines(new TextStyle(font, registry, charSpacing, 2));
        lines.setLines(text);
        return lines;
    }

    static Image image() {
        // A fresh white image for each call, so boxes from earlier paints never mix in.
        return Image.createImage(120, 60);
    }

    /** {minX, minY, maxX, maxY} of the pixels in colour c within rows y0..y1-1, or null. */
    static int[] box(Image image, int c, int y0, int y1) {
        int w = image.getWidth();
        int[] px = new int[w * image.getHeight()];
        image.getRGB(px, 0, w, 0, 0, w, image.getHeight());
        int[] b = null;
        // Runs over the flat pixel index from the start of row y0 to the start of row y1; with w =
        // 120, i = 245 gives x = 5, y = 2.
        for (int i = y0 * w; i < y1 * w; i++) {
            // With c = 0 this finds the black of text drawn with the default colour.
            if ((px[i] & 0xffffff) == c) {
                int x = i % w, y = i / w;
                b = b == null ? new int[] {x, y, x, y}
                        : new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
            }
        }
        return b;
    }

    static int[] box(Image image, int c) {
        return box(image, c, 0, image.getHeight());
    }

    static int[] shift(int[] b, int dx, int dy) {
        return new int[] {b[0] + dx, b[1] + dy, b[2] + dx, b[3] + dy};
    }

    @Test
    void measuresPaintsAndTypesTaggedText() {
        // In Java source "\\r" is a backslash and r, so the second line starts with the red tag.
        TextLines text = lines(tags, 1, "Hi", "\\rOK");
        // Two characters with one gap of spacing 1 between them.
        assertEquals(font.charWidth('H') + 1 + font.charWidth('i'), text.getWidth(0));
        // The colour tag draws nothing but is followed by the spacing, like every item.
        assertEquals(1 + font.charWidth('O') + 1 + font.charWidth('K'), text.getWidth(1));
        // Two font heights plus one line spacing of 2.
        assertEquals(2 * font.getHeight() + 2, text.getTotalHeight());
        // The colour tag is left out of the item count: H, i, O and K make four.
        assertEquals(4, text.getTotalItems());

        Image image = image();
        TextPainter painter = new TextPainter();
        painter.setColor(GREEN);
        painter.paint(image.getGraphics(), text, 10, 5, TOP_LEFT);
        // Top of the second line: the start y, one font height and the line spacing.
        int line2 = 5 + font.getHeight() + 2;
        assertNull(box(image, RED, 0, line2));
        assertNull(box(image, GREEN, line2, 60));
        // The red text begins at least one pixel right of x = 10 because of the spacing after the
        // tag.
        assertTrue(box(image, RED, line2, line2 + font.getHeight())[0] >= 10 + 1);

        TypewriterText typewriter = new TypewriterText();
        typewriter.setColor(GREEN);
        typewriter.setHighlightColor(BLUE);
        typewriter.setText(text);
        // With four items, four paints leave the typewriter unfinished and the fifth finishes it.
        for (int frame = 0; frame < 4; frame++) {
            typewriter.paint(image().getGraphics(), 10, 5, TOP_LEFT);
            assertFalse(typewriter.isFinished());
        }
        Image last = image();
        typewriter.paint(last.getGraphics(), 10, 5, TOP_LEFT);
        assertTrue(typewriter.isFinished());
        assertNull(box(last, BLUE));
        // The finished frame shows no highlight and its red text matches the plain painter's.
        assertArrayEquals(box(image, RED), box(last, RED));
    }

    @Test
    void readsTagsWhereTheRegistryHasThemAndPlainCharactersElsewhere() {
        // The instance initializer sets the tag's type 3 and name "g", making it a glyph tag.
        Tag glyph = new SpriteTag() {
            {
                type = 3;
                name = "g";
            }
        };
        tags.register(new Tag[] {new ColorTag("rr", GREEN, 0), glyph});
        // "\z" is no tag: both characters are drawn items; "\rr" is the first tag registered, "\r".
        TextLines text = lines(tags, 2, "a\\zb", "\\rr", "\\gx");
        // Four drawn characters with three gaps of spacing 2 between them.
        assertEquals(font.charWidth('a') + font.charWidth('\\') + font.charWidth('z') + font.charWidth('b') + 3 * 2,
                text.getWidth(0));
        // Tag, then spacing 2, then the character r.
        assertEquals(2 + font.charWidth('r'), text.getWidth(1));
        // The glyph tag measures 0 wide, then comes the spacing and then x.
        assertEquals(0 + 2 + font.charWidth('x'), text.getWidth(2));
        assertEquals(4 + 1 + 2, text.getTotalItems());
        // A line holding a glyph tag is still one font height tall.
        assertEquals(font.getHeight(), text.getHeight(2));
        // The size's width matches the first line, the widest of the three.
        assertEquals(text.getWidth(0), text.getSize().width);
        // Without a registry a backslash is a character.
        assertEquals(2, lines(null, 0, "\\r").getTotalItems());
    }

    @Test
    void placesEachLineByTheMidpAnchorAsDrawStringDoes() {
        // Each anchor is checked against drawString's black pixels, both without a registry and
        // with one.
        int[] anchors = {TOP_LEFT, Graphics.RIGHT | Graphics.BOTTOM, Graphics.HCENTER | Graphics.BASELINE};
        for (int anchor : anchors) {
            Image expected = image();
            expected.getGraphics().drawString("Wall", 60, 30, anchor);
            for (TagRegistry registry : new TagRegistry[] {null, tags}) {
                Image actual = image();
                new TextPainter().paint(actual.getGraphics(), lines(registry, 0, "Wall"), 60, 30, anchor);
                assertArrayEquals(box(expected, 0), box(actual, 0), "anchor " + anchor);
            }
        }
        // Each line on its own: right-aligned lines of two widths.
        int right = Graphics.TOP | Graphics.RIGHT, h = font.getHeight();
        Image expected = image();
        expected.getGraphics().drawString("Wall", 100, 0, right);
        expected.getGraphics().drawString("iii", 100, h + 2, right);
        Image actual = image();
        new TextPainter().paint(actual.getGraphics(), lines(tags, 0, "Wall", "iii"), 100, 0, right);
        assertArrayEquals(box(expected, 0, 0, h), box(actual, 0, 0, h));
        assertArrayEquals(box(expected, 0, h + 2, 60), box(actual, 0, h + 2, 60));
        // Character spacing spreads the letters with or without a tag registry.
        Image spaced = image(), tagged = image();
        new TextPainter().paint(spaced.getGraphics(), lines(null, 5, "Wall"), 10, 10, TOP_LEFT);
        new TextPainter().paint(tagged.getGraphics(), lines(tags, 5, "Wall"), 10, 10, TOP_LEFT);
        assertArrayEquals(box(tagged, 0), box(spaced, 0));
    }

    @Test
    void drawsShadowAndOutlineInTheBackgroundColourAsStyleAndColourTagsSay() {
        for (String style : new String[] {"s", "o"}) {
            Image plain = image();
            // Reference box h of a plain black H at the same spot.
            new TextPainter().paint(plain.getGraphics(), lines(null, 0, "H"), 20, 20, TOP_LEFT);
            int[] h = box(plain, 0);
            Image image = image();
            TextPainter painter = new TextPainter();
            // Red text on a green background colour; "\b" then turns the effect colour blue.
            painter.setColor(RED);
            painter.setBackgroundColor(GREEN);
            // The painter's own style is plain; the style tag and then "\b" change it in this paint only.
            painter.paint(image.getGraphics(), lines(tags, 0, "\\" + style + "\\bH"), 20, 20, TOP_LEFT);
            assertArrayEquals(h, box(image, RED));
            assertNull(box(image, GREEN));
            // The shadow is the glyph box moved by (1, 1); the outline grows it by one pixel on
            // every side.
            int[] expected = style.equals("s") ? shift(h, 1, 1) : new int[] {h[0] - 1, h[1] - 1, h[2] + 1, h[3] + 1};
            assertArrayEquals(expected, box(image, BLUE));
            image = image();
            // A later paint without tags draws no effect, as the painter's own style is still
            // plain.
            painter.paint(image.getGraphics(), lines(tags, 0, "H"), 20, 20, TOP_LEFT);
            assertNull(box(image, BLUE));
        }
        Image image = image();
        TextPainter painter = new TextPainter();
        painter.setBackgroundColor(BLUE);
        // Effect 1 set on the painter itself gives the same (1, 1) shadow as the "s" tag.
        painter.setEffect((byte) 1);
        painter.paint(image.getGraphics(), lines(null, 0, "H"), 20, 20, TOP_LEFT);
        assertArrayEquals(shift(box(image, 0), 1, 1), box(image, BLUE));
    }

    @Test
    void drawsGlyphAndImageTagsAndStepsTheImageEachPaint() {
        // An 8 by 4 strip: a red 4 by 4 cell on the left, a blue one on the right.
        Image strip = Image.createImage(8, 4);
        Graphics sg = strip.getGraphics();
        sg.setColor(RED);
        sg.fillRect(0, 0, 4, 4);
        sg.setColor(BLUE);
        sg.fillRect(4, 0, 4, 4);
        tags.register(new Tag[] {new SpriteTag() {
            {
                type = 3;
                name = "g";
            }
        }, new ImageTag() {
            {
                type = 4;
                name = "i";
            }
        }});
        TextPainter painter = new TextPainter();
        // Painters take glyph sets and sprites through these fields; both cut the strip into
        // 4-pixel cells.
        painter.glyphSets = new GlyphSet[] {new GlyphSet(strip, 4)};
        painter.sprites = new Sprite[] {new Sprite(strip, 4, 4)};
        // With a TOP anchor at y = 10, the baseline lies one font height lower.
        int baseline = 10 + font.getHeight();
        Image image = image();
        painter.paint(image.getGraphics(), lines(tags, 0, "\\g"), 30, 10, TOP_LEFT);
        // Glyph 0, centred on its (zero) width and standing on the baseline.
        Image expected = image();
        expected.getGraphics().drawRegion(strip, 0, 0, 4, 4, 0, 30, baseline, Graphics.HCENTER | Graphics.BOTTOM);
        assertArrayEquals(box(expected, RED), box(image, RED));
        TextLines picture = lines(tags, 0, "\\i");
        image = image();
        painter.paint(image.getGraphics(), picture, 30, 10, TOP_LEFT);
        // The image tag puts frame 0 with its top-left at (30, baseline), filling 30..33 by
        // baseline..baseline+3.
        assertArrayEquals(new int[] {30, baseline, 33, baseline + 3}, box(image, RED));
        image = image();
        // Painting the same lines again advances the image to its next frame, the blue cell.
        painter.paint(image.getGraphics(), picture, 30, 10, TOP_LEFT);
        assertNull(box(image, RED));
        assertArrayEquals(new int[] {30, baseline, 33, baseline + 3}, box(image, BLUE));
    }

    @Test
    void typewriterHighlightsTheCursorAndShiftsTheItemsBehindIt() {
        TextLines text = lines(tags, 0, "\\rab");
        TypewriterText typewriter = new TypewriterText();
        typewriter.setHighlightColor(BLUE);
        // One offset of 4 pixels: an item is drawn 4 pixels lower on the paint after it is
        // revealed.
        typewriter.setCharOffsets(new byte[] {4});
        typewriter.setText(text);
        Image first = image();
        typewriter.paint(first.getGraphics(), 10, 10, TOP_LEFT);
        int[] a = box(first, BLUE);
        // The first paint shows only "a", in the highlight colour; the red tag has not yet taken
        // effect.
        assertNull(box(first, RED));
        Image second = image();
        typewriter.paint(second.getGraphics(), 10, 10, TOP_LEFT);
        // On the second paint "a" turns red and moves 4 down, while the highlight moves on to "b"
        // to its right.
        assertArrayEquals(shift(a, 0, 4), box(second, RED));
        assertTrue(box(second, BLUE)[0] >= 10 + font.charWidth('a'));
        // Two items and one offset: the third paint still shifts "b", the fourth finishes.
        typewriter.paint(image().getGraphics(), 10, 10, TOP_LEFT);
        assertFalse(typewriter.isFinished());
        Image done = image();
        typewriter.paint(done.getGraphics(), 10, 10, TOP_LEFT);
        assertTrue(typewriter.isFinished());
        assertNull(box(done, BLUE));
        Image painted = image();
        new TextPainter().paint(painted.getGraphics(), text, 10, 10, TOP_LEFT);
        assertArrayEquals(box(painted, RED), box(done, RED));

        // setText starts the reveal over, and finish skips to the end, so the next paint matches
        // the full text.
        typewriter.setText(text);
        typewriter.finish();
        Image skipped = image();
        typewriter.paint(skipped.getGraphics(), 10, 10, TOP_LEFT);
        assertArrayEquals(box(painted, RED), box(skipped, RED));
    }
}
