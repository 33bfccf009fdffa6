// Writes the data files the game reads into src/main/resources (layouts in
// ../shared/notes/formats.md): fonts and UI images (pak 1), flat placeholder pictures (paks 33-36),
// the language list and English text table, the sound tones (loose /N.res files), and the levels:
// level files, tile sheets (pak 37), sprites (paks 2-32), backgrounds and faces (paks 39-42).
// Run from the project root: java tools/MakeResources.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;
import java.util.zip.*;
import javax.sound.midi.*;

public class MakeResources {
    static final String OUT = "src/main/resources/";
    /**
     * png() maps this colour to index 0 only when it is pal[0]; plte() stores it as black, and
     * tRNS makes index 0 transparent.
     */
    static final int CLEAR = 0x00FF00FF; // drawing colour that becomes the transparent index 0

    public static void main(String[] args) throws Exception {
        new File(OUT).mkdirs();
        String dv = "/usr/share/fonts/truetype/dejavu/";
        // The fonts come from a fixed system folder; if a file is missing createFont throws and no
        // data file is written.
        Font big = Font.createFont(Font.TRUETYPE_FONT, new File(dv + "DejaVuSans-Bold.ttf")).deriveFont(13f);
        Font small = Font.createFont(Font.TRUETYPE_FONT, new File(dv + "DejaVuSans.ttf")).deriveFont(11f);
        // Index 0 clear, 1 letter colour, 2 shadow colour, as font() draws them.
        int[] white = {CLEAR, 0xFFFFFF, 0x202030}, yellow = {CLEAR, 0xFFD820, 0x402000};
        // Pak 1 below holds the yellow palette as bare PLTE chunks (entries 0 and 5), not PNG
        // files; entry 9 has length 0.
        byte[][] f0 = font(big, white), f1 = font(small, white);
        // pak 1: 0 palette of font 2, 1-2 font 0 sheet/info, 3-4 font 1 sheet/info, 5 palette of font 3,
        // 6-8 HUD icons, 9 unused, 10 menu frame, 11 UI icon sheet, 12-14 faces.
        pak(1, null, chunk("PLTE", plte(yellow)), null, f0[0], null, f0[1], null, f1[0], null, f1[1],
            null, chunk("PLTE", plte(yellow)),
            null, flat(12, 12, 0xE08020), null, flat(12, 12, 0x40A0E0), null, flat(12, 12, 0x60C040),
            null, new byte[0], null, frame(), null, icons(),
            null, flat(40, 48, 0x9070C0), null, flat(40, 48, 0x50A090), null, flat(40, 48, 0xC07060));
        // pak() arguments alternate name and data; a null name is stored as hash 0, so such
        // entries are found by index only. 320 x 208 is the screen size the tests check against.
        pak(33, null, flat(320, 208, 0x203860), null, flat(320, 208, 0x305030));
        pak(34, null, flat(320, 4, 0xA6C09F), null, flat(320, 24, 0x3C5A46));
        // Entry 1 is also found by name: its stored hash is "title_screen_en.png".hashCode().
        pak(35, null, flat(320, 208, 0x284878), "title_screen_en.png", flat(200, 60, 0xD0A030));
        pak(36, null, flat(320, 208, 0x402850));
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        // One language: a count byte, then the name and the file, each with a one-byte length, so
        // each must stay under 256 bytes.
        m.write(1);
        for (String s : new String[] {"English", "en.dat"}) { m.write(s.length()); m.write(s.getBytes("ISO-8859-1")); }
        write("multi.dat", m.toByteArray());
        DataOutputStream t = new DataOutputStream(new FileOutputStream(OUT + "en.dat"));
        t.writeInt(TEXTS.length);
        // ISO-8859-1 gives one byte per character; the s16 length limits an entry to 32767 bytes.
        for (String s : TEXTS) { byte[] b = s.getBytes("ISO-8859-1"); t.writeShort(b.length); t.write(b); }
        t.close();
        // Sounds: SOUND_INFO row i -> loose file /(100+i).res, a MIDI tone after 4 header bytes.
        for (int i = 0; i < TUNES.length; i++)
            if (TUNES[i] != null) write((100 + i) + ".res", midi(TUNES[i]));
        // Levels writes paks 2-32, 37 and 39-42; pak() overwrites a file, so those numbers must
        // not meet paks 1 and 33-36 written above.
        Levels.write();
    }

