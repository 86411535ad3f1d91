/*
 * Drives a whole online quick game through the desktop window. Two accounts are made over the
 * protocol: one is written to preferences as the client's session, and the other is connected as a
 * ProtocolPeer that joins the quick-game queue first. GameWindow.run then walks a list of steps,
 * each returning whether the run may go on. The steps take it through the menus, the deal check,
 * one turn each, a chat line and the peer leaving. The static helpers at the end are shared with
 * the other screen tests to reach the multiplayer section and read its hands by reflection.
 */
package app.desktop;

import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.key;
import static app.desktop.GameWindow.putPreferences;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tap;
import static app.desktop.GameWindow.tapAt;
import static app.desktop.GameWindow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.cards.Card;
import app.cards.Game;
import app.cards.Hand;
import app.game.MainGame;
import app.game2.GameChatPanel;
import app.widget.TextField;

import com.badlogic.gdx.Input;

import controls.Actor;
import controls.TextButton;

import game.screen.MainMenuScreen;
import game.screen.OnlineGameScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;


/**
 * The online match in a window against the server stand-in: the client, logged in with an account the
 * test created, opens Play (400, 260), Multiplayer (400, 360), then Quick game, where a protocol peer waits.
 */
public class OnlineMatchScreenTest {
    /**
     * Kept in a field so closePeer can close it even when an assertion fails mid-run; it stays
     * null until the test connects it.
     */
    private ProtocolPeer peer;

    @Before
    public void startServer() {
        // Clearing the stored preferences first makes the client start without a session left by
        // an earlier test, while the server itself is started only once per JVM.
        GameWindow.clearPreferences("jconfig", "gbtemp", "save");
        StandInServer.start();
    }

    @After
    public void closePeer() {
        // The null check covers a test that failed before the peer connected; close swallows an
        // IOException, so closing an already closed peer is harmless.
        if (peer != null) peer.close();
    }

    @Test
    public void aQuickGameDealsTheServersDeckAndRelaysMovesChatAndTheLeaver() throws IOException {
        // The client's own account is only logged in and written as the session, never connected
        // here, so the game window opens its protocol connection itself.
        ProtocolPeer me = ProtocolPeer.login("jdt_man_1");
        putSession(me);
        // The peer waits for its own JOIN_QUICK_GAME answer before the window starts, so it is
        // already queued when the client taps Quick game.
        peer = ProtocolPeer.login("jdt_woman_1").connect();
        peer.send("JOIN_QUICK_GAME");
        peer.await("JOIN_QUICK_GAME");

        // Single-element arrays let the step lambdas keep state between polls, since captured
        // locals must be effectively final. peerCards at -1 means the peer has not moved yet, and
        // clientSteps counts 0 for nothing done, 1 for the deck tapped and 2 for passed.
        JSONObject[] data = new JSONObject[1];
        int[] peerCards = {-1};
        int[] clientSteps = {0};
        GameWindow.run(new MainGame(), 60, multiplayer(),
                game -> tapAt(multiplayerButtons(game).get(0)),
                screen(OnlineGameScreen.class),
                game -> (data[0] = peer.take(m -> m.optString("action").equals("GAME_DATA"))) != null,
                game -> controller(game).canInteract(),
                game -> {
                    // Two hands of five from the top of GAME_DATA's deck.
                    List<String> deck = Arrays.asList(data[0].getJSONObject("deck").getString("cards").split(";"));
                    // Each card becomes a "value,suit" string so it can be compared with the
                    // entries of the deck string split on semicolons.
                    Set<String> dealt = new HashSet<>();
                    for (Hand player : players(game)) {
                        assertEquals(5, player.getCardCount());
                        for (Card card : player.getCards()) dealt.add(card.getValue() + "," + card.getSuit());
                    }
                    // Comparing sets ignores deal order and which hand got which card; only the
                    // ten dealt cards must equal the first ten of the deck, and a repeated card
                    // would shrink the set and fail.
                    assertEquals(new HashSet<>(deck.subList(0, 10)), dealt);
                    return true;
                },
                // Whoever's turn it is: the peer draws and passes by GAME_MOVE, the client by taps on the deck and Pass.
                game -> {
                    Game controller = controller(game);
                    Hand human = field(controller, "humanPlayer");
                    Hand remote = hand(game, peer.id);
                    // Nothing is sent or tapped while the controller refuses input or the human
                    // hand is still moving, so no move lands mid-animation.
                    boolean busy = !controller.canInteract() || !OfflineGameScreensTest.settled(human);
                    // Recording the peer's hand size before its moves also makes peerCards
                    // non-negative, which keeps the two messages from being sent again on later
                    // polls.
                    if (!busy && controller.getCurrentTurn() == peer.id && peerCards[0] < 0) {
                        peerCards[0] = remote.getCardCount();
                        peer.send(new JSONObject().put("action", "GAME_MOVE").put("move", 3).put("extra", JSONObject.NULL));
                        peer.send(new JSONObject().put("action", "GAME_MOVE").put("move", 2).put("extra", JSONObject.NULL));
                    } else if (!busy && controller.getCurrentTurn() == me.id && clientSteps[0] < 2) {
                        // Once isPickDeckCard reports true, Pass is tapped and clientSteps jumps
                        // to 2; before that the deck is tapped only once, moving clientSteps from
                        // 0 to 1.
                        if (human.isPickDeckCard()) {
                            tapAt(field(controller, "passButton"));
                            clientSteps[0] = 2;
                        } else if (clientSteps[0] == 0) {
                            tapAt(field(controller, "deck"));
                            clientSteps[0] = 1;
                        }
                    }
                    // The step ends only when the peer's hand has grown past its recorded size and
                    // the client has passed; for example, a recorded 5 needs a count of 6 or more.
                    return peerCards[0] >= 0 && remote.getCardCount() > peerCards[0] && clientSteps[0] == 2;
                },
                game -> peer.take(m -> m.optString("action").equals("GAME_MOVE") && m.getInt("player") == me.id
                        && m.getInt("move") == 3) != null,
                // Chat: the chat button, the text field, then text and Enter.
                game -> tapAt(field(controller(game), "chatButton")),
                idle(0.5f),
                game -> {
                    // The chat panel and its input field are private, so they are reached by
                    // reflection to find where to tap.
                    GameChatPanel chat = field(controller(game), "chatPanel");
                    TextField input = field(chat, "inputField");
                    // The panel's current fade offset is added to the field's y so the tap hits
                    // the field where it is drawn now. For example, y 100, fade 20 and height 40
                    // give a tap at y 140.
                    float fade = field(chat, "fade");
                    return tapAt((int) (input.getX() + input.getWidth() / 2),
                            (int) (input.getY() + fade + input.getHeight() / 2));
                },
                type("Hola"), key(Input.Keys.ENTER),
                game -> {
                    // take does not wait, so this step returns false and is polled again until the
                    // chat message reaches the peer.
                    JSONObject chat = peer.take(m -> m.optString("action").equals("GAME_CHAT"));
                    if (chat == null) return false;
                    assertEquals("Hola", chat.getString("message"));
                    assertEquals(me.id, chat.getJSONObject("player").getInt("id"));
                    // Closing the peer's socket is how it leaves the match; the next steps wait
                    // until only one hand, the client's own, is left.
                    peer.close();
                    return true;
                },
                game -> players(game).size() == 1,
                game -> {
                    assertEquals(me.id, players(game).get(0).getPlayerId());
                    assertTrue(game.getScreen() instanceof OnlineGameScreen);
                    return true;
                });
    }

