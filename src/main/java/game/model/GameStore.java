package game.model;

import app.util.Sprite;
import game.Stage;

import java.util.Vector;

/**
 * An object of the stage: position, state and mode, facing, and the target it acts on. Objects
 * stand on a row (y) and step along it (x); a spot is taken when an object stands on it exactly.
 */
public class GameStore {
    public byte category;
    public short objectId;
    public Sprite sprite;
    public GameStore target;

    protected byte type;
    protected byte state;
    protected byte variant;
    /**
     * 0 right, 1 left.
     */
    protected byte facing;
    /**
     * Slot 1 holds the mode.
     */
    protected byte[] attributes = new byte[2];
    /**
     * -1 means no target; hasActiveTarget treats any id of 0 or more as a target.
     */
    protected short targetId = -1;
    protected int x;
    protected int y;
    protected int speedX;
    protected int speedY;
    protected boolean moving;
    protected boolean removed;
    protected boolean touched;

    public void setType(byte type) {
        this.type = type;
    }

    public void setAttribute(byte slot, byte value) {
        // slot must be 0 or 1; any other slot throws ArrayIndexOutOfBoundsException.
        attributes[slot] = value;
    }

    public void setTargetId(short id) {
        targetId = id;
    }

    // Places the object at its starting point
    public void setOrigin(short x, short y) {
        setPosition(x, y);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // Knocked one pixel away from the point it was hit from, on each axis
    public void pushFrom(int fromX, int fromY) {
        // Each axis moves by -1, 0 or +1: at x 5, hit from x 8, x becomes 4; on an equal
        // coordinate that axis stays.
        x += x < fromX ? -1 : x > fromX ? 1 : 0;
        y += y < fromY ? -1 : y > fromY ? 1 : 0;
    }

    /**
     * 1 state-driven, 2 follow.
     */
    public byte getMode() {
        return attributes[1];
    }

    public void setMode(byte mode) {
        attributes[1] = mode;
    }

    public boolean isInactive() {
        return removed;
    }

    public byte getState() {
        return state;
    }

    // Each state change picks its animation through setStateByType, the facing as the variant
    public void setState(byte state) {
        this.state = state;
        setStateByType(state, facing);
    }

    protected void setStateByType(byte type, byte subType) {
        setVariant(subType);
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setVariant(byte variant) {
        this.variant = variant;
    }

    /**
     * Touched by another object this update; cleared at the start of each update.
     */
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    // Standing still in a level that still takes hits
    public boolean canStep(LevelInfo level) {
        return !moving && !level.isOver();
    }

    public boolean isMoving() {
        return moving;
    }

    public void resumeMovement() {
        moving = true;
    }

    public void stopMoving() {
        moving = false;
    }

    public void setSpeed(int speedX, int speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    // Moves towards the target by at most the speed on each axis
    public void followPath() {
        if (target != null) {
            // The step never overshoots: distance 5 at speed 2 moves 2, and distance 1 moves 1,
            // landing exactly.
            x += towards(target.x - x, speedX);
            y += towards(target.y - y, speedY);
        }
    }

    private static int towards(int distance, int speed) {
        if (distance > speed) {
            return speed;
        }
        if (distance < -speed) {
            return -speed;
        }
        return distance;
    }

    // Steps through the three states in turn, one per call, then from the first again
    public void playSequence(byte first, byte second, byte third) {
        // Any state other than first or second, third included, starts over at first.
        if (state == first) {
            setState(second);
        } else if (state == second) {
            setState(third);
        } else {
            setState(first);
        }
    }

    public byte getFacing() {
        return facing;
    }

    // No other enemy stands on the spot dx along the row
    public boolean isFree(int dx) {
        return objectAt(Stage.getInstance().enemies, x + dx) == null;
    }

    // A platform stands on the spot dx along the row
    public boolean isSolid(int dx) {
        return objectAt(Stage.getInstance().platforms, x + dx) != null;
    }

    private GameStore objectAt(Vector list, int spotX) {
        for (int i = 0; i < list.size(); i++) {
            GameStore other = (GameStore) list.elementAt(i);
            // Only an exact x on the same row counts; removed objects and this one are skipped.
            if (other != this && !other.isInactive() && other.x == spotX && other.y == y) {
                return other;
            }
        }
        return null;
    }

    // Turns round and tries the step the other way, up to tries times; true when a step was taken
    public boolean tryStep(int dx, int tries) {
        for (int i = 0; i < tries; i++) {
            // The direction flips before the first test, so the first try goes opposite to the dx
            // passed in.
            dx = -dx;
            // Facing flips with each try; with tries 2 and both steps blocked it ends as it began.
            facing = (byte) (1 - facing);
            if (isFree(dx) && !isSolid(dx)) {
                x += dx;
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveTarget() {
        return targetId >= 0;
    }

    // Held by a touch this update
    public boolean isBlocked() {
        return touched;
    }

    // The first active object of the list other than this one
    public GameStore findTargetIn(Vector list) {
        for (int i = 0; i < list.size(); i++) {
            GameStore other = (GameStore) list.elementAt(i);
            // List order decides: the earliest active entry wins, not the nearest.
            if (other != this && !other.isInactive()) {
                return other;
            }
        }
        return null;
    }
}
