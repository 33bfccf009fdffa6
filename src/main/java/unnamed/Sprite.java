/*
 * Builds animated sprites from a ".sg" definition stream, or from a lone ".png" used as one frame,
 * into frame images, per-frame part layouts, collision rectangles, named points and timed
 * sequences, then advances and draws them. Three static tables share state across sprites: one
 * maps a resource name to the first sprite parsed from it so later constructors copy its arrays,
 * and two keep decoded images by frame id together with the sprites that use them, so release can
 * drop an image once no user is left. The usual call order is a constructor (which fills the
 * fields through loadFrames), then setSequence, then update with elapsed time, then paint or
 * paintAligned; collidesWith and the frame getters read the current step's rectangle.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    /**
     * Maps a resource name to the sprite that parsed it; the constructor copies from this entry
     * instead of reading the stream again.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * Maps a frame id, as a decimal string, to its decoded image; it is filled only when the file
     * version is not 1 and a sprite is being loaded.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Shares its keys with imageCache, which always gets and loses the same keys at the same time,
     * and holds every sprite that uses that image, once per reference.
     */
    private static Hashtable spriteUsers = new Hashtable();

    // Reads the ".sg" sprite definition; without one the ".png" is used as a single frame.
    private static SpriteImage[] loadFrames(String resourceName, Sprite sprite, boolean collisionRectCopy)
            throws IOException
    {
        // Returns the composed frame images; when sprite is null only the images are built,
        // nothing is cached, and the layout data after them is left unread.
        InputStream resourceStream = null;
        DataInputStream dataStream = null;

        // A null stream for a missing resource, or an exception here, leaves resourceStream null
        // and selects the single-png fallback below.
        try
        {
            resourceStream = Resources.getResourceAsStream(resourceName + ".sg");
            dataStream = new DataInputStream(resourceStream);
        } catch (Exception e)
        {
        }
        if (resourceStream == null)
        {
            // The fallback has one frame with one part at offset 0 and one 100-long step; its
            // bounds are the image size, and the single frame rect shares the bounds array.
            SpriteImage[] images = {new SpriteImage(resourceName + ".png")};
            if (sprite != null)
            {
                sprite.frameImages = images;
                sprite.imageIndexes = new short[][]{{0}};
                sprite.offsetsX = new short[][]{{0}};
                sprite.offsetsY = new short[][]{{0}};
                sprite.sequences = new short[][]{{0}};
                sprite.frameDurations = new short[][]{{100}};
                sprite.currentFrames = sprite.sequences[0];
                sprite.frameImages = images;
                sprite.bounds = new short[]{0, 0, images[0].width, images[0].height};
                sprite.frameRects = new short[][]{sprite.bounds};
            }
            return images;
        }
        // The header holds a version byte, a flag choosing shorts or signed bytes for coordinates,
        // and then the count of internal images.
        int version = dataStream.read();
        boolean shortValues = dataStream.readBoolean();

        SpriteImage[] internalFrames = new SpriteImage[dataStream.readInt()];
        int n;

        // Version 1 cuts every internal image from one png sheet; the regions are unsigned bytes
        // when the sheet is under 256 on both sides and shorts otherwise.
        if (version == 1)
        {
            if (internalFrames.length > 0)
            {
                SpriteImage sprite2 = new SpriteImage(resourceName + ".png");
                for (n = 0; n < internalFrames.length; n++)
                {
                    int x, y, w, h;
                    if ((sprite2.width < 256) && (sprite2.height < 256))
                    {
                        x = dataStream.read();
                        y = dataStream.read();
                        w = dataStream.read();
                        h = dataStream.read();
                    } else
                    {
                        x = dataStream.readShort();
                        y = dataStream.readShort();
                        w = dataStream.readShort();
                        h = dataStream.readShort();
                    }
                    internalFrames[n] = new SpriteImage(sprite2, x, y, w, h);
                }
            }
        } else
        {
            // Other versions name each internal image by an int id that resolves to its own
            // resource, and reuse an already decoded image whenever the id is cached.
            if (sprite != null)
            {
                sprite.frameIds = new int[internalFrames.length];
            }
            for (n = 0; n < internalFrames.length; n++)
            {
                int frameID = dataStream.readInt();
                if (sprite != null)
                {
                    sprite.frameIds[n] = frameID;
                }
                String imageKey = String.valueOf(frameID);
                SpriteImage frame;
                if ((frame = (SpriteImage) imageCache.get(imageKey)) != null)
                {
                    internalFrames[n] = frame;
                    if (sprite != null)
                    {
                        Sprite[] users;
                        // The lookup relies on spriteUsers having the key whenever imageCache
                        // does. A sprite that names the same id twice is listed twice, which
                        // matches the one removal per id that release makes.
                        Sprite[] newUsers = new Sprite[(users = (Sprite[]) spriteUsers.get(imageKey)).length
                                + 1];

                        System.arraycopy(users, 0, newUsers, 0, users.length);
                        newUsers[users.length] = sprite;

                        spriteUsers.put(imageKey, newUsers);
                    }
                } else
                {
                    internalFrames[n] = new SpriteImage(Resources
                            .readResource(Resources.getImageId(frameID)));
                    if (sprite != null)
                    {
                        imageCache.put(imageKey, internalFrames[n]);
                        spriteUsers.put(imageKey, new Sprite[]{sprite});
                    }
                }
            }
        }
        // Each composed frame pairs an internal image index with a transform byte that is later
        // passed to drawRegion.
        SpriteImage[] frames = new SpriteImage[dataStream.readInt()];
        for (n = 0; n < frames.length; n++)
        {
            int frame = dataStream.readInt();
            int transform = dataStream.read();

            frames[n] = new SpriteImage(internalFrames[frame], transform);
        }
        // The rest of the stream describes animation frames, points and sequences, and it is
        // parsed only when a sprite is being filled.
        if (sprite != null)
        {
            sprite.frameImages = frames;

            // An animation frame is a part count, then an image index and an offset for each part,
            // then an optional collision rectangle.
            int nFrames = dataStream.readInt();
            int frameIndex;
            short parts;
            sprite.imageIndexes = new short[nFrames][];
            sprite.offsetsX = new short[nFrames][];
            sprite.offsetsY = new short[nFrames][];
            sprite.frameRects = new short[nFrames][4];
            sprite.bounds = new short[4];

            // These four hold the union box of every part and every non-empty rectangle across all
            // frames. For example, parts at x=-4 width 10 and at x=2 width 12 give mX=-4 and
            // MX=14, so the bounds width is 18.
            int mX = 2147483647;
            int MX = -2147483648;
            int mY = 2147483647;
            int MY = -2147483648;
            int edge;
            for (int x = 0; x < nFrames; x++)
            {
                // Reading the raw stream here stays in step with dataStream because
                // DataInputStream adds no buffering of its own.
                int nParts = resourceStream.read();

                sprite.imageIndexes[x] = new short[nParts];
                sprite.offsetsX[x] = new short[nParts];
                sprite.offsetsY[x] = new short[nParts];
                for (frameIndex = 0; frameIndex < nParts; ++frameIndex)
                {
                    parts = (short) resourceStream.read();
                    int offsetX, offsetY;
                    if (shortValues)
                    {
                        offsetX = dataStream.readShort();
                        offsetY = dataStream.readShort();
                    } else
                    {
                        offsetX = dataStream.readByte();
                        offsetY = dataStream.readByte();
                    }
                    sprite.imageIndexes[x][frameIndex] = parts;
                    sprite.offsetsX[x][frameIndex] = (short) offsetX;
                    sprite.offsetsY[x][frameIndex] = (short) offsetY;
                    if (offsetX < mX)
                    {
                        mX = offsetX;
                    }
                    // The part width comes from the composed image, which is already swapped for
                    // transforms of 4 and above.
                    if ((edge = offsetX + sprite.frameImages[sprite.imageIndexes[x][frameIndex]].width) > MX)
                    {
                        MX = edge;
                    }
                    if (offsetY < mY)
                    {
                        mY = offsetY;
                    }
                    if ((edge = offsetY
                            + sprite.frameImages[sprite.imageIndexes[x][frameIndex]].height) > MY)
                    {
                        MY = edge;
                    }
                }
                // A true flag means the frame has its own rectangle; in byte mode x and y are
                // signed but width and height are unsigned.
                if (dataStream.readBoolean())
                {
                    sprite.frameRects[x] = new short[4];

                    if (shortValues)
                    {
                        sprite.frameRects[x][0] = dataStream.readShort();
                        sprite.frameRects[x][1] = dataStream.readShort();
                        sprite.frameRects[x][2] = dataStream.readShort();
                        sprite.frameRects[x][3] = dataStream.readShort();
                    } else
                    {
                        sprite.frameRects[x][0] = (short) dataStream.readByte();
                        sprite.frameRects[x][1] = (short) dataStream.readByte();
                        sprite.frameRects[x][2] = (short) dataStream.read();
                        sprite.frameRects[x][3] = (short) dataStream.read();
                    }
                    // a 1x1 rectangle marks a frame without a collision area
                    if ((sprite.frameRects[x][2] == 1) && (sprite.frameRects[x][3] == 1))
                    {
                        sprite.frameRects[x][2] = 0;
                        sprite.frameRects[x][3] = 0;
                    } else
                    {
                        // Only a non-empty rectangle widens the union box.
                        if (sprite.frameRects[x][0] < mX)
                        {
                            mX = sprite.frameRects[x][0];
                        }
                        if ((edge = sprite.frameRects[x][0] + sprite.frameRects[x][2]) > MX)
                        {
                            MX = edge;
                        }
                        if (sprite.frameRects[x][1] < mY)
                        {
                            mY = sprite.frameRects[x][1];
                        }
                        if ((edge = sprite.frameRects[x][1] + sprite.frameRects[x][3]) > MY)
                        {
                            MY = edge;
                        }
                    }
                } else
                {
                    // A frame without a rectangle shares the bounds array, so it sees the union
                    // box written after the loop.
                    sprite.frameRects[x] = sprite.bounds;
                }
            }
            sprite.bounds[0] = (short) mX;
            sprite.bounds[1] = (short) mY;
            sprite.bounds[2] = (short) (MX - mX);
            sprite.bounds[3] = (short) (MY - mY);
            // With collisionRectCopy the sprite gets its own collision box; otherwise collisionBox
            // is the same array as bounds.
            if (collisionRectCopy)
            {
                sprite.collisionBox = new short[4];
                for (int i = 0; i < 4; i++)
                {
                    sprite.collisionBox[i] = sprite.bounds[i];
                }
            } else
            {
                sprite.collisionBox = sprite.bounds;
            }
            // The points are a count byte followed by x,y pairs, in shorts or signed bytes
            // according to the header flag.
            int nPoints = dataStream.read();
            sprite.pointsX = new short[nPoints];
            sprite.pointsY = new short[nPoints];

            for (int i = 0; i < nPoints; i++)
            {
                if (shortValues)
                {
                    sprite.pointsX[i] = dataStream.readShort();
                    sprite.pointsY[i] = dataStream.readShort();
                } else
                {
                    sprite.pointsX[i] = (short) dataStream.readByte();
                    sprite.pointsY[i] = (short) dataStream.readByte();
                }
            }
            int nSequences;
            if ((nSequences = dataStream.read()) == 0)
            {
                // without sequences, one sequence plays every frame for 100 ms each
                sprite.sequences = new short[1][nFrames];
                sprite.frameDurations = new short[1][nFrames];
                for (int i = 0; i < nFrames; i++)
                {
                    sprite.sequences[0][i] = (short) i;
                    sprite.frameDurations[0][i] = 100;
                }
            } else
            {
                // Each sequence is a length byte followed by pairs of short values, an animation
                // frame index and its duration.
                sprite.sequences = new short[nSequences][];
                sprite.frameDurations = new short[nSequences][];
                for (int i = 0; i < nSequences; i++)
                {
                    int sequenceLength = dataStream.read();
                    sprite.sequences[i] = new short[sequenceLength];
                    sprite.frameDurations[i] = new short[sequenceLength];
                    for (int j = 0; j < sequenceLength; j++)
                    {
                        short frame = dataStream.readShort();
                        short duration = dataStream.readShort();
                        sprite.sequences[i][j] = frame;
                        sprite.frameDurations[i][j] = duration;
                    }
                }
            }
            // Playback starts on sequence 0, at step 0.
            sprite.currentFrames = sprite.sequences[0];
        }
        // Closing resourceStream also covers dataStream, which only wraps it.
        resourceStream.close();
        return frames;
    }

    /**
     * This is set only on the sprite that parsed the stream; copies leave it null, so release on a
     * copy does nothing.
     */
    private String resourceName;

    /**
     * These are the ids of internal images in non-version-1 files, and release uses them to find
     * its entries in the caches.
     */
    private int[] frameIds;

    private SpriteImage[] frameImages;

    /**
     * For each animation frame, this holds the indexes into frameImages of its parts; offsetsX and
     * offsetsY run parallel to it.
     */
    private short[][] imageIndexes;

    private short[][] offsetsX;
    private short[][] offsetsY;
    /**
     * Sequences hold animation frame indexes, and frameDurations holds the matching step times in
     * the units update receives.
     */
    private short[][] sequences;
    private short[][] frameDurations;
    private int sequence = 0;

    /**
     * This always refers to sequences[sequence]; frame is a step index into it, not an animation
     * frame index.
     */
    private short[] currentFrames;

    private int frame;

    public int x;

    public int y;

    /**
     * In update, a value above 1 plays that many passes, a value of 0 or below repeats forever,
     * and 1 stops on the last step.
     */
    private int loopCount = 1;

    private boolean visible = true;

    public boolean animationEnded;

    public boolean paused = false;

    /**
     * This is the time spent in the current step that update has not yet consumed.
     */
    private int elapsed;

    /**
     * Each entry is {x, y, width, height} relative to the sprite position, and 0x0 marks a frame
     * with no collision area.
     */
    private short[][] frameRects;

    /**
     * This is the {x, y, width, height} union of all parts and rectangles relative to the sprite
     * position.
     */
    private short[] bounds;

    private short[] collisionBox;

    public short[] pointsX;

    public short[] pointsY;

    public Sprite(String resourceName, boolean collisionRectCopy) throws IOException
    {
        // The first sprite for a name parses and registers itself. Later ones share its arrays and
        // also take its current frame, sequence, position, loop count and visibility. A load that
        // throws registers nothing.
        Sprite stuff;
        if ((stuff = (Sprite) instances.get(resourceName)) != null)
        {
            copy(stuff);
            return;
        }
        loadFrames(resourceName, this, collisionRectCopy);
        this.resourceName = resourceName;
        instances.put(resourceName, this);
    }

    public Sprite(String resourceName) throws IOException
    {
        this(resourceName, false);
    }

    public Sprite(Sprite sprite)
    {
        // A copy shares every array by reference and leaves resourceName, frameIds, elapsed,
        // animationEnded and paused at their defaults.
        copy(sprite);
    }

    private void copy(Sprite sprite)
    {
        // setSequence only swaps the currentFrames reference, so shared arrays are never written
        // after loading and the copies animate independently.
        frameImages = sprite.frameImages;
        imageIndexes = sprite.imageIndexes;
        offsetsX = sprite.offsetsX;
        offsetsY = sprite.offsetsY;
        sequences = sprite.sequences;
        frameDurations = sprite.frameDurations;
        currentFrames = sprite.currentFrames;
        sequence = ((int) sprite.sequence);
        frameRects = sprite.frameRects;
        bounds = sprite.bounds;
        collisionBox = sprite.collisionBox;
        frame = sprite.frame;
        x = sprite.x;
        y = sprite.y;
        loopCount = sprite.loopCount;
        visible = sprite.visible;
        pointsX = sprite.pointsX;
        pointsY = sprite.pointsY;
    }

    public final boolean collidesWith(Sprite sprite)
    {
        // A rectangle counts as empty only when both its width and its height are at most 0.
        short[] rect = this.frameRects[this.currentFrames[this.frame]];
        if (rect[2] <= 0 && rect[3] <= 0)
        {
            return false;
        }
        short[] otherRect = sprite.frameRects[sprite.currentFrames[sprite.frame]];
        if (otherRect[2] <= 0 && otherRect[3] <= 0)
        {
            return false;
        }
        int left = this.x + rect[0];
        int top = this.y + rect[1];
        int otherLeft = sprite.x + otherRect[0];
        int otherTop = sprite.y + otherRect[1];

        // The edges are inclusive, so boxes that only touch collide. For example, this at x=0 with
        // rect {0,0,10,10} and the other at x=10 with rect {0,0,5,5} give 0<=15 and 10>=10, which
        // returns true.
        return (left <= otherLeft + otherRect[2]) && (left + rect[2] >= otherLeft) && (top <= otherTop + otherRect[3])
                && (top + rect[3] >= otherTop);
    }

    public final int getFrameOffsetX()
    {
        // A frame without its own rectangle reads the sprite bounds here and in the next three
        // getters.
        return this.frameRects[this.currentFrames[this.frame]][0];
    }

    public final int getFrameWidth()
    {
        return this.frameRects[this.currentFrames[this.frame]][2];
    }

    public final int getFrameOffsetY()
    {
        return this.frameRects[this.currentFrames[this.frame]][1];
    }

    public final int getFrameHeight()
    {
        return this.frameRects[this.currentFrames[this.frame]][3];
    }

    public final int getFrame()
    {
        // The value is the step within the current sequence.
        return this.frame;
    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }

    public final int getBottom()
    {
        // The value is the bottom edge of the union box in the same coordinates as y.
        return this.y + this.bounds[1] + this.bounds[3];
    }

    public final int getWidth()
    {
        return this.bounds[2];
    }

    public final int getHeight()
    {
        return this.bounds[3];
    }

    public final int getSequence()
    {
        return this.sequence;
    }

    /**
     * Out-of-range frames are ignored.
     */
    public final void setFrame(int frame)
    {
        // The limit is the current sequence's length, not the number of animation frames.
        if (frame >= 0 && frame < this.currentFrames.length)
        {
            this.frame = frame;
        }
    }

    public final boolean isVisible()
    {
        return this.visible;
    }

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void setSequence(int sequence, int loopCount)
    {
        // Playback always restarts at step 0 with no carried time, even when the sequence is
        // unchanged.
        this.frame = 0;
        this.elapsed = 0;
        this.sequence = sequence;
        this.currentFrames = this.sequences[this.sequence];
        this.loopCount = loopCount;
        this.animationEnded = false;
    }

    public final void update(int timePassed)
    {
        this.elapsed += timePassed;
        // Each step takes the duration of the frame it leaves; a zero duration never leaves the
        // loop.
        short frameDuration = this.frameDurations[this.sequence][this.frame];
        // Example: with durations {100,50}, loopCount 1 and update(170), the frame goes to step 1
        // with 70 left. It then passes the end, so it is held on step 1 with animationEnded set
        // and 20 left, which is below 50, so the loop stops.
        while (this.elapsed >= frameDuration)
        {
            this.frame += 1;
            if (this.frame >= this.currentFrames.length)
            {
                if (this.loopCount > 1)
                {
                    this.frame = 0;
                    // Each wrap uses up one pass, so a count of 3 plays the sequence three times.
                    this.loopCount -= 1;
                } else if (this.loopCount <= 0)
                {
                    this.frame = 0;
                } else
                {
                    this.frame = (this.currentFrames.length - 1);
                    this.animationEnded = true;
                }
            }
            // Subtracting instead of zeroing keeps the leftover time, so long updates do not
            // drift.
            this.elapsed -= frameDuration;
            frameDuration = this.frameDurations[this.sequence][this.frame];
        }
    }

    private void paintFrame(Graphics graphics, int frameIndex, int offsetX, int offsetY,
                            boolean flag)
    {
        // An invisible sprite draws nothing, though update still advances it.
        if (this.visible)
        {
            int x = offsetX;
            int y = offsetY;
            x += this.x;
            y += this.y;
            short[] frames = this.imageIndexes[frameIndex];
            short[] offsetXs = this.offsetsX[frameIndex];
            short[] offsetYs = this.offsetsY[frameIndex];
            // Parts are drawn from the last to the first, so part 0 ends up on top.
            for (int index = frames.length - 1; index >= 0; index--)
            {
                int frameX, frameY;
                SpriteImage frame = this.frameImages[frames[index]];
                frameX = x + offsetXs[index];
                frameY = y + offsetYs[index];
                if ((frame.subRegion) || (frame.transform != 0))
                {
                    // The anchor 20 is TOP|LEFT. Transforms of 4 and above store width and height
                    // swapped, so they are swapped back to give drawRegion the source size.
                    if (frame.transform >= 4)
                    {
                        graphics.drawRegion(frame.image, frame.regionX, frame.regionY,
                                frame.height, frame.width, frame.transform, frameX, frameY,
                                20);
                    } else
                    {
                        graphics.drawRegion(frame.image, frame.regionX, frame.regionY,
                                frame.width, frame.height, frame.transform, frameX, frameY,
                                20);
                    }
                } else
                {
                    // An anchor of 0 is treated by MIDP as TOP|LEFT.
                    graphics.drawImage(frame.image, frameX, frameY, 0);
                }
            }
        }
    }

    public final void paint(Graphics graphics, int offsetX, int offsetY)
    {
        paintFrame(graphics, this.currentFrames[this.frame], offsetX, offsetY, false);
    }

    public final void paintAligned(Graphics graphics, int offsetX, int offsetY, int anchor)
    {
        int frameIndex = this.currentFrames[this.frame];
        // the anchor argument is ignored; the sprite is always aligned bottom-left
        int alignment = 36;
        int x = offsetX;
        int y = offsetY;
        // The value 36 is LEFT|BOTTOM. With bounds {-8,-30,16,30} and an offset of (100,200), x
        // becomes 108 and y becomes 200, so the box spans 100..116 by 170..200.
        if ((alignment & 4) != 0)
        {
            x -= this.bounds[0];
        } else if ((alignment & 8) != 0)
        {
            x = x - this.bounds[0] - this.bounds[2];
        } else if ((alignment & 0x1) != 0)
        {
            x = x - this.bounds[0] - (this.bounds[2] >> 1);
        }
        if ((alignment & 0x10) != 0)
        {
            y -= this.bounds[1];
        } else if ((alignment & 0x20) != 0)
        {
            y = y - this.bounds[1] - this.bounds[3];
        } else if ((alignment & 0x2) != 0)
        {
            y = y - this.bounds[1] - (this.bounds[3] >> 1);
        }
        paintFrame(graphics, frameIndex, x, y, false);
    }

    public final void release()
    {
        // Only the sprite that parsed the resource releases. For each of its frame ids it removes
        // itself once from the user list and drops the cached image when no user is left, and it
        // then unregisters its name so the next constructor parses again.
        if (this.resourceName != null)
        {
            if (this.frameIds != null)
            {
                for (int i = 0; i < this.frameIds.length;)
                {
                    String key = String.valueOf(this.frameIds[(i++)]);

                    Sprite[] users;
                    if ((users = (Sprite[]) spriteUsers.get(key)) != null)
                    {
                        for (int j = 0; j < users.length; j++)
                        {
                            if (users[j] == this)
                            {
                                // If this sprite is not in the list, the list is stored back
                                // unchanged.
                                Sprite[] remaining = new Sprite[users.length - 1];

                                System.arraycopy(users, 0, remaining, 0, j);
                                System.arraycopy(users, j + 1, remaining, j,
                                        remaining.length - j);

                                users = remaining;
                                break;
                            }
                        }
                        if (users.length == 0)
                        {
                            imageCache.remove(key);
                            spriteUsers.remove(key);
                        } else
                        {
                            spriteUsers.put(key, users);
                        }
                    }
                }
            }
            instances.remove(this.resourceName);
        }
    }

    public static void clearCache()
    {
        // Existing sprites keep their arrays; only later loads reparse and decode again.
        instances.clear();
        spriteUsers.clear();
        imageCache.clear();
    }
}
