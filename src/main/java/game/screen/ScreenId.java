/*
 * Lists the screens the game can switch to, each with a fixed human-readable label that getLabel
 * returns.
 */
package game.screen;

public enum ScreenId {
    LOADING("Screen Loading"),
    MAIN_MENU("Screen Main Menu"),
    GAME_CONTINUE("Screen Continue Game Offline"),
    GAME_CPU("Screen Game Offline"),
    GAME_TUTORIAL("Screen Game Tutorial"),
    RULES("Screen Rules"),
    CONFIGURATION("Screen Configuration"),
    ACHIEVEMENTS("Screen Achievements"),
    SCOREBOARD("Screen Scoreboard"),
    SCOREBOARD_TOURNAMENTS("Screen Scoreboard Online"),
    ONLINE_QUICKGAME("Screen Online Quick Game"),
    ONLINE_ROOMLIST("Screen Online Room List"),
    ONLINE_TOURNAMENTS("Screen Online Tournaments"),
    ONLINE_ROOMINTO("Screen Online Room Into"),
    ONLINE_GAME("Screen Online Game"),
    ONLINE_GLOBALCHAT("Screen Online Global Chat"),
    /**
     * NONE carries the label for an invalid screen, not a real destination.
     */
    NONE("Screen invalid");
    
    /**
     * Set once by the constructor, so each constant keeps its label for the whole run.
     */
    private final String label;

    ScreenId(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }


}