    // Font sheet (palette PNG: 0 clear, 1 letter, 2 shadow) and info, glyphs cut tight to the ink.
    static byte[][] font(Font f, int[] pal) throws IOException {
        // '?' takes glyph index 0, then the rest of printable ASCII 33-126 follows in order: 94
        // glyphs in all.
        String chars = "?";
        for (char c = 33; c < 127; c++) if (c != '?') chars += c;
        int n = chars.length(), asc = 40;
        BufferedImage[] g = new BufferedImage[n];
        // top and bottom are shared by all glyphs, so every glyph gets the same height; x0 and x1
        // are per glyph.
        int top = 99, bottom = 0;
        int[][] ink = new int[n][];
        for (int i = 0; i < n; i++) {
            g[i] = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D d = g[i].createGraphics();
            d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            d.setFont(f);
            d.setColor(Color.WHITE);
            // Each glyph is drawn alone in a 40 x 60 image, left edge at x 10, baseline at y 40.
            d.drawString(chars.substring(i, i + 1), 10, asc);
            int x0 = 99, x1 = -1;
            for (int y = 0; y < 60; y++) for (int x = 0; x < 40; x++) if ((g[i].getRGB(x, y) & 0xFF) > 0) {
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
            }
            ink[i] = new int[] {x0, x1};
        }
        // Positions are stored as single bytes, so the sheet width of 254 keeps x below 256, and
        // the sheet must stay under 256 rows high. h is the ink height plus one row for the
        // shadow.
        int h = bottom - top + 2, sw = 254, x = 1, y = 0;
        int[][] pos = new int[n][];
        for (int i = 0; i < n; i++) {
            int w = ink[i][1] - ink[i][0] + 3; // ink, shadow column, one gap column shared with the next glyph
            // A glyph that would pass the right edge starts a new row h lower.
            if (x + w > sw) { x = 1; y += h; }
            pos[i] = new int[] {x, y, w};
            x += w;
        }
        BufferedImage s = new BufferedImage(sw, y + h, BufferedImage.TYPE_INT_RGB);
        fill(s, CLEAR);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        // Header: line height h + 1, then the glyph count; each glyph then takes eight bytes.
        info.write(h + 1);
        info.write(n);
        for (int i = 0; i < n; i++) {
            // yy stops before h - 1, the ink height, leaving the cell's last row for the shadow.
            for (int yy = 0; yy < h - 1; yy++) for (int xx = 0; xx <= ink[i][1] - ink[i][0]; xx++)
                if ((g[i].getRGB(xx + ink[i][0], yy + top) & 0xFF) > 0) {
                    int px = pos[i][0] + xx, py = pos[i][1] + yy;
                    s.setRGB(px, py, pal[1]);
                    // The shadow goes one pixel down and right, only onto clear pixels; ink drawn
                    // later still covers it.
                    if ((s.getRGB(px + 1, py + 1) & 0xFFFFFF) == CLEAR) s.setRGB(px + 1, py + 1, pal[2]);
                }
            // The character is written as its low byte.
            info.write(pos[i][0]); info.write(pos[i][1]);
            info.write(0); info.write(pos[i][2]);
            info.write(0); info.write(h);
            info.write(1); info.write(chars.charAt(i));
        }
        return new byte[][] {png(s, pal), info.toByteArray()};
    }

