/*
 * Full-screen canvas base that reports a fixed 320 by 208 size, whatever the display, and hands
 * each paint to the subclass's render.
 */
package unnamed;

import app.tables.ExtendedCodeTable;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends FullCn implements ExtendedCodeTable {
   public GameScreen() {
      this.setFullScreenMode(true);
   }

   public abstract void render(Graphics g);

   public void paint(Graphics graphics) {
      this.render(graphics);
   }

   public int getWidth() {
      return 320;
   }

   public int getHeight() {
      return 208;
   }
}
