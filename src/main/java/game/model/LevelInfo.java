package game.model;

/**
 * A level's remaining hits and whether it is locked.
 */
public class LevelInfo {
    private int hitsLeft;
    /**
     * A locked level takes no attacks.
     */
    public boolean locked;

    public LevelInfo(int hitsLeft) {
        this.hitsLeft = hitsLeft;
    }

    // Over once it has taken as many hits as it could
    public boolean isOver() {
        // Damage can overshoot; hitsLeft may go below 0 and still counts as over.
        return hitsLeft <= 0;
    }

    public boolean isLocked() {
        return locked;
    }

    public void applyHit(int damage) {
        hitsLeft -= damage;
    }
}
