/*
 * Tests a Creature that is read from a byte record and then driven with update() against the
 * shared Stage, EventManager and RewardManager singletons. setUp gives World a fresh LevelInfo and
 * empties every shared list, so each test starts with no neighbours, events, rewards or spawn
 * delays. read encodes the record, attaches a sprite and calls restoreState before the creature is
 * used. The tests then check its state, position and mode, what it posts to the event, reward and
 * spawn-delay lists, and how it picks a target.
 */
package game.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.text.HeadlessDevice;
import app.util.Sprite;
import game.EventManager;
import game.RewardManager;
import game.Stage;
import game.World;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreatureTest {
    LevelInfo level;
    Stage stage;
    Creature creature;

    @BeforeEach
    void setUp() throws Exception {
        // The headless device is set up before any stage, level or image is created.
        HeadlessDevice.init();
        level = new LevelInfo(3);
        // The creature's attack event carries this same LevelInfo, as the first test checks with
        // assertArrayEquals.
        World.getInstance().level = level;
        stage = Stage.getInstance();
        // These lists belong to singletons that outlive a test, so they are emptied here. Without
        // this, checks such as elementAt(0) and events.size() would see what the previous test
        // left.
        for (Vector list : new Vector[] {stage.enemies, stage.bosses, stage.platforms, stage.hazards, stage.items,
                stage.switches, stage.bubbles, stage.jellyfish, stage.projectiles, stage.props, stage.decorations,
                stage.spawnDelays, EventManager.getInstance().events, RewardManager.getInstance().granted}) {
            list.removeAllElements();
        }
        creature = read(40, 10, 1);
    }

    /** A creature read from a stream: id 5, the origin, the move type, reward 77, spawn delay 30. */
    static Creature read(int x, int y, int moveType) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fields go in the order readState reads them: short id, short x, short y, one byte of
        // move type, short reward and short spawn delay.
        out.writeShort(5);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(moveType);
        out.writeShort(77);
        out.writeShort(30);
        Creature creature = new Creature();
        creature.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The sprite is attached after readState and before restoreState, so restoreState runs
        // with it in place.
        creature.sprite = new Sprite(Image.createImage(16, 16), 4, 4);
        creature.restoreState();
        return creature;
    }

    static GameStore at(int x, int y) {
        GameStore other = new GameStore();
        other.setPosition(x, y);
        return other;
    }

    void updates(int n) {
        for (int i = 0; i < n; i++) {
            creature.update();
        }
    }

    @Test
    void appearsThenAttacksDroppingItsRewardAndSchedulingTheNextSpawn() {
        assertEquals(5, creature.objectId);
        assertEquals(1, creature.getMode());
        assertEquals(40, creature.x);
        assertEquals(10, creature.y);
        // From state 4 it takes two updates to reach state 6 and move, and the third update makes
        // the attack: the creature goes inactive and posts one event, the reward 77 and the spawn
        // delay 30.
        creature.setState((byte) 4);
        updates(2);
        assertEquals(6, creature.getState());
        assertTrue(creature.isMoving());
        creature.update();
        assertTrue(creature.isInactive());
        Object[] event = (Object[]) EventManager.getInstance().events.elementAt(0);
        assertArrayEquals(new Object[] {(byte) 4, (byte) 3, level}, event);
        assertArrayEquals(new int[] {77, 2}, (int[]) RewardManager.getInstance().granted.elementAt(0));
        assertEquals(Short.valueOf((short) 30), stage.spawnDelays.elementAt(0));
        // Once inactive, a further update posts no second event.
        creature.update();
        assertEquals(1, EventManager.getInstance().events.size());
        level.applyHit(1);
        assertFalse(level.isOver());
        level.applyHit(1);
        assertTrue(level.isOver());
    }

    @Test
    void attacksWhenTheStepAheadOrTheTurnIsOpenAndOtherwiseTimesOut() throws IOException {
        // With an enemy one step ahead at x 44, the creature in state 6 attacks by turning and
        // ends up at 36, which is 40 minus 4.
        stage.enemies.addElement(at(44, 10));
        creature.setState((byte) 6);
        creature.update();
        assertTrue(creature.isInactive());
        assertEquals(36, creature.x);

        // A new creature is read because the first one is already inactive; the enemy at 44 stays
        // in the list.
        creature = read(40, 10, 1);
        stage.platforms.addElement(at(36, 10));
        creature.setState((byte) 4);
        // The platform at 36 now blocks the turn as well, so the creature waits: 2 updates reach
        // state 6, then 50 more pass with it still active, and the 53rd update times it out at x
        // 40.
        updates(2 + 50);
        assertFalse(creature.isInactive());
        creature.update();
        assertTrue(creature.isInactive());
        assertEquals(40, creature.x);
        assertEquals(1, EventManager.getInstance().events.size());
    }

    @Test
    void aLockedOrOverLevelAdvancesTheStateButNeitherAttacksNorResumes() {
        // A locked level still lets the state advance from 5 to 6, but the creature neither moves
        // nor goes inactive.
        level.locked = true;
        creature.setState((byte) 5);
        updates(2);
        assertEquals(6, creature.getState());
        assertFalse(creature.isMoving());
        assertFalse(creature.isInactive());
        level.locked = false;
        // A hit of 3 ends the level, and after that an unlocked level still gives no movement and
        // no event.
        level.applyHit(3);
        creature.update();
        assertFalse(creature.isMoving());
        assertEquals(0, EventManager.getInstance().events.size());
    }

    @Test
    void attacksOnlyWhileActiveInStateOneOrSix() {
        for (int state = 0; state <= 7; state++) {
            creature.setState((byte) state);
            assertEquals(state == 1 || state == 6, creature.canAttack(), "state " + state);
        }
        creature.setRemoved(true);
        assertFalse(creature.canAttack());
    }

    @Test
    void aHitCreatureFollowsItsTargetCyclingItsFollowStates() {
        GameStore boss = at(60, 0);
        stage.bosses.addElement(boss);
        assertTrue(creature.findTarget());
        // After the hit from x 45 the creature is in mode 2 and has been pushed from 40 to 39.
        creature.onHit(45, 10);
        assertEquals(2, creature.getMode());
        assertEquals(39, creature.x);
        assertEquals(10, creature.y);
        // Each update moves it by one followSpeed step toward the boss at (60, 0), so after three
        // updates x is 39 + 3·followSpeedX and y is 10 − 3·followSpeedY.
        updates(3);
        assertEquals(39 + 3 * Motion.followSpeedX, creature.x);
        assertEquals(10 - 3 * Motion.followSpeedY, creature.y);
        assertEquals(4, creature.getState());
        creature.update();
        assertEquals(2, creature.getState());
        assertEquals(0, EventManager.getInstance().events.size());
    }

    @Test
    void findsTheFirstActiveTargetInTheListsOrder() {
        // Every candidate sits at the origin, so only the order of the lists and the removed flags
        // decide which one is chosen.
        GameStore item = at(0, 0), boss = at(0, 0), enemy = at(0, 0);
        stage.items.addElement(item);
        stage.bosses.addElement(boss);
        stage.enemies.addElement(creature);
        stage.enemies.addElement(enemy);
        enemy.setRemoved(true);
        assertTrue(creature.findTarget());
        // The boss is chosen over the item; neither the removed enemy nor the creature itself,
        // which sits in the enemy list, is chosen.
        assertSame(boss, creature.target);
        boss.setRemoved(true);
        creature.findTarget();
        assertSame(item, creature.target);
        // Touched this update: it needs no target.
        creature.setTouched(true);
        assertTrue(creature.findTarget());
        assertNull(creature.target);
        item.setRemoved(true);
        creature.setTouched(false);
        // With the item removed and the creature untouched, no candidate is left and findTarget
        // returns false.
        assertFalse(creature.findTarget());
    }
}