    static BufferedImage img(int w, int h) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(b, CLEAR);
        return b;
    }

    static void fill(BufferedImage b, int c) {
        Graphics2D d = b.createGraphics();
        d.setColor(new Color(c));
        d.fillRect(0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * One-entry palette: every pixel maps to index 0, opaque since c is not CLEAR.
     */
    static byte[] flat(int w, int h, int c) throws IOException {
        BufferedImage b = img(w, h);
        fill(b, c);
        return png(b, new int[] {c});
    }

    // Menu frame: 4-pixel border pieces (corners at x 0 and 33, edges between), clear inside.
    static byte[] frame() throws IOException {
        BufferedImage b = img(37, 16);
        Graphics2D d = b.createGraphics();
        d.setColor(new Color(0xD8E0F0)); d.drawRect(0, 0, 36, 15);
        d.setColor(new Color(0x6070A0)); d.drawRect(1, 1, 34, 13);
        return png(b, new int[] {CLEAR, 0xD8E0F0, 0x6070A0});
    }

    // UI icon sheet, 44x44: flat triangles and bars at the source rectangles the code cuts.
    static byte[] icons() throws IOException {
        int[] pal = {CLEAR, 0xFFFFFF, 0xFFD820, 0x808890};
        BufferedImage b = img(44, 44);
        Graphics2D d = b.createGraphics();
        for (int row = 0; row < 2; row++) {
            int y = row * 11, c = pal[1 + row];
            tri(d, c, 1, y + 5, 9, y + 1, 9, y + 9);      // left arrow
            tri(d, c, 16, y + 1, 12, y + 9, 20, y + 9);   // up arrow
            tri(d, c, 27, y + 9, 23, y + 1, 31, y + 1);   // down arrow
            tri(d, c, 42, y + 5, 34, y + 1, 34, y + 9);   // right arrow
        }
        tri(d, pal[1], 1, 28, 12, 23, 12, 33);            // back (0,22,14,13)
        tri(d, pal[1], 21, 25, 15, 22, 15, 28);           // next (14,22,8,7)
        d.setColor(new Color(pal[3])); d.fillRect(34, 24, 9, 3); // hint (33,22,11,7)
        tri(d, pal[1], 6, 43, 1, 36, 11, 36);             // page arrow on (0,35,12,9)
        tri(d, pal[3], 18, 43, 13, 36, 23, 36);           // page arrow off (12,35,12,9)
        d.setColor(new Color(pal[3])); d.fillRect(24, 37, 14, 7); // toggle knob
        tri(d, pal[1], 41, 37, 38, 39, 43, 39);           // small up (38,37,6,3)
        tri(d, pal[1], 41, 43, 38, 41, 43, 41);           // small down (38,41,6,3)
        return png(b, pal);
    }

    static void tri(Graphics2D d, int c, int x1, int y1, int x2, int y2, int x3, int y3) {
        d.setColor(new Color(c));
        d.fillPolygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3);
    }

    // Palette PNG (colour type 3, 8 bits); index 0 is transparent when it is the CLEAR colour.
    static byte[] png(BufferedImage b, int[] pal) throws IOException {
        int w = b.getWidth(), h = b.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Filter type 0 (none) starts every scanline.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // Colours missing from pal take its last index, since the search stops there.
                int c = b.getRGB(x, y) & 0xFFFFFF, k = 0;
                while (k < pal.length - 1 && pal[k] != c) k++;
                raw.write(k);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream zo = new DeflaterOutputStream(z, new Deflater(9));
        zo.write(raw.toByteArray());
        zo.close();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        // Width and height are 4-byte big-endian with only the low 16 bits set, so both must be
        // under 65536; then bit depth 8 and colour type 3 (palette).
        o.write(chunk("IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0}));
        o.write(chunk("PLTE", plte(pal)));
        // A one-entry tRNS makes index 0 fully transparent and leaves every other index opaque.
        if (pal[0] == CLEAR) o.write(chunk("tRNS", new byte[] {0}));
        o.write(chunk("IDAT", z.toByteArray()));
        o.write(chunk("IEND", new byte[0]));
        return o.toByteArray();
    }

    static byte[] plte(int[] pal) {
        byte[] p = new byte[pal.length * 3];
        for (int i = 0; i < pal.length; i++) {
            int c = pal[i] == CLEAR ? 0 : pal[i];
            p[i * 3] = (byte) (c >> 16); p[i * 3 + 1] = (byte) (c >> 8); p[i * 3 + 2] = (byte) c;
        }
        return p;
    }

    // A whole PNG chunk: length, type, data, CRC of type and data.
    static byte[] chunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("ISO-8859-1"));
        crc.update(data);
        d.writeInt((int) crc.getValue());
        return o.toByteArray();
    }

    // Pak: s16 count; count x {s32 hash of the name or 0, s32 offset, s32 length}; payloads in order.
    static void pak(int n, Object... e) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(o);
        // The header is 2 bytes plus 12 per entry, and offsets count from the start of the file:
        // three entries put the first payload at 38. An odd argument count drops the last name.
        int count = e.length / 2, off = 2 + 12 * count;
        d.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte[] b = (byte[]) e[i * 2 + 1];
            // The hash is String.hashCode, which a reader must reproduce to find an entry by name.
            d.writeInt(e[i * 2] == null ? 0 : e[i * 2].hashCode());
            d.writeInt(off);
            d.writeInt(b.length);
            off += b.length;
        }
        for (int i = 0; i < count; i++) d.write((byte[]) e[i * 2 + 1]);
        write(n + ".pak", o.toByteArray());
    }

    static void write(String name, byte[] b) throws IOException {
        try (FileOutputStream f = new FileOutputStream(OUT + name)) { f.write(b); }
    }

    // A short tone: program, then notes (MIDI key, length in eighths; key 0 is a rest).
    static byte[] midi(int[] tune) throws Exception {
        // Four ticks per quarter note make an eighth two ticks, hence the * 2 below.
        Sequence s = new Sequence(Sequence.PPQ, 4);
        Track t = s.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, tune[0], 0), 0));
        long tick = 0;
        // Notes come in pairs after the program, so a tune must have odd length.
        for (int i = 1; i < tune.length; i += 2) {
            long end = tick + tune[i + 1] * 2;
            // A rest (key 0) only moves the time on.
            if (tune[i] > 0) {
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, tune[i], 96), tick));
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, tune[i], 0), end));
            }
            tick = end;
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Four zero bytes go ahead of the MIDI file; the test reads "MThd" after them.
        o.write(new byte[4]);
        MidiSystem.write(s, 0, o);
        return o.toByteArray();
    }

    // Rows of SOUND_INFO that the code plays; null rows have no sound (-1).
    static final int[][] TUNES = new int[24][];
    static {
        // Null rows get no file, so file numbers keep the row index: row 23 is /123.res.
        TUNES[0] = new int[] {80, 67, 1, 63, 1, 60, 3};                  // life lost
        TUNES[1] = new int[] {80, 60, 1, 64, 1, 67, 1, 72, 3};           // title
        TUNES[2] = new int[] {80, 60, 1, 62, 1, 64, 1, 67, 1, 64, 1, 62, 1, 60, 2}; // group 1 level
        TUNES[3] = new int[] {80, 62, 1, 65, 1, 69, 1, 65, 1, 62, 2};    // group 2 level
        TUNES[4] = new int[] {80, 64, 1, 67, 1, 71, 1, 67, 1, 64, 2};    // group 3 level
        TUNES[5] = new int[] {80, 57, 1, 60, 1, 64, 1, 60, 1, 57, 2};    // group 4 level
        TUNES[6] = new int[] {80, 48, 1, 0, 1, 48, 1, 0, 1, 47, 3};      // boss appears
        TUNES[7] = new int[] {80, 60, 1, 64, 1, 67, 1, 72, 1, 76, 1, 79, 4}; // win
        TUNES[8] = new int[] {80, 84, 1};                                 // shot
        TUNES[10] = new int[] {80, 72, 1, 76, 2};                         // results
        TUNES[16] = new int[] {80, 79, 1};                                // ball
        TUNES[23] = new int[] {80, 72, 4};                                // splash
    }

    // English text table; the index is the entry number the code reads.
    static final String[] TEXTS = {
        "Loading...", "Turn sound on?", "", "", "", "Reset progress", "Options", "Help", "About",
        "New game", "Continue", "Exit", "High scores",
        // 13 help, 14 about: paged text; } left & centre { right, # new line, ` new page
        "&How to play#}Run to the door at the end of each level. In chase levels, do not let your rival"
            + " get too far ahead of you. Pick up items and coins for bonus points, and keep your lives."
            + "`&Keys#}4 / 6: run left / right#2: jump#5: shoot, while you have shots#*: show or hide the key hint"
            + "#Right soft key: pause`&Pause menu#}Resume, change the volume, read this help or quit to the"
            + " main menu. Your progress is saved after every level.",
        "&A small platform game#}Run, jump and shoot your way through sixteen levels in four worlds."
            + "#Version 1.0`&Thanks#}Thank you for playing!",
        "Choose level", "Yes", "No", "Erase saved progress?", "", "Exit the game?", "", "Play the tutorial?",
        // 23-26 end-of-round lines: game over; the rival got away
        "GAME", "OVER", "TOO", "SLOW!",
        "NEW HIGH SCORE", "Enter your initials", "THE END", "Continue?", "Resume", "Quit",
        "Quit to main menu?", "Press 5 to go on", "Level complete", "", "",
        // 38-39 pause message, drawn with the phone's own font
        "Game paused", "Press * to go on",
        // 40-43 volume row: left, unused, centre, right
        "Low", "", "Volume", "High",
        // 44-50 result rows, 51 score prefix
        "Chase bonus", "Points", "Items", "Coins", "No hit bonus", "Total", "Boss bonus", "Score:",
        // 52-71 level names (the code uses 52-54, 57-68 and 71)
        "1-1 Shore Path", "1-2 Shore Rocks", "1-3 Shore Cliffs", "Extra 1", "Extra 2", "1-4 Shore Boss",
        "2-1 Deep Caves", "2-2 Cave Lake", "2-3 Cave Bridge", "2-4 Cave Boss",
        "3-1 Reef Garden", "3-2 Reef Maze", "3-3 Reef Wreck", "3-4 Reef Boss",
        "4-1 Old Town", "4-2 Town Roofs", "4-3 Town Gate", "Extra 3", "Extra 4", "4-4 Town Boss",
        // 72 ending text (paged)
        "&Well done!#}You got back everything that was taken and the town is safe again.`"
            + "}Thank you for playing. Try again to beat your best score!",
        // 73-94 talk lines
        "Welcome! This first level shows you how to move. Read the tips as they come up.",
        "Hey, you! Someone took the keys to the old tower.",
        "Which way did they go?",
        "Along the shore. If you hurry you can still catch them!",
        "Wait for me, I am coming too!",
        "No time to lose. Go, go, go!",
        "Watch out, here it comes! Jump to dodge it.",
        "The caves are dark and full of tricks. Stay close to the walls.",
        "So you followed me all the way down here?",
        "Give back what you took!",
        "Catch me first, if you can!",
        "The cave is shaking... run for the exit!",
        "The reef is just ahead. Keep your eyes open.",
        "You will never get past me!",
        "We will see about that.",
        "Then try and stop this!",
        "Hit it from above, it is the only way.",
        "The town is the last stop. Almost there!",
        "This is where it ends.",
        "Everything goes back where it belongs.",
        "Not yet! I still have one more trick.",
        "It is over. Thank you for your help!",
        // 95-101 tutorial pop-ups, 102 key hint line, 103-104 tutorial pop-ups
        "Careful! Touching this hurts. Jump over it.",
        "Pick this up to get more shots. Press 5 to shoot.",
        "Press 2 to jump. Hold 4 or 6 while jumping to go further.",
        "Items like this one give you points. Walk into them.",
        "Coins add a bonus at the end of the level.",
        "Walk into the door to finish the level.",
        "This clock slows your rival down for a while.",
        "4/6 run  2 jump  5 shoot  * hide",
        "Stomp on enemies by landing on their heads.",
        "Hearts give you an extra life.",
        // 105-108 talk lines before the boss fights
        "Something big is coming. Get ready!",
        "Here it is again, and it looks angry.",
        "The ground is shaking. Stay on your feet!",
        "The last fight. Give it everything you have!",
    };
}

