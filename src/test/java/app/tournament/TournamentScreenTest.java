/*
 * Runs the real TournamentScreen against a local server socket that plays the game server's side.
 * A background thread accepts the connection, answers the login and the TOURNAMENT_INFO request
 * with fields chosen per test, and queues every other decoded message. openLobby starts that
 * thread before showing the screen, then renders frames until the login and info exchange finish;
 * tests then call screen methods and inspect the queue. tearDown unhooks and disconnects the
 * ConnectionManager before closing both sockets, which ends the thread's read loop.
 */
package app.tournament;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.desktop.GameWindow;
import app.game.MainGame;
import app.game3.ConnectionManager;
import app.game3.MessageCodec;
import dialog.ChoiceDialog;
import game.manager.GameAssets;
import game.manager.TestApp;
import ui.scroll.TestScreens;

/**
 * The tournament lobby against a game-server stand-in on game-host.example:9502 (the test run
 * points the name at this machine), on an 800x480 display without a window.
 */
public class TournamentScreenTest {
    private ServerSocket server;
    /**
     * Volatile because the server thread sets it while tearDown reads it on the test thread.
     */
    private volatile Socket client;
    private PrintWriter toClient;
    /** Every message the screen sent after logging in, decoded. */
    private final BlockingQueue<JsonValue> received = new LinkedBlockingQueue<JsonValue>();
    private TournamentScreen screen;

    @Before
    public void setUp() throws IOException {
        TestApp.install();
        TestScreens.install();
        // The screen makes textures; a GL that does nothing lets it.
        TestApp.installGl();
        server = new ServerSocket();
        server.setReuseAddress(true);
        // Reuse lets each test bind the same port again right after the previous test closed it.
        server.bind(new InetSocketAddress("127.0.0.1", 9502));
    }

    @After
    public void tearDown() throws IOException {
        ConnectionManager.getInstance().setListener(null);
        ConnectionManager.getInstance().disconnect();
        if (client != null) client.close();
        server.close();
    }

    /**
     * Opens the lobby. The stand-in accepts the login and answers TOURNAMENT_INFO with the given
     * fields; the screen runs until it has handled the answer.
     */
    private void openLobby(final String info) throws Exception {
        new Thread() {
            @Override
            public void run() {
                try {
                    client = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    toClient = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8), true);
                    // Only the login is read unencoded; every later line in either direction goes
                    // through MessageCodec.
                    in.readLine(); // the login line, sent as plain JSON
                    toClient.println(MessageCodec.encode("{\"status\":\"OK\"}"));
                    String line;
                    // Runs until the socket closes. TOURNAMENT_INFO gets the per-test fields
                    // spliced into an OK reply, ACTIVE messages are dropped, and the rest land in
                    // received.
                    while ((line = in.readLine()) != null) {
                        JsonValue message = new JsonReader().parse(MessageCodec.decode(line));
                        if (message.getString("action").equals("TOURNAMENT_INFO"))
                            toClient.println(MessageCodec.encode("{\"action\":\"TOURNAMENT_INFO\",\"status\":\"OK\"," + info + "}"));
                        else if (!message.getString("action").equals("ACTIVE"))
                            received.add(message);
                    }
                } catch (IOException e) {
                    // The socket closes at the end of the test.
                }
            }
        }.start();

        MainGame game = new MainGame();
        GameAssets.getInstance().setFontPrefix("fnt/");
        GameAssets.getInstance().setTexturePrefix("gfx/high/");
        // The anonymous subclass keeps all screen logic and only skips drawing.
        screen = new TournamentScreen(game, null, null) {
            @Override
            protected void renderFrame(Batch batch, ShapeRenderer shapeRenderer, float delta) {
                // Nothing is drawn without a window.
            }
        };
        screen.show();
        // Login, the info request, its answer and the dialogs' animations all finish in these
        // frames.
        for (int i = 0; i < 100; i++) {
            screen.render(0.03f);
            Thread.sleep(10);
        }
    }

    @Test
    public void aTournamentCostingMoreGoldThanTheAccountHoldsIsNotRequested() throws Exception {
        openLobby("\"tn_open\":false,\"golds\":7,\"tnw_bastos\":0,\"tnw_copas\":0,\"tnw_espadas\":0,\"tnw_oros\":0");

        // Espada costs 10 of the 7 golds: the gold dialog opens and nothing is sent.
        screen.startNewTournament(2);

        // GameWindow.field reads the private goldsDialog field by name.
        assertTrue(GameWindow.<ChoiceDialog>field(screen, "goldsDialog").isVisible());
        // poll waits one second and returns null if the screen sent nothing in that time.
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }
}
