/*
 * Holds a debugMode flag and a constructor passing null for all three superclass arguments.
 */
package app.roomlist;

import game.screen.BaseScreen;

public class RoomListBaseScreen extends BaseScreen {
    public static boolean debugMode;

    protected RoomListBaseScreen() {
        super(null, null, null);
    }
}