// The levels: files, tile sheets, sprites and level art, all flat placeholders.
class Levels {
    // Sprite sheets: name, pak, width, height, colour, look of frame 2 (0 grey, 1 laser beam, 2 faded,
    // 3 a 16x16 ball, also shown for state 8), then the points of the sprite if it has any.
    static final Object[][] SPRITES = {
        {"bob", 4, 14, 24, 0xF0E040, 0}, {"plankton_robot", 11, 20, 24, 0xC03030, 0},
        {"doodle_bob", 7, 20, 24, 0x9090A0, 0}, {"bubble_bass", 9, 20, 24, 0x3070C0, 0},
        {"dutchman", 5, 20, 24, 0x40B0A0, 0}, {"obj_effects", 3, 8, 8, 0xFFFFFF, 0},
        {"meta_boss", 25, 16, 16, 0xFF00FF, 0}, {"meta_end_level", 25, 24, 32, 0x905020, 0},
        {"obj_sandy", 25, 10, 24, 0xE0E0E0, 2}, {"obj_item_hamburguer", 22, 10, 10, 0xF0C020, 0},
        {"obj_item_gary", 22, 12, 12, 0xE070C0, 0}, {"obj_item_patrick", 22, 12, 12, 0xF08080, 0},
        {"obj_bucket_fish", 25, 12, 10, 0x80C0F0, 0}, {"obj_shell", 25, 12, 12, 0xF04060, 0},
        {"obj_item_remote_control", 22, 12, 12, 0x80F080, 0}, {"obj_fish", 25, 16, 14, 0xE08030, 0},
        {"obj_nerd_fish", 25, 16, 14, 0xA050E0, 0}, {"obj_spike_01", 29, 16, 8, 0xC0C0C0, 0},
        {"obj_lavahole", 25, 12, 12, 0xFF5010, 0}, {"obj_trap_light", 32, 16, 8, 0x808080, 1},
        {"obj_fly_plataform_01", 25, 48, 8, 0xA08060, 0}, {"obj_fly_plataform_02", 25, 48, 8, 0x806040, 0},
        {"obj_bubble_plataform_01", 13, 32, 8, 0x60D0F0, 2}, {"obj_switch", 32, 16, 16, 0xD0A000, 2},
        {"arrow", 2, 16, 16, 0xFFFFFF, 0}, {"robot_bob", 28, 32, 32, 0xB04040, 3},
        {"mr_krabs", 24, 32, 32, 0xD05030, 3}, {"obj_big_jelly", 30, 32, 32, 0xE080E0, 3},
        {"obj_patrick", 27, 32, 32, 0xF0A0B0, 3}, {"bkg_house_boss_01", 16, 48, 24, 0x707890, 0, new int[] {4, -14, 20, -14, 36, -14}},
        {"obj_bubble_machine", 31, 32, 32, 0x8090A0, 0},
    };
    // Map characters: kind, sprite, param (half-tiles of travel either way for movers, trigger slot
    // for pairs). 'k' is where the rival starts again after a restart from the checkpoint 'K'.
    static final Object[][] LEGEND = {
        {'P', 58, "bob", 0}, {'M', 126, "meta_boss", 0}, {'k', 42, "meta_boss", 0}, {'T', 41, "meta_boss", 0},
        {'D', 125, "meta_end_level", 0}, {'K', 97, "obj_sandy", 0}, {'c', 101, "obj_item_hamburguer", 0},
        {'i', 93, "obj_item_gary", 0}, {'s', 96, "obj_item_patrick", 0}, {'a', 104, "obj_bucket_fish", 0},
        {'l', 102, "obj_shell", 0}, {'f', 98, "obj_item_remote_control", 0}, {'e', 74, "obj_fish", 3},
        {'n', 112, "obj_nerd_fish", 3}, {'x', 106, "obj_spike_01", 0}, {'h', 105, "obj_lavahole", 0},
        {'L', 71, "obj_trap_light", 0}, {'_', 80, "obj_fly_plataform_01", 3},
        {'|', 86, "obj_fly_plataform_02", -4}, {'1', 116, "obj_bubble_plataform_01", 0},
        {'2', 117, "obj_bubble_plataform_01", 1}, {'B', 118, "obj_switch", 0}, {'Q', 119, "obj_switch", 0},
        {'G', 122, "bkg_house_boss_01", 0}, {'A', 120, "obj_bubble_machine", 0},
    };
    /**
     * These four arrays are indexed by group 0-3.
     */
    static final String[] RIVALS = {"plankton_robot", "doodle_bob", "bubble_bass", "dutchman"};
    static final String[] BOSSES = {"robot_bob", "mr_krabs", "obj_big_jelly", "obj_patrick"};
    static final int[] BOSS_KINDS = {64, 67, 65, 69};
    static final int[] GROUP_COLOURS = {0x8A6A3A, 0x5A5A6E, 0x2E7A6A, 0x7A4A5A};
    /**
     * A TreeMap writes the paks in number order; within a pak, entries keep the order of add()
     * calls, which is their index.
     */
    static final Map<Integer, List<Object>> PAKS = new TreeMap<>();

