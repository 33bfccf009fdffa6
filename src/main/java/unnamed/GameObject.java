package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.Settings;
import app.tables.ExtendedCodeTable;

/**
 * One moving thing of a level: the player (kinds 58 and 59), the rival or boss (60 to 70), the
 * level objects TileWorld loads (hazards and lasers 71 to 73, enemies 74 to 79, platforms 80 to
 * 91, pick-ups 92 to 104, hazards 105 to 108, more enemies 109 to 115, paired platforms 116 and
 * 117, blocks hit from below 118 and 119), the boss-level markers (124), the exit door (125) and
 * the shot (134).
 *
 * Positions are pixels kept with 8 fraction bits (calc.FixedPoint); velocities are fixed point
 * too, and getVelocityX/Y give the whole pixels moved in the last step, which is what the
 * crossing tests of TileWorld compare against. The sprite is also the collision box: its frame
 * rectangle is the box. The sprite sequence shown is state * 2 + facing.
 */
public final class GameObject implements ExtendedCodeTable {
    /**
     * All in fixed point: GRAVITY 256 adds one pixel per step to the fall speed, JUMP 2816 is 11
     * pixels per step.
     */
    private static final int GRAVITY = Util.calc.toFixed(1);
    private static final int JUMP = Util.calc.toFixed(11);
    private static final int BOUNCE = Util.calc.toFixed(7);
    private static final int WALK = Util.calc.toFixed(4);
    private static final int CHASE = Util.calc.toFixed(2);
    private static final int SHOT = Util.calc.toFixed(6);
    /**
     * Whole pixels, not fixed point; settle converts it.
     */
    private static final int SETTLE = 4;

    public Sprite sprite;
    public Sprite collisionBox;
    /** The upper half of the player, tested against blocks hit from below. */
    public Sprite bodyBox;
    public int templateIndex;
    public boolean soundPlayed;
    public boolean active;
    public boolean visible;
    public boolean clampToBounds;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    public int startY;
    public int floorY;
    /** Facing: 0 right, 1 left. */
    public int frame;
    public GameObject partner;
    public Vector lasers;
    public Vector children;
    public Vector contacts;

    private int kind;
    private byte patrolRange;
    /**
     * -1 means no state yet, and showState draws nothing until init sets one.
     */
    private int state = -1;
    private int fixedX;
    private int fixedY;
    private int vx;
    private int vy;
    private int lastDx;
    private int lastDy;
    private int originX;
    private int originY;
    private int targetX;
    private int targetY;
    private boolean targetSet;
    /**
     * Two pixels per step in fixed point until setSpeed changes it.
     */
    private int speed = CHASE;
    private boolean grounded;
    private boolean wasGrounded;
    private int timer;
    private int ticks;
    private boolean fighting;
    private int hurtTimer;
    private GameObject carrier;

    public void init(byte kind, Sprite template) {
        // Masked to 0..255, so a byte kind above 127 stays positive here.
        this.kind = kind & 0xFF;
        if (template != null) {
            sprite = new Sprite(template);
            // The same object as the sprite, so moving one moves the other.
            collisionBox = sprite;
            if (kind == 58) {
                // Only kind 58 gets its own body box; kind 59 uses its collision box even when
                // intersects asks for the body.
                bodyBox = new Sprite(template);
            }
        }
        visible = true;
        active = true;
        if (kind == 67 && template != null) {
            // Two parts ride beside this boss; stomping one bounces the player off.
            contacts = new Vector();
            for (int i = 0; i < 2; i++) {
                GameObject part = new GameObject();
                part.init((byte) 124, template);
                part.setAction(8, true);
                contacts.addElement(part);
            }
        }
        if (isRival()) {
            children = new Vector();
        }
        if (kind >= 71 && kind <= 73 && sprite != null) {
            // Each laser runs from the emitter downwards, one sprite per beam.
            lasers = new Vector();
            Sprite beam = new Sprite(template);
            beam.setSequence(2, 0);
            lasers.addElement(beam);
        }
        // The level's totals of the two counted pick-ups, shown beside what was taken.
        if (kind == 101) {
            // Counted on every init, so initing the same object twice counts it twice.
            Drawing.coinsTotal++;
        } else if (kind == 93) {
            Drawing.itemsTotal++;
        }
        // A rival waits for its cue; state 0 is its chase.
        setAction(isRival() ? 1 : 0, true);
    }

