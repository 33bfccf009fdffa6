// Stand-in for the phone maker's full-screen Canvas (com.hellomoto.fullscreen.FullCn), which no
// registry serves. Written from its callers: a plain MIDP Canvas that hands key presses and
// releases on, unchanged, to KEYPRESSED / KEYRELEASED.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {
    protected void keyPressed(int keyCode) {
        KEYPRESSED(keyCode);
    }

    protected void keyReleased(int keyCode) {
        KEYRELEASED(keyCode);
    }

    public void KEYPRESSED(int keyCode) {
    }

    public void KEYRELEASED(int keyCode) {
    }
}