    static void write() throws Exception {
        // Sprites are added before the tile sheets and art, so reordering SPRITES or these calls
        // renumbers pak entries.
        for (Object[] sp : SPRITES) sprite(sp);
        for (int g = 0; g < 4; g++) {
            int c = GROUP_COLOURS[g];
            // Tile sheet: 0-15 solid blocks (the value is the block's flags), 16 ledge, 17 decoration.
            BufferedImage t = MakeResources.img(288, 16);
            // 288 = 18 tiles of 16 px: blocks at 0-255, the ledge at 256, the decoration at 272.
            Graphics2D d = t.createGraphics();
            for (int i = 0; i < 16; i++) {
                d.setColor(new Color(c)); d.fillRect(i * 16, 0, 16, 16);
                // c / 2 & 0x7F7F7F halves each channel, the mask dropping the bit shifted in from
                // the channel above: 0x8A6A3A gives 0x45351D.
                d.setColor(new Color(c / 2 & 0x7F7F7F)); d.drawRect(i * 16, 0, 15, 15);
            }
            d.setColor(new Color(c)); d.fillRect(256, 0, 16, 5); d.fillRect(277, 10, 6, 6);
            d.setColor(new Color(c / 2 & 0x7F7F7F)); d.drawRect(256, 0, 15, 4);
            // One sheet per group, so group g's sheet is entry g of pak 37.
            add(37, null, MakeResources.png(t, new int[] {MakeResources.CLEAR, c, c / 2 & 0x7F7F7F}));
        }
        // Faces for the talks (40x48) and each group's HUD icon (12x12); pak 42 holds three faces.
        add(39, null, MakeResources.flat(40, 48, 0xC05050)); add(39, null, MakeResources.flat(12, 12, 0xC03030));
        add(40, null, MakeResources.flat(40, 48, 0x7070A0)); add(40, null, MakeResources.flat(12, 12, 0x9090A0));
        add(41, null, MakeResources.flat(40, 48, 0x5080C0)); add(41, null, MakeResources.flat(12, 12, 0x3070C0));
        for (int i = 0; i < 3; i++) add(42, null, MakeResources.flat(40, 48, 0x50A090 + i * 0x202000));
        add(42, null, MakeResources.flat(12, 12, 0x40B0A0));
        // The test builds Sprite("parallax") from this named entry; with no .sg it has one frame.
        add(26, "parallax.png", MakeResources.flat(480, 24, 0x5A7A5A));
        // Loose files bkg01.png to bkg07.png, 32 to 80 pixels wide.
        for (int i = 1; i <= 7; i++) MakeResources.write("bkg0" + i + ".png", MakeResources.flat(24 + 8 * i, 8, 0xB0D0E0 - i * 0x080808));
        // Paks are written only here, after every add() call.
        for (Map.Entry<Integer, List<Object>> e : PAKS.entrySet()) MakeResources.pak(e.getKey(), e.getValue().toArray());
        String[] names = {"01_a", "01_c", "01_b", "01_boss", "02_b", "02_c", "02_a", "02_boss",
                          "03_a", "03_c", "03_b", "03_boss", "04_a", "04_c", "04_b", "04_boss"};
        // MAPS[n] goes to names[n], group n / 4, a boss level when n % 4 == 3; the letters do not
        // follow n, so both arrays must change together.
        for (int n = 0; n < 16; n++) level("Levels_" + names[n] + ".dat", n / 4, n % 4 == 3, MAPS[n]);
    }

    static void add(int pak, String name, byte[] data) {
        // Name then data, the alternation pak() expects.
        PAKS.computeIfAbsent(pak, k -> new ArrayList<>()).add(name);
        PAKS.get(pak).add(data);
    }

