// Writes the data files of the start-up and menu screens into src/main/resources (layouts in
// ../shared/notes/formats.md): fonts and UI images (pak 1), flat placeholder pictures (paks 33-36),
// the language list and English text table, and the sound tones (loose /N.res files).
// Run from the project root: java tools/MakeResources.java
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.zip.*;
import javax.sound.midi.*;

public class MakeResources {
    static final String OUT = "src/main/resources/";
    static final int CLEAR = 0x00FF00FF; // drawing colour that becomes the transparent index 0

    public static void main(String[] args) throws Exception {
        new File(OUT).mkdirs();
        String dv = "/usr/share/fonts/truetype/dejavu/";
        Font big = Font.createFont(Font.TRUETYPE_FONT, new File(dv + "DejaVuSans-Bold.ttf")).deriveFont(13f);
        Font small = Font.createFont(Font.TRUETYPE_FONT, new File(dv + "DejaVuSans.ttf")).deriveFont(11f);
        int[] white = {CLEAR, 0xFFFFFF, 0x202030}, yellow = {CLEAR, 0xFFD820, 0x402000};
        byte[][] f0 = font(big, white), f1 = font(small, white);
        // pak 1: 0 palette of font 2, 1-2 font 0 sheet/info, 3-4 font 1 sheet/info, 5 palette of font 3,
        // 6-8 HUD icons, 9 unused, 10 menu frame, 11 UI icon sheet, 12-14 faces.
        pak(1, null, chunk("PLTE", plte(yellow)), null, f0[0], null, f0[1], null, f1[0], null, f1[1],
            null, chunk("PLTE", plte(yellow)),
            null, flat(12, 12, 0xE08020), null, flat(12, 12, 0x40A0E0), null, flat(12, 12, 0x60C040),
            null, new byte[0], null, frame(), null, icons(),
            null, flat(40, 48, 0x9070C0), null, flat(40, 48, 0x50A090), null, flat(40, 48, 0xC07060));
        pak(33, null, flat(320, 208, 0x203860), null, flat(320, 208, 0x305030));
        pak(34, null, flat(320, 4, 0xA6C09F), null, flat(320, 24, 0x3C5A46));
        pak(35, null, flat(320, 208, 0x284878), "title_screen_en.png", flat(200, 60, 0xD0A030));
        pak(36, null, flat(320, 208, 0x402850));
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        m.write(1);
        for (String s : new String[] {"English", "en.dat"}) { m.write(s.length()); m.write(s.getBytes("ISO-8859-1")); }
        write("multi.dat", m.toByteArray());
        DataOutputStream t = new DataOutputStream(new FileOutputStream(OUT + "en.dat"));
        t.writeInt(TEXTS.length);
        for (String s : TEXTS) { byte[] b = s.getBytes("ISO-8859-1"); t.writeShort(b.length); t.write(b); }
        t.close();
        // Sounds: SOUND_INFO row i -> loose file /(100+i).res, a MIDI tone after 4 header bytes.
        for (int i = 0; i < TUNES.length; i++)
            if (TUNES[i] != null) write((100 + i) + ".res", midi(TUNES[i]));
    }

    // Font sheet (palette PNG: 0 clear, 1 letter, 2 shadow) and info, glyphs cut tight to the ink.
    static byte[][] font(Font f, int[] pal) throws IOException {
        String chars = "?";
        for (char c = 33; c < 127; c++) if (c != '?') chars += c;
        int n = chars.length(), asc = 40;
        BufferedImage[] g = new BufferedImage[n];
        int top = 99, bottom = 0;
        int[][] ink = new int[n][];
        for (int i = 0; i < n; i++) {
            g[i] = new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB);
            Graphics2D d = g[i].createGraphics();
            d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            d.setFont(f);
            d.setColor(Color.WHITE);
            d.drawString(chars.substring(i, i + 1), 10, asc);
            int x0 = 99, x1 = -1;
            for (int y = 0; y < 60; y++) for (int x = 0; x < 40; x++) if ((g[i].getRGB(x, y) & 0xFF) > 0) {
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
            }
            ink[i] = new int[] {x0, x1};
        }
        int h = bottom - top + 2, sw = 254, x = 1, y = 0;
        int[][] pos = new int[n][];
        for (int i = 0; i < n; i++) {
            int w = ink[i][1] - ink[i][0] + 3; // ink, shadow column, one gap column shared with the next glyph
            if (x + w > sw) { x = 1; y += h; }
            pos[i] = new int[] {x, y, w};
            x += w;
        }
        BufferedImage s = new BufferedImage(sw, y + h, BufferedImage.TYPE_INT_RGB);
        fill(s, CLEAR);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write(h + 1);
        info.write(n);
        for (int i = 0; i < n; i++) {
            for (int yy = 0; yy < h - 1; yy++) for (int xx = 0; xx <= ink[i][1] - ink[i][0]; xx++)
                if ((g[i].getRGB(xx + ink[i][0], yy + top) & 0xFF) > 0) {
                    int px = pos[i][0] + xx, py = pos[i][1] + yy;
                    s.setRGB(px, py, pal[1]);
                    if ((s.getRGB(px + 1, py + 1) & 0xFFFFFF) == CLEAR) s.setRGB(px + 1, py + 1, pal[2]);
                }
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
            raw.write(0);
            for (int x = 0; x < w; x++) {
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
        o.write(chunk("IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0}));
        o.write(chunk("PLTE", plte(pal)));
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
        int count = e.length / 2, off = 2 + 12 * count;
        d.writeShort(count);
        for (int i = 0; i < count; i++) {
            byte[] b = (byte[]) e[i * 2 + 1];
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
        Sequence s = new Sequence(Sequence.PPQ, 4);
        Track t = s.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, tune[0], 0), 0));
        long tick = 0;
        for (int i = 1; i < tune.length; i += 2) {
            long end = tick + tune[i + 1] * 2;
            if (tune[i] > 0) {
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, tune[i], 96), tick));
                t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, tune[i], 0), end));
            }
            tick = end;
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[4]);
        MidiSystem.write(s, 0, o);
        return o.toByteArray();
    }

    // Rows of SOUND_INFO that the code plays; null rows have no sound (-1).
    static final int[][] TUNES = new int[24][];
    static {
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
        "Stand on platforms to ride them across gaps.",
        "Walk into the door to finish the level.",
        "4/6 run  2 jump  5 shoot  * hide",
        "Hit a switch to open the way ahead.",
        "Stomp on enemies by landing on their heads.",
        // 105-108 talk lines before the boss fights
        "Something big is coming. Get ready!",
        "Here it is again, and it looks angry.",
        "The ground is shaking. Stay on your feet!",
        "The last fight. Give it everything you have!",
    };
}