    /**
     * Objects made outside a level file (the shot and the markers) take the sprite their kind
     * uses from the sprites the level has loaded.
     */
    public void load(int kind) {
        // Kind 134 takes the effects sprites; every other kind gets the boss sheet.
        String name = kind == 134 ? "obj_effects" : "meta_boss";
        Sprite template = null;
        // A failed load leaves template null: the object then has no sprite, never draws and never
        // intersects.
        try {
            Resources.loadPak(Resources.getIdByName(name));
            template = new Sprite(name);
        } catch (Exception e) {
        }
        // Runs whether or not the load succeeded.
        Resources.reset();
        init((byte) kind, template);
    }

    public void setKind(int kind) {
        load(kind);
    }

    public void setParam(byte patrolRange) {
        this.patrolRange = patrolRange;
    }

    public void link(GameObject other) {
        partner = other;
        // Links back only when the other has no partner yet; a link the other already holds is
        // kept.
        if (other != null && other.partner == null) {
            other.partner = this;
        }
    }

    public void release() {
        if (sprite != null) {
            sprite.release();
        }
        // Clears the object references; the sprite field stays set after its release.
        lasers = null;
        children = null;
        contacts = null;
        partner = null;
        carrier = null;
    }


    public int getX() {
        // The shift rounds down: fixedX 640 gives 2, and -1 gives -1.
        return fixedX >> calc.FixedPoint.SHIFT;
    }

    public int getY() {
        return fixedY >> calc.FixedPoint.SHIFT;
    }

