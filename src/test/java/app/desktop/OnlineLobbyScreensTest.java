/*
 * Drives the online lobby of MainGame against the server that StandInServer starts once per class,
 * with ProtocolPeer acting as the other player by JSON messages. Each test builds its route from
 * the composite steps login, roomList and chat, each extending the last. It then acts in the
 * client by taps and typing and checks the outcome on screen through private fields and on the
 * server side, through peer requests or messages the peer receives. ConnectionManager is one per
 * JVM, so every test ends by clearing its listener and disconnecting, waiting for the close before
 * the next test logs in.
 */
package app.desktop;

import static app.desktop.GameWindow.field;
import static app.desktop.GameWindow.idle;
import static app.desktop.GameWindow.key;
import static app.desktop.GameWindow.screen;
import static app.desktop.GameWindow.tap;
import static app.desktop.GameWindow.tapAt;
import static app.desktop.GameWindow.type;
import static app.desktop.OnlineMatchScreenTest.multiplayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.MainGame;
import app.game3.ConnectionManager;
import app.game3.UserPrefs;
import app.globalchat.GlobalChatScreen;
import app.roomlist.RoomListScreen;
import app.widget.ButtonGroup;
import app.widget.ListView;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import controls.TextButton;

import dialog.BaseDialog;

import game.manager.LanguageManager;
import game.room.PlayerSeat;
import game.room.RoomScreen;
import game.screen.MainMenuScreen;
import game.screen.QuickGameScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lobby.RoomItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import settings.ConfigScreen;

import text.Label;

import ui.scroll.Widget;

import widgets.ImageButton;
import widgets.TabBar;

/**
 * The online lobby in a window against the game-server stand-in, entered from the main menu (800x480,
 * y from the top): Play (400, 260), then Multiplayer (400, 360), which opens the login dialog or, once logged in,
 * the online section. The other player is a {@link ProtocolPeer} speaking the protocol on plain sockets.
 */
