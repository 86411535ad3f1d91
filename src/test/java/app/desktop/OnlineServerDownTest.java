/*
 * Checks the client with no game server listening. With a session written straight into
 * preferences, Quick game must show the connection error dialog, and the dialog's first button
 * must return to the main menu.
 */
package app.desktop;

import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.putPreferences;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tapAt;
import static app.desktop.OnlineMatchScreenTest.multiplayer;
import static app.desktop.OnlineMatchScreenTest.multiplayerButtons;
import static org.junit.Assert.assertEquals;

import app.game.MainGame;


import controls.Actor;

import dialog.ChoiceDialog;

import game.manager.LanguageManager;
import game.screen.MainMenuScreen;
import game.screen.QuickGameScreen;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

/**
 * The online section with no game server (this class starts no stand-in): a stored session leads from Play,
 * Multiplayer (400, 360) straight to the online buttons, and the quick game's connection fails.
 */
public class OnlineServerDownTest {
    @Test
    public void withTheServerDownTheQuickGameShowsTheConnectionErrorAndItsButtonLeadsBackToTheMenu() throws IOException {
        // With no server, no account can be created, so a fixed id and code are written by hand;
        // only the logged flag, user_id and user_code are set.
        putPreferences("jconfig", "logged", "true", "user_id", "5", "user_code", "c0de");
        GameWindow.run(new MainGame(), 30, multiplayer(),
                game -> tapAt(multiplayerButtons(game).get(0)),
                screen(QuickGameScreen.class),
                game -> GameWindow.<ChoiceDialog>field(game.getScreen(), "dialog").isVisible(),
                idle(0.6f),
                game -> {
                    ChoiceDialog dialog = GameWindow.field(game.getScreen(), "dialog");
                    // The expected text comes from LanguageManager, so the check holds in
                    // whichever language the client loads.
                    assertEquals(LanguageManager.getString("connection_error_text"), dialog.getTextLabel().getText());
                    // The dialog's first item is the button that must lead back to MainMenuScreen.
                    return tapAt(GameWindow.<List<Actor>>field(dialog, "items").get(0));
                },
                screen(MainMenuScreen.class));
    }
}
