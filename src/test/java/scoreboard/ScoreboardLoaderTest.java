/*
 * Runs a ScoreboardLoader against a local server socket on port 9501 that answers one request per
 * test. answerOnce starts a thread that accepts a connection, decodes the single request line into
 * request, and writes one encoded reply. load builds a loader, waits on a latch for its finished
 * callback and returns it. Tests then check the request sent, the loader's state, the user's own
 * record and the rows built by addEntries.
 */
package scoreboard;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import app.dialog.PlayerStatsRow;
import app.game2.PlayerInfo;
import app.game3.MessageCodec;
import game.manager.GameAssets;
import game.manager.LanguageManager;
import game.manager.TestApp;
import ui.scroll.TestScreens;
import ui.scroll.Widget;

/**
 * A ranking list is fetched from a server stand-in on messaging.example:9501 (the test run points
 * the name at this machine) and built into rows.
 */
public class ScoreboardLoaderTest {
    private ServerSocket server;
    /**
     * Written by the server thread and read by the test after the latch, hence volatile.
     */
    private volatile String request;

    @Before
    public void setUp() throws IOException {
        TestApp.install();
        TestScreens.install();
        // The rows load avatars and fonts, which make textures; a GL that does nothing lets them.
        TestApp.installGl();
        GameAssets.getInstance().setFontPrefix("fnt/");
        GameAssets.getInstance().setTexturePrefix("gfx/high/");
        server = new ServerSocket();
        server.setReuseAddress(true);
        // Reuse lets the next test bind the port right after this one closes it.
        server.bind(new InetSocketAddress("127.0.0.1", 9501));
    }

    @After
    public void tearDown() throws IOException {
        // Closing the server also ends a thread still waiting in accept, through its IOException
        // handler.
        server.close();
    }

    /** Answers one request with the reply, one encoded line each way. */
    private void answerOnce(final String reply) {
        new Thread() {
            @Override
            public void run() {
                // try-with-resources closes the connection after the single reply.
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    request = MessageCodec.decode(in.readLine());
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                    out.println(MessageCodec.encode(reply));
                } catch (IOException e) {
                    // The loader then reports a connection error, which the test sees.
                }
            }
        }.start();
    }

    private ScoreboardLoader load(String type, String reply) throws InterruptedException {
        answerOnce(reply);
        // Two small regions, a 600 by 400 area, and the ranking type that the request carries.
        ScoreboardLoader loader = new ScoreboardLoader(TestScreens.region(12, 30), TestScreens.region(12, 12),
                new Rectangle(0, 0, 600, 400), type, null);
        final CountDownLatch finished = new CountDownLatch(1);
        loader.setListener(new ScoreboardLoader.LoaderListener() {
            @Override
            public void onLoadFinished(ScoreboardLoader l) {
                finished.countDown();
            }
        });
        // refresh starts the fetch; the listener counts the latch down, possibly from another
        // thread.
        loader.refresh();
        // Waits up to ten seconds; a timeout fails the test with this message instead of hanging.
        assertTrue("the loader never finished", finished.await(10, TimeUnit.SECONDS));
        return loader;
    }

    @Test
    public void rowsAreRankedInTheServersOrderAndTheUsersOwnRecordIsKept() throws InterruptedException {
        ScoreboardLoader loader = load("WEEK", "{\"status\":\"OK\",\"data\":{\"list\":["
                + "{\"id\":5,\"avatar\":\"jdt_woman_2\",\"nick\":\"ana\",\"win\":9,\"lose\":1,\"abandonment\":0,\"score\":30},"
                + "{\"id\":8,\"avatar\":\"jdt_man_1\",\"nick\":\"luis\",\"win\":4,\"lose\":6,\"abandonment\":2,\"score\":12}],"
                + "\"user_score\":{\"id\":8,\"nick\":\"luis\",\"avatar\":\"jdt_man_1\",\"win\":4,\"lose\":6,\"abandonment\":2,\"score\":12,\"position\":2}}}");

        JsonValue sent = new JsonReader().parse(request);
        assertEquals("SCOREBOARD", sent.getString("action"));
        assertEquals("WEEK", sent.getString("type"));
        // State 2 follows an OK reply; the error test below sees 3.
        assertEquals(2, loader.getState());

        PlayerInfo me = loader.getUserScore();
        assertEquals(8, me.getPlayerId());
        assertEquals("luis", me.getName());
        // The rank comes from the position field of user_score.
        assertEquals(2, me.getRank());
        assertEquals(2, me.getAbandons());
        assertEquals(12, me.getPoints());

        loader.addEntries();
        // The entries are used up: a second call adds no rows twice.
        loader.addEntries();
        List<Widget> rows = loader.getListView().getScroll().getItems();
        assertEquals(2, rows.size());
        PlayerStatsRow first = (PlayerStatsRow) rows.get(0);
        PlayerStatsRow second = (PlayerStatsRow) rows.get(1);
        // Ranks follow the list order starting from 1, and getSeat holds the entry's id, which is
        // 5 for the first row.
        assertEquals(1, first.getRank());
        assertEquals(5, first.getSeat());
        assertEquals("ana", first.getPlayerName());
        assertEquals("jdt_woman_2", first.getAvatar());
        assertEquals(30, first.getPoints());
        assertEquals(2, second.getRank());
        assertEquals("luis", second.getPlayerName());
        assertEquals(2, second.getAbandons());
    }

    @Test
    public void anExpiredSessionEndsInTheErrorStateWithItsMessage() throws InterruptedException {
        ScoreboardLoader loader = load("MONTH", "{\"status\":\"ERROR\",\"error_code\":110}");

        // An ERROR status gives state 3, a connection error, and the message looked up under a key
        // built from error_code 110.
        assertEquals(3, loader.getState());
        assertTrue(loader.isConnectionError());
        assertEquals(LanguageManager.getString("connection_error_110_text"), loader.getMessage());
        // No user score is kept when the reply carries none.
        assertNull(loader.getUserScore());
    }
}
