/*
 * Keeps the current level's LevelInfo in one lazily created shared instance.
 */
package game;

import game.model.LevelInfo;

public class World {
    private static World instance;

    public LevelInfo level;

    public static World getInstance() {
        if (instance == null) {
            instance = new World();
        }
        return instance;
    }
}
