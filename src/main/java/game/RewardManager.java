package game;

import java.util.Vector;

/**
 * One shared list of rewards granted.
 */
public class RewardManager {
    private static RewardManager instance;

    /**
     * Granted rewards, oldest first, each {reward id, kind}, until whoever pays them out takes them.
     */
    public Vector granted = new Vector();

    public static RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    public void grant(short rewardId, byte kind) {
        // Kept as int pairs; the short id widens without loss, so a negative id stays negative.
        granted.addElement(new int[] {rewardId, kind});
    }
}