    /**
     * Writes the preference keys the client reads as a stored login, so the menus open as signed
     * in with this account's id and code. The name uses the same "Jugador" plus id form that the
     * ranking tests expect.
     */
    static void putSession(ProtocolPeer account) throws IOException {
        putPreferences("jconfig", "logged", "true", "logged_type", "0", "user_id", String.valueOf(account.id),
                "user_code", account.code, "user_name", "Jugador" + account.id, "user_avatar", "jdt_man_1");
    }

    /** From the start to the multiplayer section: the main menu, Play, then Multiplayer. */
    static GameWindow.Step multiplayer() {
        // The idle steps give each menu transition time before the next tap at fixed window
        // coordinates.
        return GameWindow.steps(screen(MainMenuScreen.class), tap(400, 260), idle(0.5f), tap(400, 360), idle(0.6f));
    }

    /** The multiplayer section's buttons (group 3) in the order built: quick game, rooms, tournaments, ranking. */
    static List<Actor> multiplayerButtons(MainGame game) {
        // Keeps only text buttons of group 3, in menu order; callers rely on index 0 for Quick
        // game, 2 for Tournaments and 3 for Ranking.
        List<Actor> buttons = new ArrayList<>();
        for (Actor actor : GameWindow.<List<Actor>>field(game.getScreen(), "menuButtons")) {
            if (actor.getGroup() == 3 && actor instanceof TextButton) buttons.add(actor);
        }
        return buttons;
    }

    private static Game controller(MainGame game) {
        // The match controller is a private field of the current screen, so this only works while
        // an OnlineGameScreen is shown.
        return field(game.getScreen(), "gameView");
    }

    /** The hands of the online match screen. */
    static List<Hand> players(MainGame game) {
        return field(controller(game), "players");
    }

    /**
     * Fails the test with an AssertionError when no hand has the id, instead of returning null.
     */
    private static Hand hand(MainGame game, int id) {
        for (Hand player : players(game)) {
            if (player.getPlayerId() == id) return player;
        }
        throw new AssertionError("no player " + id);
    }

}
