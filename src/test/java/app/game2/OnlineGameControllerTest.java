/*
 * Drives OnlineGameController through whole online matches in-process. Each join injects a socket
 * proxy that reports connected and a writer whose outbox collects every line the match sends.
 * Server JSON is fed straight into the private processMessage, and game time advances through
 * update in fixed 1/30 s frames. Helpers read private state such as players, moveQueue, scoreboard
 * and the countdown arcs through GameWindow.field, so assertions see the controller's real fields.
 * A second join within a test replaces the connection, outbox and controller, which lets one test
 * replay the same match from the other player's seat.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import com.badlogic.gdx.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.cards.Card;
import app.cards.Game;
import app.cards.GameButton;
import app.cards.Hand;
import app.cards.Scoreboard;
import app.cards.ScreenFade;
import app.desktop.GameWindow;
import app.game.MainGame;
import app.game3.ConnectionManager;
import app.game3.TrophyTracker;
import app.game3.UserPrefs;
import app.widget.TextField;
import dialog.ChoiceDialog;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.manager.TestApp;
import game.screen.BaseScreen;
import ui.scroll.TestScreens;

/**
 * An online match without a window (a GL that does nothing) and without a server: the connection
 * counts as open and what the match sends stays in the connection's outbox.
 */
public class OnlineGameControllerTest {
    /**
     * The local user's id; seating, turn and sent-move assertions are all measured against it.
     */
    private static final int ME = 7;

    private MainGame game;
    private OnlineGameController controller;
    /**
     * The live outbox of the current writer; lines accumulate over the whole test, so sent(action)
     * filters it rather than clearing it.
     */
    private Queue<String> sent;

    @Before
    public void setUp() throws Exception {
        TestApp.install().wipe();
        TestScreens.install();
        TestApp.installGl();

        game = new MainGame();
        GameAssets assets = GameAssets.getInstance();
        // The prefixes choose which texture, font and sound folders asset loading resolves
        // against; they are set before join builds the controller.
        assets.setTexturePrefix("gfx/high/");
        assets.setFontPrefix("fnt/");
        assets.setSoundPrefix("sounds/");
        join(ME);
    }

    /** A fresh open connection and a match screen for the user with this id. */
    private void join(int userId) throws Exception {
        // Passing true gives a renewed manager, so a second join does not reuse the first side's
        // socket or writer.
        ConnectionManager connection = ConnectionManager.getInstanceOrRenew(true);
        // The proxy answers isConnected with true and every other Socket call with null, so the
        // manager counts as connected without any network.
        field(ConnectionManager.class, "socket").set(connection, Proxy.newProxyInstance(Socket.class.getClassLoader(),
                new Class<?>[]{Socket.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("isConnected") ? Boolean.TRUE : null;
                    }
                }));
        // The private writer class is built by reflection around a BufferedWriter on a
        // StringWriter and stored in writerThread; lines the match sends are left in its outbox,
        // which sent then holds.
        Class<?> writerClass = Class.forName("app.game3.ConnectionManager$WriterThread");
        Constructor<?> writerConstructor = writerClass.getDeclaredConstructor(ConnectionManager.class, BufferedWriter.class);
        writerConstructor.setAccessible(true);
        Object writer = writerConstructor.newInstance(connection, new BufferedWriter(new StringWriter()));
        field(ConnectionManager.class, "writerThread").set(connection, writer);
        sent = GameWindow.field(writer, "outbox");

