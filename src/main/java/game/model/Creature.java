/*
 * Creature is a category-1 GameStore object that is loaded from a stream record and advanced once
 * per frame by update. update first runs the handler for the current mode. Mode 1 walks the state
 * from 4 to 5 to 6, and in state 6 it tries a forward step and counts idle ticks toward removal.
 * Mode 2, set by onHit, follows a path at the shared follow speed. Unless the level is over or
 * locked, update then checks whether the creature may strike. If it may, the creature drops its
 * reward and removes itself, and the level takes a hit of 1. findTarget scans the Stage lists in a
 * fixed priority order.
 */
package game.model;

import game.EventManager;
import game.RewardManager;
import game.Stage;
import game.World;

import java.io.DataInputStream;
import java.io.IOException;

public class Creature extends GameStore {
    /**
     * Step distance passed to Motion.step in updateAttack; it is static, so every Creature shares
     * it.
     */
    private static byte baseSpeed = 4;
    private short originX;
    private short originY;
    private byte moveType;
    private short rewardId;
    private short spawnDelay;
    private short idleTicks;
    /**
     * State-6 ticks allowed before removal: with 50, updateIdle removes the creature on the 51st
     * tick, because it tests greater-than.
     */
    private short idleLimit = 50;
    private short currentTarget;

    public Creature() {
        // currentTarget starts at -1, and this is the value restoreState and moveTo pass to
        // setTargetId.
        this.category = 1;
        this.currentTarget = -1;
    }

    /**
     * Reads one spawn record in a fixed order: id, origin x and origin y as shorts, move type as a
     * byte, then reward id and spawn delay as shorts, 11 bytes in all; the data must use the same
     * order.
     */
    public void readState(DataInputStream stream) throws IOException {
        this.objectId = stream.readShort();
        this.originX = stream.readShort();
        this.originY = stream.readShort();
        this.moveType = stream.readByte();
        this.rewardId = stream.readShort();
        this.spawnDelay = stream.readShort();
    }

    /**
     * Makes the same calls as moveTo, but uses the stored moveType as attribute 1 and the stored
     * origin; before readState the fields are still 0.
     */
    public void restoreState() {
        this.setType((byte) 9);
        this.setAttribute((byte) 1, this.moveType);
        this.setTargetId(this.currentTarget);
        this.setOrigin(this.originX, this.originY);
    }

    public void moveTo(int x, int y, byte mode) {
        this.setType((byte) 9);
        this.setAttribute((byte) 1, mode);
        this.setTargetId(this.currentTarget);
        this.setPosition(x, y);
    }

    /**
     * Switching to mode 2 makes the next update run updateFollow instead of the state sequence.
     */
    public void onHit(int x, int y) {
        this.pushFrom(x, y);
        this.setMode((byte) 2);
    }

    public boolean canRemove() {
        return false;
    }

    public void onVisibilityChange(int state, boolean flag) {
    }

    /**
     * True only for an active creature in state 1 or 6.
     */
    public boolean canAttack() {
        if (this.isInactive()) {
            return false;
        }

        byte state = this.getState();
        if (state != 1 && state != 6) {
            return false;
        }

        return true;
    }

    /**
     * The event, reward and respawn are all issued before setRemoved; update follows this call
     * with level.applyHit(1).
     */
    public void dropReward() {
        LevelInfo level = World.getInstance().level;
        EventManager.getInstance().post((byte) 4, (byte) 3, level);
        RewardManager.getInstance().grant(this.rewardId, (byte) 2);
        Stage.getInstance().scheduleSpawn(this.spawnDelay);
        this.setRemoved(true);
    }

    /**
     * Types 1 to 3 share animation 0, and types 4, 5, 6 map to 1, 2, 3; any other type keeps the
     * current animation, while setVariant(subType) runs in every case.
     */
    protected void setStateByType(byte type, byte subType) {
        switch (type) {
            case 1:
            case 2:
            case 3:
                this.sprite.setAnimation(0);
                break;
            case 4:
                this.sprite.setAnimation(1);
                break;
            case 5:
                this.sprite.setAnimation(2);
                break;
            case 6:
                this.sprite.setAnimation(3);
                break;
        }

        this.setVariant(subType);
    }

    public void update() {
        if (this.isInactive()) {
            return;
        }

        this.setTouched(false);

        switch (this.getMode()) {
            case 1:
                this.updateByMode();
                break;
            case 2:
                this.updateFollow();
                break;
        }

        // An over or locked level ends the frame here, which also skips resumeMovement below.
        if (World.getInstance().level.isOver()) {
            return;
        }

        if (World.getInstance().level.isLocked()) {
            return;
        }

        // Both gates must pass, canAttack and canStep on the current level, before the creature
        // removes itself and the level loses 1.
        if (this.canAttack() && this.canStep(World.getInstance().level)) {
            if (!World.getInstance().level.isLocked()) {
                this.dropReward();
                World.getInstance().level.applyHit(1);
            }
        }

        if (!this.isMoving()) {
            this.resumeMovement();
        }
    }

    private void updateFollow() {
        this.setSpeed(Motion.followSpeedX, Motion.followSpeedY);
        this.followPath();
        this.playSequence((byte) 2, (byte) 3, (byte) 4);
    }

    /**
     * Advances at most one state per frame: 4 becomes 5, 5 becomes 6 with idleTicks reset to 0,
     * and 6 stays while running the forward step and the idle count; other states do nothing here.
     */
    private void updateByMode() {
        switch (this.getState()) {
            case 4:
                this.setState((byte) 5);
                break;
            case 5:
                this.setState((byte) 6);
                this.idleTicks = 0;
                break;
            case 6:
                this.updateAttack();
                this.updateIdle();
                break;
        }
    }

    /**
     * blockedOrOut is false when isFree(dir) holds and isSolid(dir) does not; when it is true,
     * tryStep(dir, 1) gets one chance to clear it. stopMoving runs in both cleared cases and is
     * skipped only when the step stays blocked.
     */
    private void updateAttack() {
        byte facing = this.getFacing();
        int dir = Motion.step(this.baseSpeed, facing);
        boolean free = this.isFree(dir);
        boolean solid = this.isSolid(dir);
        boolean blockedOrOut;

        if (free && !solid) {
            blockedOrOut = false;
        } else {
            blockedOrOut = true;
        }

        if (blockedOrOut && this.tryStep(dir, 1)) {
            blockedOrOut = false;
        }

        if (!blockedOrOut) {
            this.stopMoving();
        }
    }

    /**
     * target is cleared first, so an earlier target never survives a search. An active target or a
     * blocked state returns true with target left null. Otherwise the lists are tried in this
     * order and the first match wins, so enemies outrank bosses and so on down to decorations.
     */
    public boolean findTarget() {
        this.target = null;

        if (this.hasActiveTarget()) {
            return true;
        }

        if (this.isBlocked()) {
            return true;
        }

        Stage helper = Stage.getInstance();
        this.target = this.findTargetIn(helper.enemies);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.bosses);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.platforms);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.hazards);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.items);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.switches);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.bubbles);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.jellyfish);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.projectiles);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.props);
        if (this.target != null) {
            return true;
        }

        this.target = this.findTargetIn(helper.decorations);
        if (this.target != null) {
            return true;
        }

        return false;
    }

    /**
     * Counts frames spent in state 6; once the count passes idleLimit it goes back to 0 and the
     * creature is flagged as removed.
     */
    private void updateIdle() {
        this.idleTicks++;
        if (this.idleTicks > this.idleLimit) {
            this.idleTicks = 0;
            this.setRemoved(true);
        }
    }
}
