/*
 * A test-side client of the game server. request opens a one-shot socket for LOGIN and SCOREBOARD
 * queries, while connect opens a long-lived socket, does the handshake and hands the reader to a
 * daemon thread. That thread decodes each line, answers ROOM_CONFIRM itself and appends every
 * message to a shared list under its lock; take and await remove matches from the list on the test
 * thread. connect must run before send or await, since out is only set there.
 */
package app.desktop;

import app.game3.MessageCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;

/**
 * A second player for the screen tests: a plain client of the stand-in that logs in on 9501 and speaks the
 * protocol line by line on 9502 (app.game3.MessageCodec). It answers ROOM_CONFIRM with PLAYER_CONFIRM and keeps
 * every other message it receives until a test takes it.
 */
public class ProtocolPeer implements AutoCloseable {
    /**
     * Taken from LOGIN's data object and reused for the handshake and for SCOREBOARD requests.
     */
    public final int id;
    public final String code;
    public final String nick;
    /** The server's answer to the last handshake (nick, avatar, bans). */
    public JSONObject hello;
    /**
     * Shared between the reader thread and the test thread; every access holds its monitor, and
     * the reader's notifyAll wakes a waiting await.
     */
    private final List<JSONObject> received = new ArrayList<>();
    /**
     * Stays null until connect, so close does nothing for a peer that only logged in.
     */
    private Socket socket;
    private BufferedWriter out;

    private ProtocolPeer(JSONObject login) {
        id = login.getInt("id");
        code = login.getString("code");
        nick = login.getString("nick");
    }

    /** A one-shot request on 9501 (messaging.example). */
    public static JSONObject request(JSONObject message) {
        // try-with-resources closes the socket after the single reply line, so every request is
        // its own connection. An IOException becomes an AssertionError so callers need not declare
        // it.
        try (Socket s = new Socket("messaging.example", 9501)) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            writer.write(MessageCodec.encode(message.toString()));
            writer.newLine();
            writer.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            return new JSONObject(MessageCodec.decode(reader.readLine()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account (anonymous LOGIN). */
    public static ProtocolPeer login(String avatar) {
        return new ProtocolPeer(request(new JSONObject().put("action", "LOGIN").put("avatar", avatar)
                .put("u_country", "ES").put("u_so", "test").put("u_lang", "es")).getJSONObject("data"));
    }

    /** Opens the 9502 connection: the raw handshake line, then the reader thread. */
    public ProtocolPeer connect() {
        try {
            socket = new Socket("game-host.example", 9502);
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            // The handshake line is written as plain JSON, not through MessageCodec, while the
            // reply to it is decoded.
            out.write(new JSONObject().put("id", id).put("code", code).put("nick", nick).put("avatar", "")
                    .put("lang", "es").put("version", 20).toString());
            out.newLine();
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // The reply is read on this thread before the reader thread starts, so it never lands
            // in received.
            hello = new JSONObject(MessageCodec.decode(in.readLine()));
            if (!hello.getString("status").equals("OK")) throw new AssertionError("handshake " + hello);
            // A daemon thread does not keep the JVM alive if a test leaves a connection open.
            Thread reader = new Thread(() -> read(in));
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /**
     * The loop ends quietly either when readLine returns null or when closing the socket makes it
     * throw.
     */
    private void read(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(MessageCodec.decode(line));
                // The PLAYER_CONFIRM reply goes out from the reader thread before the ROOM_CONFIRM
                // is stored, so tests never have to confirm rooms themselves.
                if (message.optString("action").equals("ROOM_CONFIRM")) {
                    send(new JSONObject().put("action", "PLAYER_CONFIRM"));
                }
                synchronized (received) {
                    received.add(message);
                    received.notifyAll();
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    public void send(JSONObject message) {
        try {
            // Locking on this keeps the reader thread's PLAYER_CONFIRM and the test thread's
            // messages from interleaving within one line.
            synchronized (this) {
                out.write(MessageCodec.encode(message.toString()));
                out.newLine();
                out.flush();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public void send(String action) {
        send(new JSONObject().put("action", action));
    }

    /** Takes the first received message that matches, or null (does not wait). */
    public JSONObject take(Predicate<JSONObject> filter) {
        // Removing during the loop does not break the iteration because the method returns right
        // after.
        synchronized (received) {
            for (JSONObject message : received) {
                if (filter.test(message)) {
                    received.remove(message);
                    return message;
                }
            }
        }
        return null;
    }

    /** Waits up to 20 s for a message with this action and takes it. */
    public JSONObject await(String action) {
        // The deadline is fixed once, so non-matching messages and repeated wake-ups cannot
        // stretch the total wait past 20 s.
        long end = System.currentTimeMillis() + 20000;
        // Holding the list's lock across the check and the wait means a message that arrives in
        // between cannot be missed; the lock take takes is the same one, reentered.
        synchronized (received) {
            JSONObject message;
            while ((message = take(m -> m.optString("action").equals(action))) == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("no " + action + " for peer " + id);
                try {
                    // wait releases the lock until the reader's notifyAll or the time left runs
                    // out, and the loop checks again because the new message may have another
                    // action.
                    received.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return message;
        }
    }

    @Override
    public void close() {
        try {
            // Closing the socket also makes the reader thread's readLine fail, which ends that
            // thread.
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