    // A sprite: frames 0 facing right and 1 facing left (a dark eye on the facing side), frame 2
    // knocked out, used or the laser beam. Sequence s shows state s / 2 facing s % 2.
    static void sprite(Object[] sp) throws IOException {
        String name = (String) sp[0];
        int w = (Integer) sp[2], h = (Integer) sp[3], c = (Integer) sp[4], look = (Integer) sp[5];
        // Frame 2 is 4 x 56 for the beam, 16 x 16 for the ball, else the sprite's own size.
        int bw = look == 1 ? 4 : look == 3 ? 16 : w, bh = look == 1 ? 56 : look == 3 ? 16 : h;
        // Three frames side by side; the sheet is as tall as the taller frame.
        BufferedImage b = MakeResources.img(2 * w + bw, Math.max(h, bh));
        Graphics2D d = b.createGraphics();
        int dark = c / 2 & 0x7F7F7F;
        for (int f = 0; f < 3; f++) {
            d.setColor(new Color(f < 2 ? c : look == 1 ? 0xFF3030 : look == 2 ? 0xE0E8F0 : 0x707070));
            d.fillRect(f * w, 0, f < 2 ? w : bw, f < 2 ? h : bh);
            if (f < 2 && !name.equals("arrow")) {
                d.setColor(new Color(dark)); d.drawRect(f * w, 0, w - 1, h - 1);
                // The 3 x 3 eye sits at the right in frame 0 and at the left in frame 1.
                d.fillRect(f * w + (f == 0 ? w - 5 : 2), 2, 3, 3);
            }
        }
        if (name.equals("arrow")) {
            // The arrow gets its own 48 x 16 sheet: frame 0 points right, frame 1 left, and frame
            // 2 (x 32-47) stays clear, since the rects below still use 16 x 16.
            b = MakeResources.img(48, 16);
            MakeResources.tri(b.createGraphics(), c, 15, 8, 1, 1, 1, 15);
            MakeResources.tri(b.createGraphics(), c, 16, 8, 30, 1, 30, 15);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(o);
        s.write(1); s.write(0);
        // Rectangles, offsets and sizes are written as single bytes, so they must stay under 256.
        int[][] rects = {{0, 0, w, h}, {w, 0, w, h}, {2 * w, 0, bw, bh}};
        s.writeInt(3);
        for (int[] r : rects) for (int v : r) s.write(v);
        s.writeInt(3);
        for (int i = 0; i < 3; i++) { s.writeInt(i); s.write(0); }
        s.writeInt(3);
        for (int i = 0; i < 3; i++) {
            boolean beam = i == 2 && look == 1;
            s.write(1); s.write(i); s.write(beam ? 6 : 0); s.write(beam ? 8 : 0);
            s.write(1); s.write(beam ? 6 : 0); s.write(beam ? 8 : 0);
            // The markers have no collision area (a 1x1 rectangle).
            s.write(name.equals("meta_boss") ? 1 : rects[i][2]); s.write(name.equals("meta_boss") ? 1 : rects[i][3]);
        }
        // Points are x,y byte pairs; -14 is written as its low byte, 242.
        int[] points = sp.length > 6 ? (int[]) sp[6] : new int[0];
        s.write(points.length / 2);
        for (int v : points) s.write(v);
        // 84 sequences are 42 states times two facings.
        s.write(84);
        for (int q = 0; q < 84; q++) {
            int state = q / 2;
            // && binds before ||: state 16 always, state 1 for looks 1 and 2, and state 8 for look
            // 3 use frame 2.
            boolean alt = state == 16 || state == 1 && look > 0 && look < 3 || state == 8 && look == 3;
            s.write(1);
            s.writeShort(name.equals("arrow") ? q % 2 : alt ? 2 : q % 2);
            // State 5 and states 19-23 last 800, state 2 lasts 500, all others 100.
            s.writeShort(state == 5 || state >= 19 && state <= 23 ? 800 : state == 2 ? 500 : 100);
        }
        // CLEAR goes in first so it is index 0; a LinkedHashSet keeps first-seen order, and every
        // pixel's colour gets an exact index.
        Set<Integer> cols = new LinkedHashSet<>(List.of(MakeResources.CLEAR));
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) cols.add(b.getRGB(x, y) & 0xFFFFFF);
        int[] pal = cols.stream().mapToInt(Integer::intValue).toArray();
        // The .sg goes in before the .png, so each sprite takes two consecutive entries.
        add((Integer) sp[1], name + ".sg", o.toByteArray());
        add((Integer) sp[1], name + ".png", MakeResources.png(b, pal));
    }

    static boolean open(String[] map, int r, int c) {
        // Cells outside the map count as closed; every character but '#' is open, ledges included.
        return r >= 0 && r < map.length && c >= 0 && c < map[0].length() && map[r].charAt(c) != '#';
    }

    static int[] size(String sprite) {
        for (Object[] sp : SPRITES) if (sp[0].equals(sprite)) return new int[] {(Integer) sp[2], (Integer) sp[3]};
        throw new IllegalArgumentException(sprite);
    }

