package app.desktop;

import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tap;
import static app.desktop.GameWindow.tapAt;
import static org.junit.Assert.assertEquals;

import app.game.MainGame;


import controls.Actor;
import controls.TextButton;

import dialog.ChoiceDialog;

import game.manager.LanguageManager;
import game.screen.MainMenuScreen;
import game.screen.QuickGameScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The online section with no game server (this class starts no stand-in): a stored session leads from Play,
 * Multiplayer (400, 360) straight to the online buttons, and the quick game's connection fails.
 */
public class OnlineServerDownTest {
    private static final File PREFS = new File(System.getProperty("user.home"), ".prefs");

    @Test
    public void withTheServerDownTheQuickGameShowsTheConnectionErrorAndItsButtonLeadsBackToTheMenu() throws IOException {
        Properties session = new Properties();
        session.setProperty("logged", "true");
        session.setProperty("user_id", "5");
        session.setProperty("user_code", "c0de");
        PREFS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(PREFS, "jconfig"))) {
            session.storeToXML(out, null);
        }
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class),
                tap(400, 260), idle(0.5f), tap(400, 360), idle(0.6f),
                game -> {
                    for (Object button : GameWindow.<List<?>>field(game.getScreen(), "menuButtons")) {
                        if (button instanceof TextButton
                                && ((TextButton) button).getText().equals(LanguageManager.getString("menu_quickgame"))) {
                            return tapAt((Actor) button);
                        }
                    }
                    throw new AssertionError("no quick game button");
                },
                screen(QuickGameScreen.class),
                game -> GameWindow.<ChoiceDialog>field(game.getScreen(), "dialog").isVisible(),
                idle(0.6f),
                game -> {
                    ChoiceDialog dialog = GameWindow.field(game.getScreen(), "dialog");
                    assertEquals(LanguageManager.getString("connection_error_text"), dialog.getTextLabel().getText());
                    return tapAt(GameWindow.<List<Actor>>field(dialog, "items").get(0));
                },
                screen(MainMenuScreen.class));
    }
}