public class OnlineLobbyScreensTest {
    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, so accounts and rooms from earlier tests
        // stay on it; that is why the recovery test expects the next id to follow directly.
        StandInServer.start();
    }

    @Before
    public void clearPreferences() {
        // Clearing jconfig removes any stored login, so each test starts anonymous and must pass
        // through the login dialog.
        GameWindow.clearPreferences("jconfig", "stats", "achievements", "save");
    }

    /** The connection is a singleton of the JVM: the next test starts without it. */
    @After
    public void disconnect() throws InterruptedException {
        ConnectionManager.getInstance().setListener(null);
        disconnectClient();
    }

    /** Closes the client's connection and waits up to 3 s until it counts as closed. */
    static void disconnectClient() throws InterruptedException {
        ConnectionManager.getInstance().disconnect();
        // Polling every 10 ms for at most 300 rounds waits about 3 s. If the connection still
        // counts as open then, the loop ends silently and the next test proceeds anyway.
        for (int i = 0; i < 300 && ConnectionManager.getInstance().isConnected(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void anonymousLoginCreatesAnAccountThatTheNextStartRecovers() throws IOException {
        // The array carries the new account's id out of the step lambda for the checks made after
        // the run.
        int[] account = new int[1];
        GameWindow.run(new MainGame(), 30, login(), game -> {
            account[0] = UserPrefs.getUserId();
            assertTrue(UserPrefs.isLogged());
            assertFalse(UserPrefs.getUserCode().isEmpty());
            return true;
        });
        // A separate request asks the server for the account's score, so the nick it stored must
        // match the name the client saved locally.
        JSONObject score = ProtocolPeer.request(new JSONObject().put("action", "GET_SCORE").put("id", account[0]));
        assertEquals(UserPrefs.getUserName(), score.getJSONObject("data").getString("nick"));

        // The next start goes straight to the online section and the server takes the stored session.
        GameWindow.run(new MainGame(), 30, multiplayer(),
                game -> {
                    // On the second start the login dialog stays hidden, because the stored
                    // session is taken without asking again.
                    assertFalse(GameWindow.<BaseDialog>field(game.getScreen(), "loginDialog").isVisible());
                    return tapMenu(game, "menu_rooms");
                },
                screen(RoomListScreen.class),
                game -> !GameWindow.<Actor>field(game.getScreen(), "connectingPanel").isVisible());
        // The id is unchanged after the restart, so the stored session was used rather than a new
        // account made.
        assertEquals(account[0], UserPrefs.getUserId());
        // No account was made in between: the next new one takes the following id.
        assertEquals(account[0] + 1, ProtocolPeer.login("jdt_woman_2").id);
    }

    @Test
    public void aNameSetInOptionsStaysAfterTheNextConnection() throws Exception {
        // The first run only logs in, creating the account whose name is captured next.
        GameWindow.run(new MainGame(), 30, login());
        String first = UserPrefs.getUserName();
        // Disconnecting first makes the second run open a new connection, which is where the
        // changed name must reach the server.
        disconnectClient();
        GameWindow.run(new MainGame(), 60, screen(MainMenuScreen.class), tap(400, 395), screen(ConfigScreen.class),
                // A name shorter than three letters is not kept; "Zorro" is.
                game -> tapEnd(field(game.getScreen(), "nameField")), type("\b".repeat(12) + "Zo"), key(Input.Keys.ENTER),
                game -> {
                    // The stored name must still be the first one. The cursor then goes back to
                    // the end of the field, after "Zo", so typing "rro" completes "Zorro".
                    assertEquals(first, UserPrefs.getUserName());
                    return tapEnd(field(game.getScreen(), "nameField"));
                },
                type("rro"), key(Input.Keys.ENTER), key(Input.Keys.BACK), multiplayer(),
                game -> tapMenu(game, "menu_rooms"), screen(RoomListScreen.class),
                game -> !GameWindow.<Actor>field(game.getScreen(), "connectingPanel").isVisible());
        // The name is checked both locally and on the server, which only sees it once the new
        // connection is made.
        assertEquals("Zorro", UserPrefs.getUserName());
        JSONObject score = ProtocolPeer.request(new JSONObject().put("action", "GET_SCORE").put("id", UserPrefs.getUserId()));
        assertEquals("Zorro", score.getJSONObject("data").getString("nick"));
    }

    @Test
    public void quickGamePutsBothPlayersInOneRoomThatCountsDownConfirmsAndStartsTheGame() throws IOException {
        // Try-with-resources closes the peer even when an assertion fails inside.
        try (ProtocolPeer peer = connected()) {
            // The peer asks for a quick game before the client does, so the client's request has a
            // partner waiting.
            peer.send(new JSONObject().put("action", "JOIN_QUICK_GAME"));
            // The client passes through QuickGameScreen to RoomScreen, and the seat check succeeds
            // only once both ids are seated; the countdown must then be running before the game
            // screen opens.
            GameWindow.run(new MainGame(), 60, login(), game -> tapMenu(game, "menu_quickgame"),
                    screen(QuickGameScreen.class), screen(RoomScreen.class),
                    game -> seatIds(game).equals(sorted(peer.id, UserPrefs.getUserId())),
                    game -> GameWindow.<Integer>field(game.getScreen(), "countdownSeconds") > 0,
                    screen(game.screen.OnlineGameScreen.class));
            // The peer must have received a PLAYER_CONFIRM naming the client's id, followed by
            // GAME_START.
            assertTrue(has(peer, "PLAYER_CONFIRM", "\"player\":{\"id\":" + UserPrefs.getUserId() + "}"));
            assertNotNull(peer.await("GAME_START"));
        }
    }

    @Test
    public void theRoomListShowsAnotherPlayersRoomAndATapJoinsIt() throws IOException {
        try (ProtocolPeer peer = connected()) {
            // The peer's room carries its nick in the name "Sala de " plus nick, which is how
            // roomNamed finds it in the client's list.
            peer.send(new JSONObject().put("action", "CREATE_GAMEROOM").put("room_limitpoints", 0)
                    .put("room_numberopponents", 1).put("room_penalization", true));
            RoomItem[] room = new RoomItem[1];
            // roomNamed answers null until the list shows the room, so the step repeats until it
            // does; the short idle lets the row settle before it is tapped.
            GameWindow.run(new MainGame(), 30, roomList(),
                    game -> (room[0] = roomNamed(game, "Sala de " + peer.nick)) != null,
                    idle(0.3f), game -> tapAt(room[0]),
                    screen(RoomScreen.class),
                    game -> seatIds(game).equals(sorted(peer.id, UserPrefs.getUserId())));
            // The peer must be told that the client, by id, joined its room.
            assertEquals(UserPrefs.getUserId(), peer.await("ROOM_PLAYER_CONNECTED").getJSONObject("player").getInt("id"));
        }
    }

    @Test
    public void aRoomCreatedFromTheDialogHasTheChosenPointsOpponentsAndPenalty() throws IOException {
        // The array keeps the dialog found in one step for the later tap on its create button.
        Object[] create = new Object[1];
        // imageButtons(game).get(1) is the create room button, the second small button from the
        // top.
        GameWindow.run(new MainGame(), 30, roomList(),
                game -> tapAt(imageButtons(game).get(1)), idle(0.6f),
                game -> {
                    // The title's expected font size is the dialog's height times 8/100, truncated
                    // to int: a 300-high dialog needs size 24.
                    create[0] = field(game.getScreen(), "createRoomDialog");
                    // The title keeps the size of the dialog's frame, 8% of the screen height.
                    assertEquals((int) (((ui.dialog.CreateRoomDialog) create[0]).getHeight() * 8 / 100f),
                            GameWindow.<widgets.TextLabel>field(create[0], "titleLabel").getFontSize(), 0);
                    // 200 points, 1 opponent, no penalty.
                    return tapTab(field(create[0], "pointsSelector"), 2) && tapTab(field(create[0], "opponentsSelector"), 0)
                            && tapTab(field(create[0], "penaltySelector"), 1);
                },
                idle(0.3f), game -> tapAt(((ui.dialog.CreateRoomDialog) create[0]).getCreateButton()),
                screen(RoomScreen.class));
        // A fresh peer lists the rooms after the client created its own, so the check sees what
        // the server stored, not what the client shows.
        try (ProtocolPeer peer = connected()) {
            peer.send(new JSONObject().put("action", "GET_ROOM_LIST"));
            JSONArray list = peer.await("GET_ROOM_LIST").getJSONArray("list");
            JSONObject created = null;
            // The loop keeps the last room with the client's name, and it stays null if none is
            // found, which the next assertion reports with the whole list.
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("room_name").equals("Sala de " + UserPrefs.getUserName())) {
                    created = list.getJSONObject(i);
                }
            }
            assertNotNull(list.toString(), created);
            assertEquals(200, created.getInt("room_limitpoints"));
            // One opponent plus the creator gives room_maxplayers 2.
            assertEquals(2, created.getInt("room_maxplayers"));
            assertFalse(created.getBoolean("room_penalization"));
        }
    }

    @Test
    public void theGlobalChatShowsMembersAndMessagesAndSendsTheTypedOne() throws IOException {
        try (ProtocolPeer peer = connected()) {
            // The peer waits for the server's JOIN_CHAT reply before sending its message.
            peer.send(new JSONObject().put("action", "JOIN_CHAT"));
            peer.await("JOIN_CHAT");
            peer.send(new JSONObject().put("action", "CHAT_MSG").put("message", "hola desde el otro"));
            GameWindow.run(new MainGame(), 30, chat(),
                    game -> {
                        // chat() waits until two members are listed, and the first row's index
                        // must be the peer's id.
                        assertEquals(peer.id, ((app.widget.ListItem) items(game, "memberList").get(0)).getIndex());
                        // The peer's message must be the last row of the message list.
                        List<Widget> messages = items(game, "messageList");
                        assertEquals("hola desde el otro",
                                GameWindow.<Label>field(messages.get(messages.size() - 1), "subtitleLabel").getText());
                        // The tap focuses the input field, so the typed text and ENTER go to the
                        // chat.
                        return tapAt(field(field(game.getScreen(), "chatList"), "inputField"));
                    },
                    type("que tal"), key(Input.Keys.ENTER),
                    game -> has(peer, "CHAT_MSG", "que tal"),
                    // The first back leaves the text field, the second the chat.
                    key(Input.Keys.BACK), key(Input.Keys.BACK),
                    screen(RoomListScreen.class), game -> has(peer, "CHAT_CHANGED", "LEAVE"));
            // After has took the LEAVE message, the peer awaits a CHAT_CHANGED whose player id
            // must be the client's.
            assertEquals(UserPrefs.getUserId(), peer.await("CHAT_CHANGED").getJSONObject("player").getInt("id"));
        }
    }

    @Test
    public void theStatisticsDialogShowsAChatMemberAndSendsTheirReport() throws IOException {
        // The reported peer is held outside the try, so it can connect again after the block has
        // closed all three peers.
        ProtocolPeer reported;
        try (ProtocolPeer peer = connected(); ProtocolPeer second = connected(); ProtocolPeer third = connected()) {
            reported = peer;
            // Two reports of offensive language (reason 2) are in; the client's, the third, bans the peer's chat.
            for (ProtocolPeer reporter : new ProtocolPeer[] {second, third}) {
                // Each report is a one-off request carrying the reporter's id and code, sent
                // before the peer joins the chat.
                ProtocolPeer.request(new JSONObject().put("action", "REPORT_USER").put("from_id", reporter.id)
                        .put("from_code", reporter.code).put("to_id", peer.id).put("reason", 2));
            }
            peer.send(new JSONObject().put("action", "JOIN_CHAT"));
            peer.await("JOIN_CHAT");
            Object[] stats = new Object[1];
            GameWindow.run(new MainGame(), 30, chat(),
                    game -> {
                        // The peer's row is the first, at the top of the member list.
                        ListView members = field(field(game.getScreen(), "chatList"), "memberList");
                        // Scroll coordinates count y upward, so the first row's centre is half a
                        // row below the scroll's top, with x half a row width in from its left
                        // edge.
                        Widget row = members.getScroll().getItems().get(0);
                        int x = (int) (members.getScroll().getLeft() + row.getWidth() / 2);
                        int y = (int) (members.getScroll().getTop() - row.getHeight() / 2);
                        stats[0] = field(game.getScreen(), "statsDialog");
                        return tapAt(x, y);
                    },
                    game -> GameWindow.<Boolean>field(stats[0], "active"), idle(0.6f),
                    game -> {
                        // The dialog must name the tapped member, which is the peer.
                        assertEquals(peer.nick, GameWindow.<Label>field(stats[0], "nameActual").getText());
                        return tapAt(field(stats[0], "reportButton"));
                    },
                    idle(0.3f),
                    game -> {
                        // The third reason row from the top.
                        ButtonGroup reasons = field(stats[0], "reasonList");
                        // Stepping 2.5 rows down from the top hits the middle of the third row.
                        // For a group at y 100, height 200 and item height 40, y is 300 - 100 =
                        // 200, between 220 and 180; x is 2 pixels inside the left edge.
                        int y = (int) (reasons.getY() + reasons.getHeight() - 2.5f * reasons.getItemHeight());
                        return tapAt((int) reasons.getX() + 2, y);
                    },
                    game -> {
                        // The selected index is zero-based, so the third row is index 2, the
                        // reason sent with the report.
                        assertEquals(2, GameWindow.<ButtonGroup>field(stats[0], "reasonList").getSelectedIndex());
                        return tapAt(field(stats[0], "sendButton"));
                    },
                    game -> !((BaseDialog) stats[0]).isVisible());
        }
        // The report reached the stand-in: the peer's next connection carries the chat ban (type 2).
        try (ProtocolPeer banned = reported.connect()) {
            // The connection's hello message must list a ban of type 2 in its bans array.
            assertTrue(banned.hello.toString(), banned.hello.getJSONArray("bans").toString().contains("\"type\":2"));
        }
    }

    // ------------------------------------------------------------------ steps and lookups

    /** From the start to the online section: Play, Multiplayer, the login dialog's anonymous option, its message closed. */
    private static GameWindow.Step login() {
        // The first button of the login dialog is the anonymous login. The step waits until the
        // client is logged in and its message dialog shows, then BACK closes that message.
        return GameWindow.steps(multiplayer(),
                game -> tapAt(GameWindow.<List<?>>field(field(game.getScreen(), "loginDialog"), "buttons").get(0)),
                game -> UserPrefs.isLogged() && GameWindow.<BaseDialog>field(game.getScreen(), "generalDialog").isVisible(),
                idle(0.5f), key(Input.Keys.BACK), idle(0.6f));
    }

    /** From the start to the room list, logged in. */
    private static GameWindow.Step roomList() {
        // Each composite step extends the last, so a room list test always passes through a full
        // anonymous login.
        return GameWindow.steps(login(), game -> tapMenu(game, "menu_rooms"), screen(RoomListScreen.class));
    }

    /** From the start to the global chat, by the room list's chat button, once it lists two members. */
    private static GameWindow.Step chat() {
        // The first image button opens the chat. Waiting for two members makes sure the peer has
        // joined before the test reads the member list.
        return GameWindow.steps(roomList(), idle(0.3f), game -> tapAt(imageButtons(game).get(0)),
                screen(GlobalChatScreen.class), game -> items(game, "memberList").size() == 2, idle(0.6f));
    }

    /** A second player: a new account (as the anonymous login makes it), connected on 9502. */
    private static ProtocolPeer connected() {
        // Each call makes a new account, so every peer has its own id, code and nick.
        return ProtocolPeer.login("jdt_woman_2").connect();
    }

    /** Takes a received message with the action whose text holds the given words; whether one had come. */
    private static boolean has(ProtocolPeer peer, String action, String words) {
        // take removes the first matching message and answers null when none has come yet, so a
        // step using has repeats until one arrives.
        return peer.take(m -> m.optString("action").equals(action) && m.toString().contains(words)) != null;
    }

    /** Taps the online section's menu button with the text of the given key. */
    private static boolean tapMenu(MainGame game, String textKey) {
        // Buttons are matched by their localized text rather than by position, and a missing one
        // fails the test with an AssertionError instead of hanging the run.
        for (Object button : GameWindow.<List<?>>field(game.getScreen(), "menuButtons")) {
            if (button instanceof TextButton && ((TextButton) button).getText().equals(LanguageManager.getString(textKey))) {
                return tapAt(button);
            }
        }
        throw new AssertionError("no menu button " + textKey);
    }

    /** A tap at the right end of a text field, which puts the cursor after its text. */
    private static boolean tapEnd(Widget field) {
        // The tap lands 2 pixels inside the right edge, at the vertical middle.
        return tapAt((int) (field.getX() + field.getWidth() - 2), (int) (field.getY() + field.getHeight() / 2));
    }

    private static boolean tapTab(TabBar bar, int index) {
        // One child of the bar is not counted as a tab. With 4 children there are 3 tabs, so index
        // 2 of a 300-wide bar is tapped at x 250 before the conversion to stage coordinates.
        int tabs = bar.getChildren().size - 1;
        Vector2 middle = bar.localToStageCoordinates(new Vector2(bar.getWidth() * (index + 0.5f) / tabs, bar.getHeight() / 2));
        return tapAt((int) middle.x, (int) middle.y);
    }

    private static List<Integer> seatIds(MainGame game) {
        List<Integer> ids = new ArrayList<>();
        // The ids are sorted so the comparison with sorted(...) does not depend on the seat order.
        for (PlayerSeat seat : GameWindow.<List<PlayerSeat>>field(game.getScreen(), "players")) {
            ids.add(seat.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> sorted(int a, int b) {
        return a < b ? List.of(a, b) : List.of(b, a);
    }

    private static RoomItem roomNamed(MainGame game, String name) {
        // The room list panel's actor is cast to Table, and only its RoomItem children are
        // searched.
        Table table = (Table) GameWindow.<ScrollPane>field(game.getScreen(), "roomListPanel").getActor();
        for (Actor child : table.getChildren()) {
            // The first room with the exact name wins, and null tells the calling step to try
            // again.
            if (child instanceof RoomItem && name.equals(((RoomItem) child).getRoomName())) return (RoomItem) child;
        }
        return null;
    }

    /** The room list's small buttons from the top: chat, create room, back. */
    private static List<Actor> imageButtons(MainGame game) {
        List<Actor> buttons = new ArrayList<>();
        // Image buttons are collected in the stage's actor order, which is the order the indices
        // used by these tests rely on.
        for (Actor actor : GameWindow.<Stage>field(game.getScreen(), "stage").getActors()) {
            if (actor instanceof ImageButton) buttons.add(actor);
        }
        return buttons;
    }

    private static List<Widget> items(MainGame game, String list) {
        // The named list is read from the chat screen's chatList on every call, so later items are
        // seen as they arrive.
        return GameWindow.<ListView>field(field(game.getScreen(), "chatList"), list).getScroll().getItems();
    }

}
