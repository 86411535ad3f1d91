/*
 * Opens an 800 by 480 window and runs MainGame in it until the window closes, then exits the
 * process.
 */
package app.desktop;

import app.game.MainGame;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop start: the game with no platform, in a window (assets come from the class path).
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Card game");
        config.setWindowedMode(800, 480);
        // The Lwjgl3Application constructor blocks until the window closes.
        new Lwjgl3Application(new MainGame(), config);
        // The window is closed: end the connection threads too.
        System.exit(0);
    }
}
