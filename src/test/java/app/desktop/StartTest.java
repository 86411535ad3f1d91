/*
 * Smoke test: a new MainGame must pass from the loading screen to the main menu within one window
 * run.
 */
package app.desktop;

import static app.desktop.GameWindow.screen;

import app.game.MainGame;

import game.screen.LoadingScreen;
import game.screen.MainMenuScreen;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingEndsInTheMainMenu() {
        GameWindow.run(new MainGame(), 30, screen(LoadingScreen.class), screen(MainMenuScreen.class));
    }
}
