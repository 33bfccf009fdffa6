package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test run the way the phone does, in MicroEmulator's headless host
 * with an in-memory record store, and drives it with key presses while its own loop runs.
 */
final class Game {
    /**
     * Number-pad keys as their character codes: '2' up, '8' down, '4' left, '6' right, '5' fire,
     * '*' star.
     */
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, STAR = 42;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    /**
     * Synchronized and guarded by started, so a test run launches the emulator once.
     */
    static synchronized void start() {
        if (!started) {
            // Set before the emulator's first use of AWT, which reads it once.
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "unnamed.GameMIDlet"});
            started = true;
            waitFor("the canvas", () -> GameMIDlet.canvas != null);
        }
    }

    /** Reads one of Drawing's fields, private ones included. */
    static Object get(String name) {
        return field(Drawing.class, name);
    }

    /**
     * Static fields only: the read passes no instance.
     */
    static Object field(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the test fails rather than erroring
            // on a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Sets one of Drawing's fields, as the play of a level would. */
    static void set(String name, Object value) {
        try {
            Field f = Drawing.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls one of Drawing's methods, private ones included, by name and number of arguments. */
    static Object call(String name, Object... args) {
        // The first method matching both name and argument count is called. Overloads with the
        // same count are not told apart. Boxed arguments are unboxed by invoke.
        for (Method m : Drawing.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    static int state() {
        return (Integer) get("currentState");
    }

    /** The sub-screen of a state; in play (state 17) the phase of the level: 6 is play itself. */
    static int mode() {
        return (Integer) get("mode");
    }

    /** Entry n of the language text table. */
    static byte[] text(int n) {
        return ((byte[][]) get("resourceData"))[n];
    }

    /** The list on screen. */
    static ScrollList panel() {
        return (ScrollList) get("panel");
    }

    static byte[] record(int id) {
        RecordStorage.open();
        byte[] data = RecordStorage.readRecord(id);
        RecordStorage.close();
        return data;
    }

    /** True once a frame has finished the transition to this state and its loading bar. */
    static boolean in(int state) {
        // A state counts only when no transition, pending request or loading is still under way.
        return state() == state && !(Boolean) get("inTransition") && (Integer) get("requestedState") == -1
                && !(Boolean) get("loading");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 20 ms, for 20 seconds at most. The timeout message gives the state reached.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            }
            sleep(20);
        }
    }

    static void waitState(int state) {
        waitFor("state " + state, () -> in(state));
        // A further 300 ms passes after the state before any key is sent.
        sleep(300);
    }

    /** A short press: held for two frames, then released. */
    static void tap(int keyCode) {
        GameMIDlet.canvas.KEYPRESSED(keyCode);
        sleep(160);
        GameMIDlet.canvas.KEYRELEASED(keyCode);
        sleep(240);
    }

    /** Holds a key down until the condition holds. */
    static void hold(int keyCode, String what, BooleanSupplier condition) {
        // Released in finally, so a timeout never leaves the key held for the next test.
        GameMIDlet.canvas.KEYPRESSED(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            GameMIDlet.canvas.KEYRELEASED(keyCode);
        }
    }

    /** True while a talk or a pop-up waits for a key. */
    static boolean talking() {
        return (Boolean) get("active") && (Integer) get("slideOffset") == -60;
    }

    /** Waits for play (mode 6) as a player who skips every talk and pop-up with the right soft key. */
    static void waitPlay() {
        waitFor("play", () -> {
            if (talking()) {
                tap(RIGHT_SOFT);
            }
            return in(17) && mode() == 6;
        });
        sleep(300);
    }

    /** Starts a level the way the level select does (without the tutorial), with three lives. */
    static void play(int level) {
        toMenu();
        set("lives", (byte) 3);
        call("clearSaved");
        call("setIndexes", 16, level);
        waitPlay();
    }

    /** Puts the player in play, feet on this line, with the camera on it as after a restart. */
    static void place(int x, int feet) {
        GameObject player = Drawing.player;
        // The game's loop can move the player between the set and the check. Up to 5 tries,
        // stopping once x is within 8 pixels.
        for (int i = 0; i < 5; i++) {
            player.setPosition(x, feet - player.getOffsetY() - player.getHeight());
            call("recenterCamera");
            sleep(160);
            if (Math.abs(player.getX() - x) < 8) {
                break;
            }
        }
    }

    /** Moves the highlight of the list on screen to the item with this text and presses FIRE. */
    static void choose(byte[] item) {
        ScrollList list = panel();
        int target = -1;
        // With no break, the last item with this text is the one chosen.
        for (int i = 0; i < list.items.length; i++) {
            if (Arrays.equals(list.items[i], item)) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("no item " + new String(item) + " on screen");
        }
        // At most 10 steps, one per tap.
        for (int i = 0; i < 10 && list.selectedIndex != target; i++) {
            tap(list.selectedIndex < target ? DOWN : UP);
        }
        tap(FIRE);
    }

    /**
     * Goes on to the main menu as a player does: the first language, sound on, the splash skipped,
     * back from a menu screen with the right soft key, from play through the pause menu's Quit.
     */
    static void toMenu() {
        start();
        // At most 40 screens on the way. State 3 with mode 0 is the main menu.
        for (int i = 0; i < 40; i++) {
            waitFor("a screen", () -> state() >= 0 && in(state()));
            sleep(300);
            int state = state();
            if (state == 3 && mode() == 0) {
                return;
            }
            // In a level outside play mode, talks are skipped and the screen is polled again.
            if (state == 17 && mode() != 6) {
                if (talking()) {
                    tap(RIGHT_SOFT);
                }
                continue;
            }
            if (state == 0 || state == 10) {
                tap(FIRE);
            } else if (state == 1 || state == 22) {
                choose(text(16));
            } else if (state == 2) {
                tap(LEFT_SOFT);
            } else if (state == 7) {
                // From the first slot of the name entry, three RIGHTs reach "ok".
                for (int slot = 0; slot < 3; slot++) {
                    tap(RIGHT);
                }
                tap(FIRE);
            } else if (state == 15) {
                choose(text(17));
            } else if (state == 19) {
                choose(text(32));
            } else {
                tap(RIGHT_SOFT);
            }
            if (state == 10 || state == 11 || state == 18) {
                continue; // these take a key only at some moments: try again
            }
            // A new state, or a request for one, shows the key was taken.
            waitFor("the next screen", () -> state() != state || (Integer) get("requestedState") != -1);
        }
        throw new AssertionError("no way to the menu from state " + state());
    }

    /**
     * The next start as far as the game's code goes: the pause message holds the loop while
     * Drawing.init reads the record store again, then '*' lets it go on to the language list.
     */
    static void restart() {
        start();
        Screen.postEvent(4);
        waitFor("the pause", () -> (Boolean) get("pauseShown"));
        Drawing.init();
        waitState(0);
        tap(STAR);
        waitFor("the end of the pause", () -> !(Boolean) get("pauseShown"));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** What the screen shows now, painted by the game's own paint into an image. */
    static int[] screen() {
        Image image = Image.createImage(Screen.width, Screen.height);
        Graphics g = image.getGraphics();
        synchronized (Game.class) {
            Drawing.paint(g);
        }
        int[] rgb = new int[Screen.width * Screen.height];
        image.getRGB(rgb, 0, Screen.width, 0, 0, Screen.width, Screen.height);
        return rgb;
    }

    /** True when the screen shows this text in this bitmap font: every glyph pixel where it belongs. */
    static boolean shows(int font, String text) {
        byte[] bytes = text.getBytes();
        // One pixel wider than the text's measured width.
        Image image = blank(BitmapFont.getTextWidth(font, bytes) + 1, BitmapFont.getLineHeight(font));
        BitmapFont.drawText(font, image.getGraphics(), bytes, 0, 0, 0);
        return shows(image);
    }

    /** A picture to draw on, in the colour that shows ignores. */
    static Image blank(int w, int h) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        // Magenta, 0xFF00FF, is the colour the screen comparison skips.
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, w, h);
        return image;
    }

    /** True when the screen shows every pixel of this picture that is not magenta. */
    static boolean shows(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] glyphs = new int[w * h];
        image.getRGB(glyphs, 0, w, 0, 0, w, h);
        int[] screen = screen();
        // Tries every position where the whole picture fits. A picture larger than the screen is
        // never found.
        for (int y = 0; y + h <= Screen.height; y++) {
            for (int x = 0; x + w <= Screen.width; x++) {
                boolean found = true;
                for (int i = 0; i < glyphs.length && found; i++) {
                    int c = glyphs[i] & 0xFFFFFF;
                    // Colours are compared without alpha. Picture pixel i lies at row i / w and
                    // column i % w of the tried position.
                    found = c == 0xFF00FF || (screen[(y + i / w) * Screen.width + x + i % w] & 0xFFFFFF) == c;
                }
                if (found) {
                    return true;
                }
            }
        }
        return false;
    }
}
