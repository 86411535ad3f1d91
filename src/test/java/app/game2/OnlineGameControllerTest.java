package app.game2;

import static org.junit.Assert.assertEquals;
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

import app.cards.Game;
import app.cards.Hand;
import app.game.MainGame;
import app.game3.ConnectionManager;
import app.game3.UserPrefs;
import app.widget.TextField;
import game.manager.GameAssets;
import game.manager.TestApp;
import game.screen.BaseScreen;
import ui.scroll.TestScreens;

/**
 * An online match without a window (a GL that does nothing) and without a server: the connection
 * counts as open and what the match sends stays in the connection's outbox.
 */
public class OnlineGameControllerTest {
    private static final int ME = 7;

    private OnlineGameController controller;
    private Queue<String> sent;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        TestApp.install().wipe();
        TestScreens.install();
        TestApp.installGl();

        ConnectionManager connection = ConnectionManager.getInstanceOrRenew(true);
        field(ConnectionManager.class, "socket").set(connection, Proxy.newProxyInstance(Socket.class.getClassLoader(),
                new Class<?>[]{Socket.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("isConnected") ? Boolean.TRUE : null;
                    }
                }));
        Class<?> writerClass = Class.forName("app.game3.ConnectionManager$WriterThread");
        Constructor<?> writerConstructor = writerClass.getDeclaredConstructor(ConnectionManager.class, BufferedWriter.class);
        writerConstructor.setAccessible(true);
        Object writer = writerConstructor.newInstance(connection, new BufferedWriter(new StringWriter()));
        field(ConnectionManager.class, "writerThread").set(connection, writer);
        sent = (Queue<String>) field(writerClass, "outbox").get(writer);

        MainGame game = new MainGame();
        GameAssets assets = GameAssets.getInstance();
        assets.setTexturePrefix("gfx/high/");
        assets.setFontPrefix("fnt/");
        assets.setSoundPrefix("sounds/");
        UserPrefs.setInt("user_id", ME);
        controller = new OnlineGameController(new BaseScreen(game, null, null) {
        });
    }

    @After
    public void tearDown() {
        ConnectionManager.getInstanceOrRenew(true);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private void receive(String json) throws Exception {
        Method process = OnlineGameController.class.getDeclaredMethod("processMessage", String.class);
        process.setAccessible(true);
        process.invoke(controller, json);
    }

    @SuppressWarnings("unchecked")
    private List<Hand> players() throws Exception {
        return (List<Hand>) field(Game.class, "players").get(controller);
    }

    private Hand hand(int id) throws Exception {
        for (Hand h : players()) {
            if (h.getPlayerId() == id) return h;
        }
        return null;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) controller.update(1 / 30f);
    }

    private void startGame(String players) throws Exception {
        StringBuilder deck = new StringBuilder();
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 12; value++) deck.append(value).append(',').append(suit).append(';');
        }
        deck.append("1,4;2,4");
        receive("{\"action\":\"GAME_DATA\",\"rules\":{\"limit_points\":50,\"penalization\":true},\"players\":["
                + players + "],\"deck\":{\"cards\":\"" + deck + "\"}}");
    }

    private static String player(int id) {
        return "{\"id\":" + id + ",\"name\":\"p" + id + "\",\"avatar\":\"jdt_man_1\"}";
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
        for (int i = 0; i < 1000 && !controller.canInteract(); i++) frames(1);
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
        assertEquals(mine, hand(ME).getCards().size());
        assertEquals(theirs + 1, hand(3).getCards().size());
        assertEquals(ME, controller.getCurrentTurn());

        // My turn starts (move 20), then I draw (move 3): both leave as GAME_MOVE without a player.
        Method draw = Game.class.getDeclaredMethod("drawCardFor", Hand.class);
        draw.setAccessible(true);
        draw.invoke(controller, hand(ME));
        List<String> moves = new ArrayList<>();
        for (String line : sent) {
            if (line.contains("GAME_MOVE")) moves.add(line);
        }
        assertEquals("[{\"action\":\"GAME_MOVE\",\"move\":20,\"extra\":null}, "
                + "{\"action\":\"GAME_MOVE\",\"move\":3,\"extra\":null}]", moves.toString());
        assertEquals(mine + 1, hand(ME).getCards().size());
    }

    @Test
    public void chatSendsOnlyAllowedCharactersAndDropsAMessageTypedTooSoon() throws Exception {
        startGame(player(3) + "," + player(ME));
        GameChatPanel chat = (GameChatPanel) field(Game.class, "chatPanel").get(controller);
        TextField input = (TextField) field(GameChatPanel.class, "inputField").get(chat);
        chat.show();
        input.setFocused(true);
        for (char c : "¿Hola {ñandú}#€!".toCharArray()) chat.onCharTyped(c);
        chat.onKeyDown(66);
        for (char c : "otra".toCharArray()) chat.onCharTyped(c);
        chat.onKeyDown(66);

        List<String> messages = new ArrayList<>();
        for (String line : sent) {
            if (line.contains("GAME_CHAT")) messages.add(line);
        }
        assertEquals("[{\"action\":\"GAME_CHAT\",\"message\":\"¿Hola ñand!\"}]", messages.toString());
        assertTrue(input.getText().isEmpty());
    }
}