    public void setPosition(int x, int y) {
        // Only the rival held in Drawing.bulletBitmap, chasing in state 0 with a player present,
        // turns a position into a target.
        if (isChasing()) {
            // A chaser is handed the point it runs after; its own place comes from step.
            setTarget(x, y);
            return;
        }
        fixedX = Util.calc.toFixed(x);
        fixedY = Util.calc.toFixed(y);
        syncSprites();
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void setStart(int x, int y) {
        setOrigin(x, y);
    }

    /**
     * The shot starts at x on the line startY and may not rise above topY.
     */
    public void placeAt(int x, int topY) {
        minY = topY;
        fixedX = Util.calc.toFixed(x);
        // The height comes from startY, which must be set first; the shot leaves upward at half a
        // jump, 5.5 pixels per step.
        fixedY = Util.calc.toFixed(startY);
        vy = -JUMP / 2;
        syncSprites();
    }

    public void moveBy(int dx, int dy, boolean stop) {
        slideBy(Util.calc.toFixed(dx), Util.calc.toFixed(dy), stop);
    }

    /**
     * Moves by a fixed-point amount; stop also ends the horizontal speed.
     */
    public void slideBy(int dx, int dy, boolean stop) {
        fixedX += dx;
        fixedY += dy;
        if (stop) {
            // The vertical speed is kept, so a fall goes on.
            vx = 0;
        }
        syncSprites();
    }

    public void setTarget(int x, int y) {
        targetX = x;
        targetY = y;
        targetSet = true;
    }

    /**
     * With jump set the object is placed on the line it will stand on when it arrives.
     */
    public void setTarget(int x, int y, boolean jump) {
        setTarget(x, y);
        if (jump) {
            floorY = y;
        }
    }

    public void setDestination(int x, int y) {
        setTarget(x, y, false);
        floorY = y;
    }

    public void setSpeed(int pixels) {
        speed = Util.calc.toFixed(pixels);
        // The direction comes from the facing at this moment; a later setFacing leaves vx as it
        // is.
        vx = frame == 0 ? speed : -speed;
    }

    public void setVerticalSpeed(int pixels) {
        vy = Util.calc.toFixed(pixels);
    }

    public void setTimer(int frames) {
        timer = frames;
    }


    public int getVelocityX() {
        return lastDx;
    }

    public int getVelocityY() {
        return lastDy;
    }

    public int getBoxOffsetX() {
        return sprite == null ? 0 : sprite.getFrameOffsetX();
    }

    public int getBoxOffsetY() {
        return sprite == null ? 0 : sprite.getFrameOffsetY();
    }

    public int getBoxWidth() {
        return sprite == null ? 0 : sprite.getFrameWidth();
    }

    public int getBoxHeight() {
        return sprite == null ? 0 : sprite.getFrameHeight();
    }

    public int getOffsetX() {
        return getBoxOffsetX();
    }

    public int getLeftOffset() {
        return getBoxOffsetX();
    }

    public int getOffsetY() {
        return getBoxOffsetY();
    }

    public int getWidth() {
        return getBoxWidth();
    }

    public int getHeight() {
        return getBoxHeight();
    }

    /**
     * How far the drawn sprite reaches below the box.
     */
    public int getFootOffset() {
        // Compares the sprite's bottom with the box bottom at the current position; negative when
        // the box reaches lower.
        return sprite == null ? 0 : sprite.getBottom() - (getY() + getOffsetY() + getHeight());
    }

    public int getBottomOffset() {
        return getFootOffset();
    }

    /**
     * How deep another box may reach into this one from the side before it counts.
     */
    public int getSideOffset() {
        // A quarter of the width: a 24-wide box allows 6.
        return getWidth() >> 2;
    }

    /**
     * The boxes overlap; with body set, the player's body box stands for its own.
     */
    public boolean intersects(GameObject other, boolean body) {
        if (other == null || sprite == null || other.sprite == null) {
            return false;
        }
        Sprite own = body && bodyBox != null ? bodyBox : collisionBox;
        // Both boxes are placed at the current positions first, since the same sprites serve
        // drawing and other tests.
        own.setPosition(getX(), getY());
        other.collisionBox.setPosition(other.getX(), other.getY());
        return own.collidesWith(other.collisionBox);
    }

    public boolean touches(GameObject other, boolean body) {
        return intersects(other, body);
    }

    public boolean checkCollision(GameObject other, boolean body) {
        return intersects(other, body);
    }

    /**
     * The boxes share a column: a cheap first test before the exact one.
     */
    public boolean overlaps(GameObject other) {
        int left = getX() + getOffsetX();
        int otherLeft = other.getX() + other.getOffsetX();
        // Only x is tested, with inclusive edges, so boxes that just touch count as overlapping.
        return left <= otherLeft + other.getWidth() && otherLeft <= left + getWidth();
    }

    public boolean overlapsWith(GameObject other) {
        return overlaps(other);
    }

    public boolean isStandable() {
        // Paired platforms bear weight only in state 0; every other kind always does.
        return (kind != 116 && kind != 117) || state == 0;
    }

    public boolean isAnchor() {
        return kind == 120;
    }

    public boolean hasCollisions() {
        // A knocked-out enemy (state 16) stops colliding.
        return kind >= 74 && kind <= 79 && state != 16;
    }

    public boolean isAlwaysActive() {
        return (kind >= 71 && kind <= 73) || kind == 116 || kind == 117;
    }

    /**
     * Things that move by themselves; they stand still while the freeze runs.
     */
    public boolean isFreezable() {
        return (kind >= 74 && kind <= 91) || (kind >= 109 && kind <= 115);
    }

    public int getPriority() {
        // 0 for platforms, 1 for kinds 92 to 105, 2 for everything else.
        if (kind >= 80 && kind <= 91 || kind == 116 || kind == 117) {
            return 0;
        }
        return kind >= 92 && kind <= 105 ? 1 : 2;
    }

    public int getKind() {
        return kind;
    }

    public int getId() {
        return kind;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        setAction(state, false);
    }

    public void setAction(int state) {
        setAction(state, false);
    }

    public void setAnimation(int state) {
        setAction(state, false);
    }

    public void setAnimation(int state, boolean restart) {
        setAction(state, restart);
    }

    /**
     * Enters a state and starts its sprite sequence; restart plays it again from its start when
     * the state is already on.
     */
    public void setAction(int state, boolean restart) {
        // The same state without restart keeps ticks and the sequence that is running.
        if (state == this.state && !restart) {
            return;
        }
        this.state = state;
        ticks = 0;
        if (state == 2 && isPlayer()) {
            // Bounces from where it came down on what it stomped, so it leaves it at once.
            fixedY -= Util.calc.toFixed(Math.max(lastDy, 0));
            vy = -BOUNCE;
            grounded = false;
            syncSprites();
        }
        showState(true);
    }

    public void stopWalking() {
        vx = 0;
    }

    public int getFacing() {
        return frame;
    }

    public void setFacing(int facing) {
        frame = facing;
    }

    public int getDirection() {
        return frame;
    }

    public void setDirection(int facing) {
        frame = facing;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    /**
     * Arrived where it was sent.
     */
    public boolean isIdle() {
        // Without a target it always counts as arrived; arrival needs both whole-pixel coordinates
        // to match.
        return !targetSet || (getX() == targetX && getY() == targetY);
    }

    public boolean isComplete() {
        return isIdle();
    }

    public boolean isBusy() {
        return timer > 0;
    }

    /** Hurt a moment ago and not to be hurt again yet. */
    public boolean isInvulnerable() {
        return hurtTimer > 0;
    }

    /** Takes a hit: flashes and cannot be hurt for a while. */
    public void takeHit() {
        // Lasts 20 steps; paint skips the sprite while bit 2 of the count is set, so it shows for
        // two steps and hides for two.
        hurtTimer = 20;
    }

    /** The player reached the door: it stops and shows its win pose. */
    public void showWinPose() {
        vx = 0;
        setAction(20, true);
    }

    /** Caught by the rival: carried along with it. */
    public void attachTo(GameObject rival) {
        carrier = rival;
        vx = 0;
        vy = 0;
        setAction(16, true);
    }

    /** The boss starts its fight. */
    public void startFight() {
        active = true;
        fighting = true;
        targetSet = false;
        setAction(1, true);
    }


    public void step(int keys, int elapsed) {
        // Saved before moving so isFalling can tell the ground was lost on this step.
        wasGrounded = grounded;
        if (isPlayer()) {
            stepPlayer(keys);
        } else if (isRival() && TileWorld.isBossLevel(Drawing.levelIndex) && Drawing.player != null) {
            stepBoss();
        } else if (isRival()) {
            stepRival();
        } else if (kind == 134) {
            // The shot flies the way it faces and drops in an arc.
            vx = frame == 0 ? SHOT : -SHOT;
            vy += GRAVITY;
            move();
        } else {
            stepThing();
        }
        // The clamp comes after the kind's own move and before the timers count down.
        if (clampToBounds) {
            fixedX = Math.max(Util.calc.toFixed(minX), Math.min(Util.calc.toFixed(maxX), fixedX));
            fixedY = Math.max(Util.calc.toFixed(minY), Math.min(Util.calc.toFixed(maxY), fixedY));
        }
        if (timer > 0) {
            timer--;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        showState(false);
        if (sprite != null) {
            sprite.update(elapsed);
            // A pose plays once and hands back to standing.
            if (sprite.animationEnded && state == 5) {
                setAction(0, false);
            }
        }
        syncSprites();
    }

    public void update(int keys, int elapsed) {
        step(keys, elapsed);
    }

    public void applyInput(int keys, int elapsed) {
        step(keys, elapsed);
    }

    private void stepPlayer(int keys) {
        if (carrier != null) {
            // While carried it copies the carrier's place; its speeds and lastDx/lastDy are left
            // as they were.
            fixedX = carrier.fixedX;
            fixedY = carrier.fixedY;
            return;
        }
        if (state == 5 || state >= 19 && state <= 23) {
            // A pose holds the player where it stands.
            lastDx = 0;
            lastDy = 0;
            return;
        }
        // Only these states take keys; the others still fall but ignore input.
        boolean control = state == 0 || state == 1 || state == 3 || state == 2 || state == 13;
        // Key bits are 4 left, 8 right and 1 jump; left wins when both directions are held.
        if (control && (keys & 4) != 0) {
            vx = -WALK;
            frame = 1;
        } else if (control && (keys & 8) != 0) {
            vx = WALK;
            frame = 0;
        } else {
            vx = 0;
        }
        // A jump needs grounded, as left by the last landing.
        if (control && (keys & 1) != 0 && grounded) {
            vy = -JUMP;
            setAction(3, false);
        }
        vy += GRAVITY;
        if (control && state != 2 && state != 13) {
            // Bounce (2) and state 13 keep their state; the others show air, walking or standing.
            setAction(!grounded ? 3 : vx != 0 ? 1 : 0, false);
        }
        // Cleared each step; only a landing through applyCollision or standOn sets it again.
        grounded = false;
        move();
    }

    /**
     * A rival runs after the point it was last handed at its own pace; while its target is a
     * point to walk to it goes there and stops.
     */
    private void stepRival() {
        if (targetSet) {
            // State 3 passes a step of 0, so the rival holds its place but still turns towards the
            // target.
            int dx = approach(state == 3 ? 0 : speed);
            if (dx != 0) {
                frame = dx > 0 ? 0 : 1;
            }
        }
        // Reset whatever approach moved, so a rival always reports no movement.
        lastDx = 0;
        lastDy = 0;
        if (state == 3 && timer == 0) {
            setAction(0, false);
        }
    }

    /**
     * A boss walks to the points it is sent to, rests in state 0 for a while and then moves on by
     * itself. Once its fight starts it fights the way its level's group does: group 1 walks at the
     * player and jumps, group 2 flies over the player, dives and drops balls, group 3 flies at the
     * player. A hit (state 2) plays out and the fight goes on; with its strength (Drawing.bossStrength)
     * gone, the group 1 boss shows its defeat (12) by itself. Sent down in state 11 it shows its
     * defeat on arrival; in state 6 it falls.
     */
    private void stepBoss() {
        GameObject p = Drawing.player;
        int group = TileWorld.getLevelGroup(Drawing.levelIndex);
        ticks++;
        lastDx = 0;
        lastDy = 0;
        // Rests 40 steps before moving on, unless its fight has started.
        if (state == 0 && !fighting && ticks > 40) {
            setAction(1, false);
        } else if (state == 2 && sprite.animationEnded) {
            // Only group 1 goes to its defeat at zero strength; the others go back to state 1.
            setAction(Drawing.bossStrength <= 0 && group == 1 ? 12 : 1, true);
        } else if (state == 6) {
            vy += GRAVITY;
            move();
        } else if (state == 11 && isIdle()) {
            setAction(12, false);
        } else if ((state == 1 || state == 5) && fighting && group == 1) {
            // Half a walk, 2 pixels per step; a player straight above or below counts as being to
            // the right.
            vx = p.getX() < getX() ? -WALK / 2 : WALK / 2;
            frame = vx > 0 ? 0 : 1;
            // Jumps when ticks is a multiple of 50, and only if grounded on that step.
            if (grounded && ticks % 50 == 0) {
                vy = -JUMP;
            }
            vy += GRAVITY;
            grounded = false;
            move();
            // Only x is clamped here.
            fixedX = Math.max(Util.calc.toFixed(minX), Math.min(Util.calc.toFixed(maxX), fixedX));
        } else if ((state == 1 || state == 5) && fighting && group == 2) {
            // Hovers over the player, and for the last part of each round dives to the floor.
            setTarget(p.getX(), ticks % 90 < 60 ? minY : maxY);
            // One ball every 60 ticks, dropped from the boss's position.
            if (ticks % 60 == 0) {
                Sprite ball = new Sprite(sprite);
                ball.setSequence(16, 0);
                ball.setPosition(getX(), getY());
                children.addElement(ball);
            }
        } else if ((state == 1 || state == 5) && fighting && group == 3) {
            setTarget(p.getX(), p.getY());
        }
        // A fighting group 1 boss moves by its own physics, so it skips this glide.
        if (targetSet && (state == 1 || state == 5 || state == 11) && !(fighting && group == 1)) {
            // Three pixels per step on each axis.
            approach(CHASE + Util.calc.toFixed(1));
        }
        if (children != null) {
            // Walks the list backwards so removing a ball does not skip the next one.
            for (int i = children.size() - 1; i >= 0; i--) {
                Sprite ball = (Sprite) children.elementAt(i);
                // Falls 4 whole pixels per step and is removed once below the level.
                ball.setPosition(ball.x, ball.y + 4);
                if (ball.y > Drawing.currentLevel.getPixelHeight()) {
                    children.removeElementAt(i);
                }
            }
        }
        if (contacts != null) {
            // The parts ride at the boss's sides; a stomped part shows it a moment.
            for (int i = 0; i < contacts.size(); i++) {
                GameObject part = (GameObject) contacts.elementAt(i);
                // Part 0 sits left of the box, part 1 right of it, with tops lined up.
                part.setPosition(getX() + getOffsetX() + (i == 0 ? -part.getWidth() : getWidth()), getY() + getOffsetY());
                // A stomped part goes back to state 8 after 9 steps.
                if (part.state == 2 && ++part.ticks > 8) {
                    part.ticks = 0;
                    part.setAction(8, false);
                }
            }
        }
    }

    /**
     * Moves at most step (fixed point) on each axis towards the target; returns how far off it
     * was across before the move.
     */
    private int approach(int step) {
        int dx = Util.calc.toFixed(targetX) - fixedX;
        // Each axis is clamped on its own: a dx of 1000 with step 512 moves 512, so a diagonal can
        // cover more than step.
        fixedX += Util.calc.clamp(dx, step);
        fixedY += Util.calc.clamp(Util.calc.toFixed(targetY) - fixedY, step);
        // Fixed point and taken before the move; this class uses only its sign.
        return dx;
    }

    /**
     * Level objects: enemies and moving platforms patrol patrolRange half-tiles either side of their
     * origin; paired platforms swap every two seconds.
     */
    private void stepThing() {
        int beforeX = fixedX;
        int beforeY = fixedY;
        if (state == 16) {
            // A knocked-out object drops 6 pixels per step and no longer patrols.
            fixedY += Util.calc.toFixed(6);
        } else if (isFreezable() && patrolRange != 0) {
            // Kinds 86 to 91 patrol up and down, the rest side to side.
            boolean vertical = kind >= 86 && kind <= 91;
            // Half-tiles of 8 pixels: range 3 from origin 100 patrols 76 to 124; min and max below
            // also take a negative range.
            int from = Util.calc.toFixed((vertical ? originY : originX) - patrolRange * 8);
            int to = Util.calc.toFixed((vertical ? originY : originX) + patrolRange * 8);
            int pos = vertical ? fixedY : fixedX;
            int lo = Math.min(from, to);
            int hi = Math.max(from, to);
            // Two pixels per step; reaching an end clamps there and turns round.
            int v = frame == 0 ? Util.calc.toFixed(2) : -Util.calc.toFixed(2);
            pos += v;
            if (pos >= hi) {
                pos = hi;
                frame = 1;
            } else if (pos <= lo) {
                pos = lo;
                frame = 0;
            }
            if (vertical) {
                fixedY = pos;
            } else {
                fixedX = pos;
            }
        } else if ((kind == 116 || kind == 117) && ++ticks >= 26) {
            ticks = 0;
            setAction(state == 0 ? 1 : 0, false);
        } else if (kind >= 71 && kind <= 73 && lasers != null) {
            Sprite beam = (Sprite) lasers.elementAt(0);
            // The beam blinks: on for a second, off for a second.
            if (++ticks >= 26) {
                ticks = 0;
                beam.setVisible(!beam.isVisible());
            }
        }
        // A whole-pixel difference, so carried fractions show as steps of 0 or 1.
        lastDx = (fixedX >> calc.FixedPoint.SHIFT) - (beforeX >> calc.FixedPoint.SHIFT);
        lastDy = (fixedY >> calc.FixedPoint.SHIFT) - (beforeY >> calc.FixedPoint.SHIFT);
    }

    private void move() {
        int oldX = getX();
        int oldY = getY();
        // The round trip through whole pixels drops the fraction of maxSpeedY: 2900 becomes 2816.
        int limit = Util.calc.toFixed(Util.limits.toPixels(Settings.maxSpeedY));
        vy = Util.calc.clamp(vy, limit);
        fixedX += vx;
        fixedY += vy;
        // Only the shot is held below its ceiling minY.
        if (fixedY < Util.calc.toFixed(minY) && kind == 134) {
            fixedY = Util.calc.toFixed(minY);
            vy = 0;
        }
        lastDx = getX() - oldX;
        lastDy = getY() - oldY;
    }

    public boolean isFalling() {
        // True only on the step it left the ground while not rising.
        return wasGrounded && !grounded && vy >= 0;
    }

    /**
     * Follows the ground down a little after walking off a step or riding a platform down, so
     * the next test finds what it stood on.
     */
    public void settle() {
        fixedY += Util.calc.toFixed(SETTLE);
        // lastDy counts the drop so it matches the new position.
        lastDy += SETTLE;
        syncSprites();
    }

    /**
     * Result of the tile test: 1 hit a ceiling, 2 landed, 4 and 8 hit a wall; dx and dy put the
     * box flush with the tile.
     */
    public void applyCollision(int flags, int dx, int dy) {
        // The correction comes before the flags, so the landing sees the corrected place.
        fixedX += Util.calc.toFixed(dx);
        fixedY += Util.calc.toFixed(dy);
        if ((flags & 2) != 0) {
            land();
        }
        // A ceiling stops only upward speed; a falling object keeps its own.
        if ((flags & 1) != 0 && vy < 0) {
            vy = 0;
        }
        // 12 is both wall bits; a shot that hits a wall is hidden.
        if ((flags & 12) != 0) {
            if (kind == 134) {
                visible = false;
            }
            vx = 0;
        }
        syncSprites();
    }

    private void land() {
        if (kind == 134) {
            // The shot bounces along the ground, losing height each time.
            vy = -(vy >> 1);
            return;
        }
        vy = 0;
        grounded = true;
        if (isPlayer() && (state == 2 || state == 3)) {
            setAction(0, false);
        }
    }


    /**
     * This object touched another: the player picks up, stomps, is hurt or stands; the shot
     * knocks out what it hits.
     */
    public void onCollision(GameObject other) {
        int otherKind = other.kind;
        // A knocked-out object takes no part.
        if (other.state == 16) {
            return;
        }
        if (kind == 134) {
            if (other.isEnemy()) {
                other.setAction(16, true);
                visible = false;
                Drawing.advanceScore();
            }
            return;
        }
        if (!isPlayer()) {
            // An enemy running into a hazard is knocked out.
            if (otherKind >= 105 && otherKind <= 108) {
                setAction(16, true);
            }
            return;
        }
        if ((otherKind >= 80 && otherKind <= 91) || otherKind == 116 || otherKind == 117) {
            standOn(other);
        } else if (otherKind == 118 || otherKind == 119) {
            // Pays once: after state 1 the block gives nothing.
            if (other.state == 0) {
                other.setAction(1, true);
                if (otherKind == 118) {
                    // 118 gives three shots, 119 adds to the score.
                    Drawing.ammo += 3;
                } else {
                    Drawing.advanceScore();
                }
                // Ends the upward speed on striking the block.
                vy = 0;
            }
        } else if (other.isEnemy()) {
            int bottom = getY() + getOffsetY() + getHeight();
            // A stomp needs a downward move that started no lower than the enemy's box middle:
            // middle 110, bottom 114 after a fall of 6 started at 108.
            if (lastDy > 0 && bottom - lastDy <= other.getY() + other.getOffsetY() + (other.getHeight() >> 1)) {
                other.setAction(16, true);
                setAction(2, true);
                Drawing.advanceScore();
            } else {
                hurt();
            }
        } else if ((otherKind >= 105 && otherKind <= 108) || (otherKind >= 71 && otherKind <= 73)) {
            hurt();
        } else if (otherKind >= 92 && otherKind <= 104 && other.visible) {
            // Taken items are hidden, so visible keeps one from being taken twice.
            pickUp(other);
        }
    }

    public void onLaserHit(GameObject shooter, Sprite laser) {
        // Hurts only while the beam is shown; the shooter is not used.
        if (isPlayer() && laser.isVisible()) {
            hurt();
        }
    }

    private void hurt() {
        if (!isInvulnerable()) {
            setAction(16, true);
        }
    }

    private void pickUp(GameObject item) {
        item.visible = false;
        item.setAction(16, true);
        switch (item.kind) {
            case 101:
                Drawing.coinsCollected++;
                break;
            case 93:
                Drawing.itemsCollected++;
                break;
            case 104:
                Drawing.ammo += 5;
                break;
            case 102:
                Drawing.addLife();
                break;
            case 98:
                Drawing.setTimer();
                break;
            case 97:
                Drawing.saveState();
                break;
            default:
                Drawing.advanceScore();
                break;
        }
    }

    private void standOn(GameObject platform) {
        // Puts the box bottom on the platform's box top.
        fixedY = Util.calc.toFixed(platform.getY() + platform.getOffsetY() - getOffsetY() - getHeight());
        // Carried along by the platform's last whole-pixel move.
        fixedX += Util.calc.toFixed(platform.lastDx);
        land();
        syncSprites();
    }


    public void paint(Graphics g, int viewX, int viewY) {
        paint(g, viewX, viewY, false);
    }

    /**
     * Draws the sprite relative to the view; frozen objects and a hurt player blink.
     */
    public void paint(Graphics g, int viewX, int viewY, boolean frozen) {
        // Frozen freezable objects also hide while bit 4 of their timer is set.
        if (!visible || sprite == null || (hurtTimer & 2) != 0 || frozen && isFreezable() && (timer & 4) != 0) {
            return;
        }
        // Drawn at the world position minus the view.
        sprite.paint(g, -viewX, -viewY);
        if (lasers != null) {
            for (int i = 0; i < lasers.size(); i++) {
                ((Sprite) lasers.elementAt(i)).paint(g, -viewX, -viewY);
            }
        }
        for (int i = 0; children != null && i < children.size(); i++) {
            ((Sprite) children.elementAt(i)).paint(g, -viewX, -viewY);
        }
        for (int i = 0; contacts != null && i < contacts.size(); i++) {
            ((GameObject) contacts.elementAt(i)).paint(g, viewX, viewY);
        }
    }


    private boolean isPlayer() {
        return kind == 58 || kind == 59;
    }

    private boolean isRival() {
        return kind >= 60 && kind <= 70;
    }

    private boolean isEnemy() {
        return (kind >= 74 && kind <= 79) || (kind >= 109 && kind <= 115);
    }

    private boolean isChasing() {
        return isRival() && state == 0 && active && !clampToBounds && Drawing.bulletBitmap == this && Drawing.player != null;
    }

    private void showState(boolean restart) {
        if (sprite == null || state < 0) {
            return;
        }
        // State 3 facing left is sequence 7.
        int sequence = state * 2 + frame;
        if (restart || sprite.getSequence() != sequence) {
            // These states play once; the rest loop.
            boolean once = state == 2 || state == 5 || state == 7 || state >= 11 && state <= 16 || state >= 19 && state <= 23;
            sprite.setSequence(sequence, once ? 1 : 0);
        }
    }

    private void syncSprites() {
        if (sprite != null) {
            sprite.setPosition(getX(), getY());
            // Every sync shows the sprite again.
            sprite.setVisible(true);
        }
        if (bodyBox != null) {
            bodyBox.setPosition(getX(), getY());
        }
        if (lasers != null) {
            for (int i = 0; i < lasers.size(); i++) {
                ((Sprite) lasers.elementAt(i)).setPosition(getX(), getY());
            }
        }
    }
}
