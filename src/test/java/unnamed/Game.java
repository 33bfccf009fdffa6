package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once per test run the way the phone does, in MicroEmulator's headless host
 * with an in-memory record store, and drives it with key presses while its own loop runs.
 */
final class Game {
    static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, STAR = 42;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "unnamed.GameMIDlet"});
            started = true;
            waitFor("the canvas", () -> GameMIDlet.canvas != null);
        }
    }

    /** Reads one of Drawing's fields, private ones included. */
    static Object get(String name) {
        try {
            Field f = Drawing.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return (Integer) get("currentState");
    }

    /** True once a frame has finished the transition to this state. */
    static boolean in(int state) {
        return state() == state && !(Boolean) get("active2") && (Integer) get("screenIndex") == -1;
    }

    static void waitFor(String what, BooleanSupplier condition) {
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
        sleep(300);
    }

    /** A short press: held for two frames, then released. */
    static void tap(int keyCode) {
        GameMIDlet.canvas.KEYPRESSED(keyCode);
        sleep(160);
        GameMIDlet.canvas.KEYRELEASED(keyCode);
        sleep(240);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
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
}
