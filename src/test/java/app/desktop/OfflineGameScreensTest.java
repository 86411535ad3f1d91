/*
 * Plays the offline card game through MainGame in a window. Tests reach OfflineGameScreen by menu
 * taps, then read and drive the screen's Game controller with its hands, table, deck, scoreboard
 * and tutorial panel, all fetched as private fields by name. Steps that depend on turns or
 * animations keep answering false until the game is ready, for example canInteract, settled or
 * playLegalCard returning a card. playLegalCard turns the game's bottom-up coordinates into window
 * coordinates for its drag. state and places flatten the game into text, so a saved and restored
 * game is compared by plain string equality.
 */
package app.desktop;

import static app.desktop.GameWindow.drag;
import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.key;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tap;
import static app.desktop.GameWindow.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.CardTable;
import app.cards.Game;
import app.cards.Hand;
import app.cards.Scoreboard;
import app.game.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import controls.Actor;

import game.manager.PreferencesManager;

import game.screen.GameScreen;
import game.screen.MainMenuScreen;
import game.screen.OfflineGameScreen;
import game.screen.ScreenId;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import text.Label;

/**
 * The offline game in a window, from the main menu (800x480, y from the top): Play (400, 260), then
 * Single player (400, 294) (with a save, Continue is at (400, 260) and Single player at (400, 328)), then
 * 1, 2, 3 CPU players at (400, 260), (400, 328), (400, 395). The game's own coordinates count y from the bottom.
 */
public class OfflineGameScreensTest {
    @Before
    public void clearPreferences() {
        // The save store is cleared too, so the menu offers no Continue entry and Single player
        // stays at (400, 294) for the taps below.
        GameWindow.clearPreferences("jconfig", "stats", "achievements", "save");
    }

