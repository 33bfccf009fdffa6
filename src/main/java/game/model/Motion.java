package game.model;

/**
 * Movement speeds and the step helper.
 */
public class Motion {
    /**
     * Pixels per update of an object that follows its target.
     */
    public static int followSpeedX = 2;
    public static int followSpeedY = 2;

    // The x step of one move: facing 0 is right, 1 left
    public static int step(byte speed, byte facing) {
        // Any facing other than 0 moves left.
        return facing == 0 ? speed : -speed;
    }
}
