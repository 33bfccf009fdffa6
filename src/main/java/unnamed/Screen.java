/*
 * Game canvas that drives the whole game from one high-priority thread, which its constructor
 * starts. Each loop pass clamps the elapsed time and takes any event posted from lifecycle
 * callbacks. It then runs Drawing.runFrame with the current key bits, repaints at once and sleeps
 * out the rest of a 76 ms period. Key callbacks set and clear bits in keyState. stopLoop ends the
 * loop, after which Drawing.release runs and the MIDlet exits.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Screen extends GameScreen implements Runnable {
   public static int width;
   public static int height;
   public static int halfWidth;
   public static int halfHeight;
   /**
    * How far left of the point it opens on the camera starts: half a screen, so the point is centred.
    */
   public static int cameraOffset;
   /**
    * One bit per held key, taken from keyToMask; pause events reset it to 0.
    */
   private static int keyState;
   private static int pendingEvent;
   private static boolean running;
   /**
    * Stops a paint from nesting: render and repaintScreen both skip while a paint is in progress.
    */
   private static boolean painting;
   private static Thread gameThread;

   /**
    * With the fixed 320 by 208 size, halfWidth is 160 and halfHeight 104. The loop thread starts
    * here, and Drawing.init runs on it before the first frame.
    */
   public Screen() {
      width = this.getWidth();
      height = this.getHeight();
      halfWidth = width >> 1;
      halfHeight = height >> 1;
      cameraOffset = halfWidth;
      this.repaintScreen();
      running = true;
      gameThread = new Thread(this);
      gameThread.setPriority(10);
      gameThread.start();
   }

   public final void showNotify() {
      postEvent(2);
   }

   public final void hideNotify() {
      postEvent(8);
   }

   public final void render(Graphics graphics) {
      if (!painting) {
         painting = true;
         Drawing.paint(graphics);
         painting = false;
      }
   }

   public final void run() {
      long startTime = 0L;
      long prevTime = 0L;
      int frameDelta = 0;
      long renderTimer = 0L;
      int logicStep = 0;

      Drawing.init();

      while (running) {
         // frame time clamped to 10..80 ms
         frameDelta = (int)((startTime = System.currentTimeMillis()) - prevTime);
         if (frameDelta > 80) {
            frameDelta = 80;
         } else if (frameDelta < 10) {
            frameDelta = 10;
         }

         prevTime = startTime;

         if (pendingEvent != 0) {
            // Read and clear in one step with postEvent: only the latest posted event survives, and
            // an earlier one is overwritten.
            int event;
            synchronized (Screen.class) {
               event = pendingEvent;
               pendingEvent = 0;
            }
            // Events 4, 8 and 16 stop sound, pause Drawing and drop held keys; any other event,
            // such as 1 or 2, is cleared with no action here.
            switch (event) {
               case 4:
               case 8:
               case 16:
                  Sound.stop();
                  Drawing.pause();
                  keyState = 0;
                  break;
            }
         }

         // An exception or OutOfMemoryError thrown by a frame is swallowed so the loop goes on;
         // logicStep then stays 0.
         try {
            Drawing.runFrame(frameDelta, keyState);
            this.repaintScreen();
            logicStep = 1;
         } catch (Exception ex) {
         } catch (OutOfMemoryError err) {
         }

         long waitTime;
         // renderTimer marks when the last completed frame ended. For example, 50 ms since then
         // leaves 26 ms of sleep, while 76 ms or more only yields; on the first pass renderTimer
         // is 0, so it yields.
         if ((waitTime = 76L - (System.currentTimeMillis() - renderTimer)) > 0L) {
            try {
               Thread.sleep(waitTime);
            } catch (Exception ex) {
            }
         } else {
            Thread.yield();
         }

         // Only a completed frame restarts the period; after a failed frame, the next wait is
         // measured from the last good one.
         if (logicStep != 0) {
            renderTimer = System.currentTimeMillis();
         }

         logicStep = 0;
      }

      // Reached only after stopLoop; exit calls stopLoop again, which only sets running to false
      // once more.
      gameThread = null;
      Drawing.release();
      GameMIDlet.instance.exit();
   }

   /**
    * Synchronized on Screen.class, the same lock the loop holds while it reads and clears the
    * event.
    */
   public static synchronized void postEvent(int event) {
      pendingEvent = event;
   }

   /**
    * serviceRepaints blocks until the paint finishes, so the frame is on screen before the loop
    * sleeps.
    */
   public final void repaintScreen() {
      if (!painting) {
         this.repaint();
         this.serviceRepaints();
      }
   }

   public final void KEYPRESSED(int keyCode) {
      // A key that maps to 0 leaves keyState unchanged.
      keyState |= this.keyToMask(keyCode);
   }

   public final void KEYRELEASED(int keyCode) {
      keyState &= ~this.keyToMask(keyCode);
   }

   protected final void pointerPressed(int x, int y) {
   }

   protected final void pointerReleased(int x, int y) {
   }

   /**
    * Codes -6 and -7 are matched first. Otherwise the game action gives UP 1, DOWN 2, LEFT 4,
    * RIGHT 8 and FIRE 16. If getGameAction throws, or gives no action or one not listed, raw codes
    * are used instead: for example '2' (50) gives 1 like UP, and '5' (53) gives 16 like FIRE. An
    * unmatched key gives 0.
    */
   private int keyToMask(int key) {
      byte mask = 0;
      int gameAction = 0;
      switch (key) {
         case -7:
            return 8192;
         case -6:
            return 4096;
         default:
            try {
               gameAction = this.getGameAction(key);
            } catch (Exception e) {
            }

            if (gameAction != 0) {
               switch (gameAction) {
                  case Canvas.DOWN:
                     mask = 2;
                     break;
                  case Canvas.LEFT:
                     mask = 4;
                     break;
                  case Canvas.RIGHT:
                     mask = 8;
                     break;
                  case Canvas.FIRE:
                     mask = 16;
                     break;
                  case Canvas.UP:
                     mask = 1;
               }
            }

            // fall back to the raw key codes when no game action applies
            if (gameAction == 0 || mask == 0) {
               switch (key) {
                  case -6:
                     return 4096;
                  case -7:
                     return 8192;
                  case 50:
                     return 1;
                  case 51:
                     return 64;
                  case 42:
                     return 1024;
                  case 48:
                     return 512;
                  case 55:
                     return 128;
                  case 57:
                     return 256;
                  case 53:
                     return 16;
                  case 35:
                     return 2048;
                  case 52:
                     return 4;
                  case 49:
                     return 32;
                  case 54:
                     return 8;
                  case 56:
                     return 2;
               }
            }

            return mask;
      }
   }

   /**
    * Brings the screen up to date with what the frame has changed so far.
    */
   public static void update() {
      if (GameMIDlet.canvas != null) {
         GameMIDlet.canvas.repaintScreen();
      }
   }

   public static void clearKeys() {
      keyState = 0;
   }

   public static void releaseStarKey(int action) {
      // -1025 equals ~1024, so only bit 1024 is cleared, the bit keyToMask gives to key code 42
      // ('*').
      keyState &= -1025;
   }

   public static void stopLoop() {
      running = false;
   }
}