        // Stored before the controller is built, so the match screen starts with this user as the
        // local player.
        UserPrefs.setInt("user_id", userId);
        // An empty anonymous BaseScreen subclass gives the controller a screen owned by game, with
        // both other arguments null.
        controller = new OnlineGameController(new BaseScreen(game, null, null) {
        });
    }

    @After
    public void tearDown() {
        // Renewing the connection again drops the proxy socket and the outbox writer, so the next
        // setUp starts from a new manager.
        ConnectionManager.getInstanceOrRenew(true);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Calls the private processMessage directly, as if the line had arrived from the server;
     * reflection errors propagate and fail the test.
     */
    private void receive(String json) throws Exception {
        Method process = OnlineGameController.class.getDeclaredMethod("processMessage", String.class);
        process.setAccessible(true);
        process.invoke(controller, json);
    }

    private List<Hand> players() throws Exception {
        return GameWindow.field(controller, "players");
    }

    /**
     * Returns null when no seated hand has that id, for example after that player's hand was
     * removed.
     */
    private Hand hand(int id) throws Exception {
        for (Hand h : players()) {
            if (h.getPlayerId() == id) return h;
        }
        return null;
    }

    /**
     * Every frame advances exactly 1/30 s, so timing is deterministic: 30 frames make one second
     * of game time.
     */
    private void frames(int count) {
        for (int i = 0; i < count; i++) controller.update(1 / 30f);
    }

    /**
     * An ordered deck of 50 cards: values 1 to 12 in suits 0 to 3 (48 cards), then 1,4 and 2,4
     * last, separated by ';'.
     */
    private void startGame(String players) throws Exception {
        StringBuilder deck = new StringBuilder();
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 12; value++) deck.append(value).append(',').append(suit).append(';');
        }
        deck.append("1,4;2,4");
        startGame(players, deck.toString());
    }

    private void startGame(String players, String deck) throws Exception {
        // A 50-point limit with penalization on; the players array order is the turn order that
        // seating counts from, and the deck string goes through unchanged.
        receive("{\"action\":\"GAME_DATA\",\"rules\":{\"limit_points\":50,\"penalization\":true},\"players\":["
                + players + "],\"deck\":{\"cards\":\"" + deck + "\"}}");
    }

    private void dealt() {
        // Steps one frame at a time until the player may interact, stopping after 1000 frames
        // (about 33 s of game time) so a stuck deal cannot hang the test.
        for (int i = 0; i < 1000 && !controller.canInteract(); i++) frames(1);
    }

    private static String player(int id) {
        return "{\"id\":" + id + ",\"name\":\"p" + id + "\",\"avatar\":\"jdt_man_1\"}";
    }

    private boolean running(CountdownArc arc) throws Exception {
        return (Boolean) GameWindow.field(arc, "running");
    }

    /**
     * The action is matched with its surrounding quotes, so a name is not matched inside a longer
     * action name.
     */
    private List<String> sent(String action) {
        List<String> lines = new ArrayList<>();
        for (String line : sent) {
            if (line.contains("\"" + action + "\"")) lines.add(line);
        }
        return lines;
    }

    /** Game time in frames of 1/30 s, no real waiting. */
    private void play(float seconds) {
        // Rounded to whole frames: 0.5 s gives 15 frames and 29.5 s gives 885.
        frames(Math.round(seconds * 30));
    }

    /** Waits out the 200 ms pace of the move queue until every queued move has been replayed. */
    private void replayQueued() throws Exception {
        // The live list is re-read after each wait; up to 50 rounds of a 210 ms real sleep plus 15
        // frames are allowed before asserting that it drained.
        List<?> queue = GameWindow.field(controller, "moveQueue");
        for (int i = 0; i < 50 && !queue.isEmpty(); i++) {
            Thread.sleep(210);
            frames(15);
        }
        assertTrue(queue.isEmpty());
    }

    private void put(String card) throws Exception {
        // Cards are matched by the same value,suit text the deck uses; each put must be accepted,
        // and half a second of game time passes before the next one.
        for (Card c : hand(ME).getCards()) {
            if ((c.getValue() + "," + c.getSuit()).equals(card)) {
                assertTrue(controller.tryPutCard(hand(ME), c));
                play(0.5f);
                return;
            }
        }
        throw new AssertionError("no " + card);
    }

    /** The board's rows as id:total, with "x" for an eliminated player. */
    @SuppressWarnings("unchecked")
    private String scores() throws Exception {
        // Rows follow the board's own order; the open/closed prefix matters because the game only
        // finishes after the board is closed.
        Scoreboard board = GameWindow.field(controller, "scoreboard");
        StringBuilder rows = new StringBuilder();
        for (Scoreboard.Entry e : (List<Scoreboard.Entry>) GameWindow.field(board, "entries")) {
            rows.append(e.getId()).append(':').append(e.getTotal()).append(e.isEliminated() ? "x " : " ");
        }
        return (board.isOpen() ? "open " : "closed ") + rows;
    }

    /** A tap anywhere closes the open scoreboard; then the end band gets time to slide in. */
    private void closeScoreboard() {
        // A down and an up at the same point make one tap.
        controller.onTouchDown(10, 10, 0, 0);
        controller.onTouchUp(10, 10, 0, 0);
        play(1);
    }

    /**
     * The last check reads the tracker's stat0 and stat1 as won/lost; they are not reset by join,
     * so the peer side of the last test expects 1/1.
     */
    private void assertGameOver(int won, int lost) throws Exception {
        assertTrue((Boolean) GameWindow.field(controller, "gameFinished"));
        assertTrue(((ScreenFade) GameWindow.field(controller, "endRoundPanel")).isFinished());
        assertTrue(((GameButton) GameWindow.field(controller, "finishBackButton")).isShown());
        assertFalse(running((CountdownArc) GameWindow.field(controller, "countdown")));
        assertEquals(won + "/" + lost, TrophyTracker.getInstance().getStat0() + "/" + TrophyTracker.getInstance().getStat1());
    }

    @Test
    public void seatsTurnSoThatTheLocalPlayerSitsAtTheBottomAndTheNextOnTheRight() throws Exception {
        // Seats: 0 bottom, 1 left, 2 top, 3 right. In turn order after me: 5 right, 9 top, 3 left.
        startGame(player(3) + "," + player(ME) + "," + player(5) + "," + player(9));
        StringBuilder seats = new StringBuilder();
        for (Hand h : players()) seats.append(h.getPlayerId()).append(':').append(h.getPosition()).append(' ');
        assertEquals("3:1 7:0 5:3 9:2 ", seats.toString());
    }

    @Test
    public void remoteMovesReplayOnTheirHandAndLocalMovesGoOutAsGameMoves() throws Exception {
        startGame(player(3) + "," + player(ME));
        dealt();
        // Player 3 comes first in the players list, so the first turn is theirs.
        assertEquals(3, controller.getCurrentTurn());
        int mine = hand(ME).getCards().size();
        int theirs = hand(3).getCards().size();

        // A move stamped with my own id is not replayed; player 3 draws and passes.
        receive("{\"action\":\"GAME_MOVE\",\"player\":7,\"move\":3,\"extra\":null}");
        receive("{\"action\":\"GAME_MOVE\",\"player\":3,\"move\":3,\"extra\":null}");
        receive("{\"action\":\"GAME_MOVE\",\"player\":3,\"move\":2,\"extra\":null}");
        // Queued moves are replayed one per 200 ms.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(210);
            frames(10);
        }
        // My hand is unchanged because the move stamped with id 7 was not replayed; player 3 drew
        // one card, and its pass moved the turn to me.
        assertEquals(mine, hand(ME).getCards().size());
        assertEquals(theirs + 1, hand(3).getCards().size());
        assertEquals(ME, controller.getCurrentTurn());

        // My turn starts (move 20), then I draw (move 3): both leave as GAME_MOVE without a player.
        Method draw = Game.class.getDeclaredMethod("drawCardFor", Hand.class);
        draw.setAccessible(true);
        draw.invoke(controller, hand(ME));
        List<String> moves = sent("GAME_MOVE");
        assertEquals("[{\"action\":\"GAME_MOVE\",\"move\":20,\"extra\":null}, "
                + "{\"action\":\"GAME_MOVE\",\"move\":3,\"extra\":null}]", moves.toString());
        assertEquals(mine + 1, hand(ME).getCards().size());
    }

    @Test
    public void chatSendsOnlyAllowedCharactersAndDropsAMessageTypedTooSoon() throws Exception {
        startGame(player(3) + "," + player(ME));
        // Characters go in one at a time through the panel's typing handler while the input is
        // focused; a key down with code 66 after each line is what submits it.
        GameChatPanel chat = GameWindow.field(controller, "chatPanel");
        TextField input = GameWindow.field(chat, "inputField");
        chat.show();
        input.setFocused(true);
        for (char c : "¿Hola {ñandú}#€!".toCharArray()) chat.onCharTyped(c);
        chat.onKeyDown(66);
        for (char c : "otra".toCharArray()) chat.onCharTyped(c);
        chat.onKeyDown(66);

        List<String> messages = sent("GAME_CHAT");
        // The text shows which characters survive the filter: ¿ and ñ stay, while the braces, ú, #
        // and € are removed, and the second line, sent too soon, is absent.
        assertEquals("[{\"action\":\"GAME_CHAT\",\"message\":\"¿Hola ñand!\"}]", messages.toString());
        // The input is emptied even though the second message was dropped.
        assertTrue(input.getText().isEmpty());
    }

    @Test
    public void myStalledTurnEndsAfter30SecondsWithTheTimeoutDialogAndTheConnectionClosed() throws Exception {
        startGame(player(ME) + "," + player(3));
        dealt();
        ChoiceDialog dialog = GameWindow.field(controller, "corruptDialog");
        // 885 frames leave the turn just under 30 s; the next second crosses the limit.
        play(29.5f);
        assertFalse(dialog.isVisible());
        assertTrue(ConnectionManager.getInstance().isConnected());

        play(1);
        assertTrue(dialog.isVisible());
        assertEquals(LanguageManager.getString("dialog_game_timeout_text"), dialog.getTextLabel().getText());
        // The close is waited for in real time, up to 100 sleeps of 10 ms, because it may not be
        // done when update returns.
        for (int i = 0; i < 100 && ConnectionManager.getInstance().isConnected(); i++) Thread.sleep(10);
        assertFalse(ConnectionManager.getInstance().isConnected());
        // Only the turn start went out as a move: no pass is sent for the stalled turn.
        assertEquals("[{\"action\":\"GAME_MOVE\",\"move\":20,\"extra\":null}]", sent("GAME_MOVE").toString());
    }

    @Test
    public void aStalledPeerIsWaitedForWithoutAClockUntilTheServerDropsItAndIWin() throws Exception {
        startGame(player(3) + "," + player(ME));
        dealt();
        // The peer's turn starts: its badge arc runs, mine does not.
        receive("{\"action\":\"GAME_MOVE\",\"player\":3,\"move\":20,\"extra\":null}");
        replayQueued();
        // The peer's hand widget has its own indicator arc, separate from the controller's
        // countdown for the local turn.
        Object badge = GameWindow.field(hand(3), "widget");
        assertTrue(running((CountdownArc) GameWindow.field(badge, "indicator")));
        assertFalse(running((CountdownArc) GameWindow.field(controller, "countdown")));

        // 40 s later: no clock ran out here and only a keep-alive goes out every 10 s.
        int keepAlives = sent("ACTIVE").size();
        play(40);
        assertFalse(((ChoiceDialog) GameWindow.field(controller, "corruptDialog")).isVisible());
        assertTrue(ConnectionManager.getInstance().isConnected());
        assertTrue(sent("GAME_MOVE").isEmpty());
        // 40 s at one keep-alive per 10 s adds exactly four ACTIVE lines.
        assertEquals(keepAlives + 4, sent("ACTIVE").size());

        // The peer's own clock ran out and its client left: the server relays the leave.
        receive("{\"action\":\"GAME_DISCONNECT\",\"player\":3}");
        replayQueued();
        // The disconnected player's hand is removed, leaving only mine; the board marks player 3
        // eliminated at 0 and stays open until tapped.
        assertEquals(1, players().size());
        assertEquals("open 3:0x 7:0 ", scores());
        closeScoreboard();
        assertGameOver(1, 0);
    }

    @Test
    public void aRoundThatReachesTheLimitShowsTheScoresAndEndsTheGameAlikeOnBothSides() throws Exception {
        // Dealt alternately from the top: the first in the list gets four 7s (the same player again)
        // and the 5 of suit 3, the other a joker and four low cards (56 points, over the limit of 50);
        // the table opens with the 3 of suit 0.
        String deck = "7,0;1,4;7,1;1,1;7,2;1,2;7,3;1,3;5,3;3,1;3,0;4,0;6,1;8,2;9,3";
        String players = player(ME) + "," + player(3);
        startGame(players, deck);
        dealt();
        // Each put must be accepted; the four 7s keep the turn with me, as the deal above sets up.
        for (String card : new String[]{"7,0", "7,1", "7,2", "7,3"}) put(card);
        // The last-card call is made while the 5 of suit 3 is still in hand; putting it then
        // empties my hand and ends the round.
        assertTrue(controller.playLastCard(hand(ME)));
        put("5,3");
        // Gives the round end time to open the scoreboard.
        play(1.5f);
        // The board shows the scores and stays open; closing it ends the game.
        assertEquals("open 7:0 3:56x ", scores());
        assertFalse((Boolean) GameWindow.field(controller, "gameFinished"));
        closeScoreboard();
        assertGameOver(1, 0);
        assertEquals(1, players().size());
        // Sent: the turn start, five cards and the last card call; nothing after the end.
        List<String> moves = sent("GAME_MOVE");
        // Seven lines: the turn start, five card puts and the last-card call.
        assertEquals(7, moves.size());

        // The peer's side: the same deal, and my moves come back stamped with my id.
        join(3);
        startGame(players, deck);
        dealt();
        // A player field for id 7 is inserted at the start of each sent move, giving it the shape
        // of a remote move.
        for (String move : moves) receive(move.replace("{", "{\"player\":" + ME + ","));
        replayQueued();
        play(1.5f);
        assertEquals("open 7:0 3:56x ", scores());
        closeScoreboard();
        assertGameOver(1, 1);
        // Only my hand remains here, because the eliminated local player's hand is removed.
        assertEquals(ME, players().get(0).getPlayerId());
        // The peer never got a turn, and its outbox is new since join replaced it, so it holds no
        // moves.
        assertTrue(sent("GAME_MOVE").isEmpty());
    }
}
