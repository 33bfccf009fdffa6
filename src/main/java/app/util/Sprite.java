package app.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of equal size in one image: each row is an animation, its columns the frames.
 */
public
class Sprite {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int animation;
    private int frame;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    // Draws the current frame with its top left corner at x, y
    public void
    draw(Graphics g, int x, int y) {
        g.drawRegion(image, frame * frameWidth, animation * frameHeight, frameWidth, frameHeight, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    // One step along the animation's frames, back to the first after the last
    public void
    advance() {
        // The frame count is the image width over frameWidth: a 64-wide strip of 16-wide frames
        // loops 0 to 3.
        frame = (frame + 1) % (image.getWidth() / frameWidth);
    }

    public void
    setAnimation(int animation) {
        this.animation = animation;
        // Restarts at frame 0, so a frame index from another row is not carried over.
        frame = 0;
    }
}
