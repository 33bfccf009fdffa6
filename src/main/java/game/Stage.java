package game;

import java.util.Vector;

/**
 * The objects on stage, one list (of game.model.GameStore) per kind, and the spawns to come.
 */
public class Stage {
    private static Stage instance;

    public Vector enemies = new Vector();
    public Vector bosses = new Vector();
    public Vector platforms = new Vector();
    public Vector hazards = new Vector();
    public Vector items = new Vector();
    public Vector switches = new Vector();
    public Vector bubbles = new Vector();
    public Vector jellyfish = new Vector();
    public Vector projectiles = new Vector();
    public Vector props = new Vector();
    public Vector decorations = new Vector();
    /**
     * Delays of the scheduled spawns, as Short, oldest first.
     */
    public Vector spawnDelays = new Vector();

    /**
     * One shared stage, made on the first call; every list starts empty.
     */
    public static Stage getInstance() {
        if (instance == null) {
            instance = new Stage();
        }
        return instance;
    }

    public void scheduleSpawn(short delay) {
        // Added at the end, so spawns stay in the order they were scheduled.
        spawnDelays.addElement(new Short(delay));
    }
}