    // A level from its map: '#' solid tile, '=' ledge, ':' decoration, letters as in LEGEND,
    // 'R' the group's rival. Objects sit centred on their cell and stand on its bottom.
    static void level(String file, int group, boolean boss, String[] map) throws IOException {
        int cols = map[0].length(), rows = map.length;
        // obj_effects is bank entry 0 in every level.
        List<String> bank = new ArrayList<>(List.of("obj_effects"));
        List<Object[]> templates = new ArrayList<>();
        List<int[]> objects = new ArrayList<>();
        byte[] tiles = new byte[cols * rows];
        // Object indexes of the '1' and '2' platforms; a later one of the same character replaces
        // an earlier one.
        int[] pair = {-1, -1};
        for (int r = 0; r < rows; r++) for (int c = 0; c < cols; c++) {
            // A lone block with air on every side gets 2 | 1 = 3, as an open top skips the side
            // flags; a cell that is not a block is written as -1.
            char ch = map[r].charAt(c);
            // A block holds only on its open faces: its top from above (2), its underside from
            // below (1), and its sides (8 left, 4 right) where the block above it is solid too, so
            // the ground one stands on never pushes sideways.
            tiles[r * cols + c] = (byte) (ch == '=' ? 16 : ch == ':' ? 17 : ch != '#' ? -1
                : (open(map, r - 1, c) ? 2 : (open(map, r, c - 1) ? 8 : 0) | (open(map, r, c + 1) ? 4 : 0))
                  | (open(map, r + 1, c) ? 1 : 0));
            // 'R' is the group's boss in a boss level, else its rival with kind 60 + group; 'R' is
            // not in LEGEND, so the loop below keeps it.
            Object[] l = ch != 'R' ? null : boss ? new Object[] {'R', BOSS_KINDS[group], BOSSES[group], 0}
                : new Object[] {'R', 60 + group, RIVALS[group], 0};
            for (Object[] e : LEGEND) if ((Character) e[0] == ch) l = e;
            if (l == null) continue;
            String sp = (String) l[2];
            if (!bank.contains(sp)) bank.add(sp);
            // One template per kind: the first cell of a kind fixes its sprite and param.
            int t = 0;
            while (t < templates.size() && (Integer) templates.get(t)[0] != (Integer) l[1]) t++;
            if (t == templates.size()) templates.add(new Object[] {l[1], bank.indexOf(sp), l[3]});
            int[] wh = size(sp);
            if (ch == '1' || ch == '2') pair[ch - '1'] = objects.size();
            // 'P' (14 x 24) at column 5, row 10 is placed at x 80 + 8 - 7 = 81, y 176 - 24 = 152.
            objects.add(new int[] {t, c * 16 + 8 - wh[0] / 2, (r + 1) * 16 - wh[1]});
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(o);
        s.write(0);
        s.write(18);
        // Flags per tile value: blocks 0-15 keep their value, the ledge gets 2 (holds from above
        // only), the decoration 0.
        for (int f = 0; f < 18; f++) { s.write(1); s.write(f < 16 ? f : f == 16 ? 2 : 0); }
        s.writeShort(cols); s.writeShort(rows);
        s.write(tiles);
        s.write(1); s.writeInt(0); s.writeShort(0);
        // The counts of bank names and templates are single bytes.
        s.write(bank.size());
        for (String b : bank) s.writeUTF(b);
        s.write(templates.size());
        for (Object[] t : templates) {
            int kind = (Integer) t[0];
            boolean paired = kind == 116 || kind == 117;
            // Paired templates carry their trigger slot (0 for kind 116, 1 for 117) in place of
            // the param.
            s.write(kind); s.write((Integer) t[1]); s.write(0); s.write(paired ? 5 : 4); s.write(0);
            s.write(paired ? 0 : (Integer) t[2]); s.write(0); s.write(0);
            if (paired) s.write(kind - 116);
        }
        s.writeShort(objects.size());
        for (int[] ob : objects) { s.write(ob[0]); s.writeShort(ob[1]); s.writeShort(ob[2]); }
        // Each paired platform is linked to the other through trigger slots 0 and 1.
        s.writeShort(pair[0] < 0 ? 0 : 2);
        // Written only when a '1' exists: slot 0 points at the '2' platform, slot 1 at the '1'.
        if (pair[0] >= 0) { s.write(1); s.write(0); s.writeShort(pair[1]); s.write(1); s.write(1); s.writeShort(pair[0]); }
        MakeResources.write(file, o.toByteArray());
    }

    // The normal levels' maps, built from a few shapes: running right (or left, mirrored), falling
    // down a shaft, climbing up ledges, and a short run after a rival that gets away to the right.
    static final String[][] MAPS = new String[16][];
    static {
        // MAPS[0] is the tutorial run; indexes 3, 7, 11 and 15 are the arenas set below.
        MAPS[0] = run(true); MAPS[1] = run(false); MAPS[2] = mirror(run(false));
        MAPS[4] = down(); MAPS[5] = down(); MAPS[6] = up();
        MAPS[8] = run(false); MAPS[9] = mirror(run(false)); MAPS[10] = run(false);
        // The three share one array; level() only reads it.
        MAPS[12] = MAPS[13] = MAPS[14] = away();
        for (int g = 0; g < 4; g++) MAPS[4 * g + 3] = arena(g);
    }

    // The boss arenas. Group 0: a launcher on a middle block that the player touches three times
    // while the boss runs its rounds; groups 1-3: an open floor with two side ledges; group 3
    // also has the anchor that bounds the boss's flight.
    static String[] arena(int group) {
        // Group 0 is 30 columns wide, the others 24; every arena is 13 rows.
        char[][] g = grid(group == 0 ? 30 : 24, 13);
        int w = g[0].length;
        // Floor on rows 11-12; ledges on row 8 at columns 3 and w - 8.
        fill(g, 11, 12, 0, w - 1, '#');
        put(g, 8, 3, "====="); put(g, 8, w - 8, "=====");
        put(g, 10, 2, "P"); put(g, 3, w - 4, "R");
        // Marker M: group 0 row 6, column 27; group 1 row 9, column w - 6; group 2 row 8, column
        // 12; group 3 row 3, column w - 6.
        if (group == 0) {
            // Group 0's block spans row 7, columns 12-17, with the launcher G standing on it.
            fill(g, 7, 7, 12, 17, '#');
            put(g, 6, 14, "G"); put(g, 6, 27, "M");
        } else {
            // The boss starts on (group 1) or flies down to (group 2) the marker, inside its bounds.
            put(g, group == 3 ? 3 : group == 2 ? 8 : 9, group == 2 ? 12 : w - 6, "M");
            if (group == 3) put(g, 10, w - 3, "A");
        }
        return rows(g);
    }

    static char[][] grid(int w, int h) {
        char[][] g = new char[h][w];
        for (char[] r : g) Arrays.fill(r, '.');
        return g;
    }

    static void put(char[][] g, int r, int c, String s) {
        // put and fill check no bounds: text past the grid throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < s.length(); i++) g[r][c + i] = s.charAt(i);
    }

    static void fill(char[][] g, int r0, int r1, int c0, int c1, char ch) {
        // Row and column bounds are both inclusive.
        for (int r = r0; r <= r1; r++) for (int c = c0; c <= c1; c++) g[r][c] = ch;
    }

    static String[] rows(char[][] g) {
        String[] s = new String[g.length];
        for (int r = 0; r < g.length; r++) s[r] = new String(g[r]);
        return s;
    }

    static String[] mirror(String[] m) {
        String[] s = new String[m.length];
        for (int r = 0; r < m.length; r++) s[r] = new StringBuilder(m[r]).reverse().toString();
        return s;
    }

    // 64 x 13: two pits (one crossed on a moving platform), a step with a ledge, a raised part.
    static String[] run(boolean tutorial) {
        char[][] g = grid(64, 13);
        // Ground on rows 11-12 with pits at columns 14-16 and 33-38; the raised part covers rows
        // 9-10, columns 22-27, under the ledge on row 6.
        fill(g, 11, 12, 0, 63, '#'); fill(g, 11, 12, 14, 16, '.'); fill(g, 9, 10, 22, 27, '#');
        fill(g, 11, 12, 33, 38, '.'); fill(g, 10, 10, 50, 53, '#');
        put(g, 6, 24, "==="); put(g, 5, 24, "c.c"); put(g, 8, 15, "c"); put(g, 8, 0, "M"); put(g, 10, 0, "R");
        // The moving platform '_' sits in the second pit, at column 35.
        put(g, 10, 5, "P"); put(g, 10, 35, "_"); put(g, 10, 56, "l"); put(g, 10, 61, "D");
        if (tutorial) {
            put(g, 10, 10, "T.a"); put(g, 8, 23, "f"); put(g, 10, 30, "n"); put(g, 10, 41, "h");
            put(g, 6, 38, "k"); put(g, 10, 45, "K"); put(g, 7, 47, "B"); put(g, 9, 51, "s.i");
        } else {
            put(g, 10, 9, "e"); put(g, 8, 23, "a"); put(g, 10, 29, "x"); put(g, 10, 40, "n");
            // Row 9 items stand on the step, row 10, columns 50-53.
            put(g, 6, 37, "k"); put(g, 10, 44, "K"); put(g, 7, 47, "Q"); put(g, 9, 50, "f.s.i");
        }
        return rows(g);
    }

    // 20 x 30 shaft: floors every five rows with a hole at alternate ends.
    static String[] down() {
        char[][] g = grid(20, 30);
        // Walls in columns 0 and 19, floor on rows 28-29.
        fill(g, 0, 29, 0, 0, '#'); fill(g, 0, 29, 19, 19, '#'); fill(g, 28, 29, 0, 19, '#');
        for (int i = 0; i < 5; i++) {
            fill(g, 5 + 5 * i, 5 + 5 * i, 1, 18, '#');
            // Floors on rows 5, 10, 15, 20 and 25; even floors open at columns 4-6, odd ones at
            // 12-14.
            fill(g, 5 + 5 * i, 5 + 5 * i, i % 2 == 0 ? 4 : 12, i % 2 == 0 ? 6 : 14, '.');
        }
        put(g, 1, 16, "MR"); put(g, 4, 9, "P..c"); put(g, 9, 8, "e...a"); put(g, 13, 3, "c");
        put(g, 14, 8, "s...f"); put(g, 12, 8, "k"); put(g, 19, 8, "K..x"); put(g, 24, 7, "i.n..l"); put(g, 27, 4, "c"); put(g, 27, 15, "D");
        return rows(g);
    }

    // 20 x 30: ledges that hold from above, three rows apart, overlapping by four columns.
    static String[] up() {
        char[][] g = grid(20, 30);
        fill(g, 0, 29, 0, 0, '#'); fill(g, 0, 29, 19, 19, '#'); fill(g, 28, 29, 0, 19, '#');
        // Ledges on rows 25, 22 ... 4 start at columns 2, 6, 10, 6 in turn, so neighbours share
        // four columns: 2-9 and 6-13 share 6-9.
        int[] at = {2, 6, 10, 6};
        for (int i = 0; i < 8; i++) put(g, 25 - 3 * i, at[i % 4], "========");
        put(g, 27, 1, "RM"); put(g, 27, 5, "e....P....a"); put(g, 24, 4, "c"); put(g, 21, 9, "s");
        // D on row 3 stands on the top ledge, row 4, columns 6-13.
        put(g, 18, 14, "f"); put(g, 21, 4, "k"); put(g, 15, 10, "K"); put(g, 12, 9, "i"); put(g, 9, 7, "l"); put(g, 6, 12, "c"); put(g, 3, 9, "D");
        return rows(g);
    }

    // 40 x 13: the rival runs off to the right; the level is short enough to keep it in reach.
    static String[] away() {
        char[][] g = grid(40, 13);
        fill(g, 11, 12, 0, 39, '#'); fill(g, 11, 12, 9, 11, '.'); fill(g, 9, 10, 16, 19, '#'); fill(g, 11, 12, 24, 28, '.');
        put(g, 8, 6, "R...M"); put(g, 10, 2, "P...a"); put(g, 8, 17, "s.i"); put(g, 10, 14, "e"); put(g, 10, 26, "_");
        put(g, 8, 28, "k"); put(g, 10, 22, "K"); put(g, 10, 30, "f.l.c..D");
        return rows(g);
    }
}
