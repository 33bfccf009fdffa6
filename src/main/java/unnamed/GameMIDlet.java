/*
 * MIDlet entry point. The first startApp stores the instance, builds the Screen and shows it, and
 * later calls post event 1 to the screen; pauseApp posts event 4. exit stops the game loop and
 * then tells the platform that the MIDlet is destroyed.
 */
package unnamed;

import app.tables.ExtendedCodeTable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements ExtendedCodeTable {
   public static GameMIDlet instance;
   public static Screen canvas;

   public void startApp() {
      if (instance == null) {
         instance = this;
         canvas = new Screen();
         Display.getDisplay(this).setCurrent(canvas);
      } else if (canvas != null) {
         Screen.postEvent(1);
      }
   }

   public void pauseApp() {
      if (canvas != null) {
         Screen.postEvent(4);
      }
   }

   public void destroyApp(boolean unconditional) {
   }

   public final void exit() {
      Screen.stopLoop();
      this.destroyApp(false);
      this.notifyDestroyed();
   }
}
