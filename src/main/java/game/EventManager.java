package game;

import java.util.Vector;

/**
 * One shared queue of posted events.
 */
public class EventManager {
    private static EventManager instance;

    /**
     * Posted events, oldest first, each {Byte type, Byte code, data}, until whoever handles them
     * takes them out.
     */
    public Vector events = new Vector();

    /**
     * Made on the first call and shared after that, so every post goes to the same queue.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void post(byte type, byte code, Object data) {
        // Type and code are boxed so the row fits a Vector of Objects.
        events.addElement(new Object[] {new Byte(type), new Byte(code), data});
    }
}
