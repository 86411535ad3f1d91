/*
 * Runs ConnectionManager.connect against a local ServerSocket that records the client's first line
 * and answers with a single MessageCodec-encoded reply. The test then checks which listener
 * callback fires and what state the login leaves behind. Callbacks are recorded as strings in a
 * blocking queue, so the test thread can wait for them in order. setUp and tearDown clear both
 * preference stores and reset the ban singleton, and tearDown also resets onlyRegistersAllowed, so
 * no session, ban or rule carries into another test.
 */
package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.roomlist.RoomListScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import game.manager.TestApp;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login handshake on the game connection (port 9502) against a one-shot local server.
 */
public class ConnectionManagerTest {

    /**
     * Filled from the connection's threads; poll with a timeout lets the test thread wait for each
     * callback.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> handshakes = new LinkedBlockingQueue<>();
    private ServerSocket server;

    @BeforeClass
    public static void startGdx() {
        TestApp.install();
    }

    @Before
    public void setUp() {
        Gdx.app.getPreferences("jconfig").clear();
        Gdx.app.getPreferences("gbtemp").clear();
        BanManager.getInstanceOrReset(true);
        // Renews the manager, so each test gets a fresh listener and no connection left from an
        // earlier test.
        ConnectionManager.getInstanceOrRenew(true).setListener(new ConnectionManager.ConnectionListener() {
            public void onAlreadyConnected() { events.add("already"); }
            public void onNotConnected() { events.add("not"); }
            public void onLoggedIn() { events.add("loggedIn"); }
            public void onError(JSONObject json, int code, String message) { events.add("error " + code + " " + message); }
            public void onDisconnected() { events.add("disconnected"); }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The listener is cleared before disconnecting, so the teardown disconnect does not call
        // back into this test's queue.
        ConnectionManager.getInstance().setListener(null);
        ConnectionManager.getInstance().disconnect();
        if (server != null) server.close();
        RoomListScreen.onlyRegistersAllowed = false;
        Gdx.app.getPreferences("jconfig").clear();
        Gdx.app.getPreferences("gbtemp").clear();
        BanManager.getInstanceOrReset(true);
    }

    /** The port is fixed by the client, so nothing else may hold it while these tests run. */
    private static ServerSocket listen() throws Exception {
        // A backlog of 1, bound to loopback only; each test serves a single client.
        return new ServerSocket(9502, 1, InetAddress.getByName("127.0.0.1"));
    }

    /** Accepts one client, keeps its first (raw) line and answers one encoded line. */
    private void serveOnce(final String reply) throws Exception {
        server = listen();
        new Thread() {
            @Override
            public void run() {
                // Only the first client is accepted; its line is read as UTF-8 text before the
                // reply is written.
                try (Socket client = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    handshakes.add(in.readLine());
                    PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                    // The PrintWriter flushes on println, so the reply goes out at once as one
                    // line.
                    out.println(MessageCodec.encode(reply));
                    // Held open until the client closes it.
                    while (in.readLine() != null) { }
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    private String nextEvent() throws InterruptedException {
        // Waits up to 10 s; "none" turns a missing callback into a readable assertion mismatch.
        String event = events.poll(10, TimeUnit.SECONDS);
        return event == null ? "none" : event;
    }

    @Test
    public void outdatedVersionIsReportedWithItsDescription() throws Exception {
        serveOnce("{\"status\":\"ERROR\",\"error_code\":160,\"description\":\"Version antigua\"}");
        ConnectionManager.getInstance().connect();

        assertEquals("error 160 Version antigua", nextEvent());
        // The handshake goes out raw, carrying the client version.
        JsonValue handshake = new JsonReader().parse(handshakes.poll(5, TimeUnit.SECONDS));
        // The client reports version 20, which this reply rejects with code 160.
        assertEquals(20, handshake.getInt("version"));
        // The client closes the connection after an error.
        assertEquals("disconnected", nextEvent());
        assertFalse(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void aReplyThatIsNoLoginAnswerLeavesNoConnection() throws Exception {
        serveOnce("no json");
        ConnectionManager.getInstance().connect();

        // A reply that is no login answer surfaces as code -1 with the client's own message; the
        // 200 ms pause gives the close time before the state is checked.
        assertEquals("error -1 No se pudo conectar.", nextEvent());
        Thread.sleep(200);
        assertFalse(ConnectionManager.getInstance().isConnected());
    }

    @Test
    public void multiplayerBanPassesTheRemainingTime() throws Exception {
        serveOnce("{\"status\":\"ERROR\",\"error_code\":600,\"time_end\":\"3600000\",\"description\":\"x\"}");
        ConnectionManager.getInstance().connect();

        // For code 600 the listener gets the time_end value as its message instead of the
        // description.
        assertEquals("error 600 3600000", nextEvent());
    }

    @Test
    public void loginStoresSessionDataBansAndChatRule() throws Exception {
        // The stored session supplies the id and code the handshake sends.
        UserPrefs.saveSession(7, "abc", "Ana", "jdt_man_1", 0);
        serveOnce("{\"status\":\"OK\",\"nick\":\"Ana2\",\"avatar\":\"jdt_woman_3\","
                + "\"bans\":[{\"type\":2,\"time_end\":60000}],\"gcor\":true}");
        // Set to false just before connecting, so a true value afterwards can only come from this
        // login.
        RoomListScreen.onlyRegistersAllowed = false;
        ConnectionManager.getInstance().connect();

        assertEquals("loggedIn", nextEvent());
        JsonValue handshake = new JsonReader().parse(handshakes.poll(5, TimeUnit.SECONDS));
        assertEquals(7, handshake.getInt("id"));
        assertEquals("abc", handshake.getString("code"));
        // The nick and avatar in the reply replace the stored ones, and its ban list takes effect
        // with CHAT banned.
        assertEquals("Ana2", UserPrefs.getUserName());
        assertEquals("jdt_woman_3", UserPrefs.getAvatarKey());
        assertTrue(BanManager.getInstance().isBanned(BanType.CHAT));
        assertTrue(RoomListScreen.onlyRegistersAllowed);
        assertTrue(ConnectionManager.getInstance().isConnected());
    }
}