    @Test
    public void threeCpuPlayersAreDealtFiveCardsEachAndALegalCardDraggedOntoTheTableIsPlayed() {
        // The one-element array carries the played card from the step that drags it to the later
        // steps that look for it.
        Card[] played = new Card[1];
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class),
                tap(400, 260), idle(0.5f), tap(400, 294), idle(0.5f), tap(400, 395), screen(OfflineGameScreen.class),
                game -> controller(game).canInteract(),
                game -> {
                    List<Hand> players = field(controller(game), "players");
                    // Three CPU players (the tap at (400, 395)) plus the human make four hands,
                    // each dealt five cards.
                    assertEquals(4, players.size());
                    for (Hand player : players) {
                        assertEquals(5, player.getCardCount());
                    }
                    return true;
                },
                // Without a legal card the player draws from the deck, then passes, until a turn offers one.
                game -> (played[0] = playLegalCard(controller(game))) != null,
                game -> tableHolds(controller(game).getTable(), played[0]),
                game -> {
                    // The card counts as played only if it both reached the table and left the
                    // human hand.
                    assertFalse(human(controller(game)).getCards().contains(played[0]));
                    return true;
                });
    }

    @Test
    public void leavingByTheQuitDialogSavesAndContinueRestoresTheGame() {
        // Slot 0 holds the whole game as text and slot 1 the human cards' positions, both captured
        // before leaving.
        String[] before = new String[2];
        // Without a save, the final tap at (400, 260) chooses one CPU player.
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class),
                tap(400, 260), idle(0.5f), tap(400, 294), idle(0.5f), tap(400, 260), screen(OfflineGameScreen.class),
                game -> controller(game).canInteract() && settled(human(controller(game))),
                game -> {
                    // Points as a finished round gives them, so that the scores differ from a new game's.
                    GameWindow.<Scoreboard>field(controller(game), "scoreboard").addScore(1, 17);
                    // The state is taken after the extra points are added, so the comparison after
                    // Continue also covers the scoreboard.
                    before[0] = state(controller(game));
                    before[1] = places(human(controller(game)));
                    return true;
                },
                key(Input.Keys.BACK), idle(0.5f),
                game -> tapAt(GameWindow.<List<Actor>>field(field(controller(game), "quitDialog"), "items").get(0)),
                screen(MainMenuScreen.class),
                game -> {
                    // Leaving by the quit dialog's first item must set enable in the save store;
                    // that flag is what puts Continue at (400, 260) for the next tap.
                    assertTrue(PreferencesManager.getInstance().getBoolean("save", "enable", false));
                    return true;
                },
                idle(0.5f), tap(400, 260), screen(OfflineGameScreen.class),
                game -> {
                    // Hands, table, deck order, scores and turn must all read exactly as before
                    // leaving.
                    assertEquals(before[0], state(controller(game)));
                    return true;
                },
                // Once no card moves, the player's cards stand at the distinct places they had during play.
                game -> settled(human(controller(game))),
                game -> {
                    assertEquals(before[1], places(human(controller(game))));
                    return true;
                });
    }

    @Test
    public void theTutorialOpensAndItsFirstMessageGoesOnWithTheNextButton() {
        GameWindow.run(new MainGame(), 30, screen(MainMenuScreen.class),
                game -> {
                    // The tutorial is opened directly with changeScreen rather than through menu
                    // taps.
                    game.changeScreen(ScreenId.GAME_TUTORIAL, -1);
                    return true;
                },
                screen(GameScreen.class),
                game -> GameWindow.<Boolean>field(panel(game), "active"),
                game -> {
                    // The panel text is passed as the failure message, so a mismatch shows what
                    // the panel actually said.
                    assertTrue(panelText(game), panelText(game).contains("Bienvenido"));
                    return tapAt(field(panel(game), "nextButton"));
                },
                game -> {
                    assertTrue(panelText(game), panelText(game).contains("objetivo"));
                    return true;
                });
    }

    private static Game controller(MainGame game) {
        // A GameScreen keeps its Game in controller and any other screen keeps it in gameView, so
        // the field name is chosen by the screen's class.
        return field(game.getScreen(), game.getScreen() instanceof GameScreen ? "controller" : "gameView");
    }

    private static Hand human(Game controller) {
        return field(controller, "humanPlayer");
    }

    private static Object panel(MainGame game) {
        return field(controller(game), "tutorialPanel");
    }

    private static String panelText(MainGame game) {
        return GameWindow.<Label>field(panel(game), "label").getText();
    }

    /**
     * On the player's turn, once the hand has settled: drags the first legal card onto the table and answers it,
     * or taps the deck (or Pass after drawing) and answers null.
     */
    private static Card playLegalCard(Game controller) {
        Hand human = human(controller);
        // The method answers null without any input unless the game accepts input, the turn is the
        // human's and no card moves, so the calling step simply tries again later.
        if (!controller.canInteract() || controller.getCurrentTurn() != human.getPlayerId()
                || !settled(human)) {
            return null;
        }
        // With nothing playable, the deck is tapped first to draw; once isPickDeckCard reports the
        // draw, Pass is tapped instead, and both cases answer null.
        Card card = human.findPlayableCard();
        if (card == null) {
            Object deck = field(controller, "deck");
            tapAt(human.isPickDeckCard() ? field(controller, "passButton") : deck);
            return null;
        }
        CardTable table = controller.getTable();
        // Cards and table count y from the bottom and the window counts it from the top, so each y
        // is subtracted from the screen height. A card centred at y 100 in a 480-high window is
        // dragged from window y 380.
        int height = Gdx.graphics.getHeight();
        // The drop point is the centre of the table's card slot, and run executes the drag step at
        // once instead of queueing it.
        drag((int) (card.getX() + card.getWidth() / 2), height - (int) (card.getY() + card.getHeight() / 2),
                table.getOriginX() + table.getCardWidth() / 2, height - (table.getOriginY() + table.getCardHeight() / 2))
                .run(MainGame.instance);
        return card;
    }

    private static boolean tableHolds(CardTable table, Card card) {
        // Compared by identity, a played card is either the table's current card or, once later
        // plays cover it, among the used cards.
        return field(table, "current") == card || table.getUsedCards().contains(card);
    }

    /** Hands, table, deck (in order), scores and turn, as text. */
    private static String state(Game controller) {
        // The order is fixed (players, table position with its current and used cards, deck,
        // scores, turn), so two strings are equal only if every part is.
        StringBuilder text = new StringBuilder();
        for (Hand player : GameWindow.<List<Hand>>field(controller, "players")) {
            text.append("player ").append(player.getPlayerId()).append(cards(player.getCards()));
        }
        CardTable table = controller.getTable();
        text.append(" table ").append(table.getCurrentX()).append(',').append(table.getCurrentY())
                .append(cards(Collections.<Card>singletonList(field(table, "current")))).append(cards(table.getUsedCards()));
        text.append(" deck").append(cards(field(field(controller, "deck"), "cards")));
        for (Scoreboard.Entry entry : GameWindow.<List<Scoreboard.Entry>>field(field(controller, "scoreboard"), "entries")) {
            text.append(" score ").append(entry.getId()).append('=').append(entry.getTotal());
        }
        return text.append(" turn ").append(controller.getCurrentTurn()).toString();
    }

    /** No card of the hand moves, not even in the hand's own layout slide. */
    static boolean settled(Hand hand) {
        // The moving field is read on every card, including during the hand's own layout slide, so
        // settled answers true only once all of them stop.
        return hand.getCards().stream().noneMatch(card -> GameWindow.<Boolean>field(card, "moving"));
    }

    /** Where the hand's cards stand, as text. */
    private static String places(Hand hand) {
        StringBuilder text = new StringBuilder();
        // Card positions are joined in hand order, so a reordered hand yields a different string.
        for (Card card : hand.getCards()) {
            text.append(' ').append(card.getX()).append(',').append(card.getY());
        }
        return text.toString();
    }

    private static String cards(List<Card> cards) {
        StringBuilder text = new StringBuilder();
        for (Card card : cards) {
            // Each card appears as value and suit, space-separated, so a deck's text keeps its
            // order.
            text.append(' ').append(card.getValue()).append(',').append(card.getSuit());
        }
        return text.toString();
    }

}
