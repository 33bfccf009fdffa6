package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.keys.DefaultKeyMap;
import app.keys.KeyMap;
import app.keys.KeyState;
import app.text.ColorTag;
import app.text.HeadlessDevice;
import app.text.Tag;
import app.text.TagRegistry;
import app.text.TextLines;
import app.text.TextPainter;
import app.text.TextStyle;
import app.util.Size;
import com.hellomoto.fullscreen.FullCn;
import game.model.WeightedTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** The README's example, word for word between the markers. */
class ReadmeExampleTest {
    @Test
    void readmeExampleRuns() throws Exception {
        // The device has to exist before Font, Image or Canvas is used, so this call comes before
        // the first createImage.
        HeadlessDevice.init(); // inside MicroEmulator the device is already there
        Graphics g = Image.createImage(320, 208).getGraphics();
        // README example starts
        // Tagged text: "\r" switches to red and draws nothing.
        TagRegistry tags = new TagRegistry();
        tags.register(new Tag[] {new ColorTag("r", 0xff0000, 0)});
        TextLines text = new TextLines(new TextStyle(Font.getDefaultFont(), tags, 1, 2));
        text.setLines(new String[] {"Score", "\\rGame over"});
        Size size = text.getSize(); // widest line; both lines and the spacing between
        new TextPainter().paint(g, text, 160, 104, Graphics.HCENTER | Graphics.VCENTER);

        // A weighted table from a stream: int base, short count, (int value, short weight) pairs.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Base 0, count 2, then 50 with weight 70 and 500 with weight 30: the weights add up to
        // 100.
        out.writeInt(0);
        out.writeShort(2);
        out.writeInt(50);
        out.writeShort(70);
        out.writeInt(500);
        out.writeShort(30);
        WeightedTable drops = new WeightedTable();
        drops.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        int pick = drops.pickIndex(); // 0 seven times in ten, else 1
        // The base value stands in for an index outside the table; with two entries the assertion
        // expects 50 or 500.
        int drop = drops.isValidIndex(pick) ? drops.getValue(pick) : drops.baseValue;

        // Keys: the canvas hands them on to KeyState, which is latched once a frame.
        KeyState keys = new KeyState(null, new DefaultKeyMap(-6, -7, Canvas.KEY_POUND));
        FullCn canvas = new FullCn() {
            protected void paint(Graphics g) {
            }

            public void KEYPRESSED(int keyCode) {
                keys.keyPressed(keyCode);
            }
        };
        // KeyState is built without a canvas because the canvas needs keys to forward to; the two
        // are joined here.
        keys.setCanvas(canvas);
        canvas.KEYPRESSED(canvas.getKeyCode(Canvas.FIRE)); // as the phone does on a press
        // A press reaches isPressed only after the frame is latched.
        keys.latchFrame();
        boolean fire = keys.isPressed(KeyMap.fireCombo); // FIRE, '5' or the first soft key
        // README example ends
        assertEquals(2 * Font.getDefaultFont().getHeight() + 2, size.height);
        assertTrue(drop == 50 || drop == 500);
        assertTrue(fire);
    }
}
