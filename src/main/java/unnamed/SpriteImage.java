/*
 * Pairs a MIDP image with an optional source region and transform, where width and height give the
 * drawn size. An instance is built from image bytes, a resource, a region of another SpriteImage
 * or a transformed copy of one, and draw picks drawImage or drawRegion to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage
{
    Image image;

    int transform;

    int regionX;

    int regionY;

    public short width;

    public short height;

    public boolean subRegion;

    public SpriteImage(byte[] imageData)
    {
        this.transform = 0;

        loadImage(imageData);
    }

    public SpriteImage(int imageId)
    {
        this.transform = 0;

        loadImage(Resources.readResource(imageId));
    }

    public SpriteImage(String resourceName)
    {
        this.transform = 0;

        loadImage(Resources.getResource(resourceName));
    }

    public SpriteImage(SpriteImage sourceImage, int transform)
    {
        this.transform = 0;

        this.image = sourceImage.image;
        this.transform = transform;
        this.regionX = sourceImage.regionX;
        this.regionY = sourceImage.regionY;
        this.subRegion = sourceImage.subRegion;
        // Transforms of 4 and above turn the image a quarter turn, so the drawn width and height
        // swap; draw swaps them back to give the source size.
        if (transform >= 4)
        {
            this.width = sourceImage.height;
            this.height = sourceImage.width;
        } else
        {
            this.width = sourceImage.width;
            this.height = sourceImage.height;
        }
    }

    private void loadImage(byte[] imageData)
    {
        try
        {
            this.image = Image.createImage(imageData, 0, imageData.length);

            this.width = ((short) this.image.getWidth());
            this.height = ((short) this.image.getHeight());
        } catch (Exception exception)
        {
            throw exception;
        }
    }

    public SpriteImage(SpriteImage spriteImage, int regionX, int regionY, int width, int height)
    {
        this.transform = 0;

        this.width = ((short) width);
        this.height = ((short) height);
        this.image = spriteImage.image;
        this.regionX = regionX;
        this.regionY = regionY;
        // A region covering the whole image leaves subRegion false, so draw can use the plain
        // drawImage unless a transform is set.
        if ((this.regionX != 0) || (this.regionY != 0) || (this.width != this.image.getWidth())
                || (this.height != this.image.getHeight()))
        {
            this.subRegion = true;
        }
    }

    public final void draw(Graphics graphics, int x, int y, int anchor)
    {
        if ((this.subRegion) || (this.transform != 0))
        {
            if (this.transform >= 4)
            {
                graphics.drawRegion(this.image, this.regionX, this.regionY, this.height,
                        this.width, this.transform, x, y, anchor);
            } else
            {
                graphics.drawRegion(this.image, this.regionX, this.regionY, this.width,
                        this.height, this.transform, x, y, anchor);
            }
        } else
        {
            graphics.drawImage(this.image, x, y, anchor);
        }
    }

    public final void drawPart(Graphics graphics, int x, int y, int width, int height, int to_x,
                               int to_y, int anchor)
    {
        // The coordinates are in source image pixels, and the region and transform of this
        // SpriteImage are ignored.
        graphics.drawRegion(this.image, x, y, width, height, 0, to_x, to_y, anchor);
    }
}
