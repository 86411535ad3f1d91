/*
 * Keeps one TCP connection to the game server. connect opens it on a background thread and sends a
 * one-line JSON login. On success it starts a reader thread that decodes incoming lines into an
 * inbox, and a writer thread that encodes and sends queued lines. The connecting and disconnecting
 * flags coordinate the background threads, so a disconnect waits for a pending connect and a
 * connect waits for a pending disconnect. Results reach the caller through ConnectionListener
 * callbacks, which run on those background threads, while incoming messages are taken with
 * pollMessage.
 */
package app.game3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.game3.MessageCodec;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonWriter;
import app.game.MainGame;
import app.roomlist.RoomListScreen;

import org.json.JSONObject;

public class ConnectionManager {
    private static ConnectionManager instance;

    private Socket socket;
    private BufferedReader reader;
    private BufferedWriter writer;

    private ReaderThread readerThread;
    private WriterThread writerThread;

    private ConnectionListener listener;
    /**
     * Decoded server lines in arrival order. The reader thread adds to it and pollMessage removes
     * from it, both synchronized on the list.
     */
    private final ArrayList<String> inbox = new ArrayList<>();

    /**
     * Only its language is read, in the login message; when it is null the language is sent as
     * "?".
     */
    public static MainGame mainGame;

    /**
     * True from connect until its thread ends. isConnected reports false the whole time, so send
     * drops messages during login.
     */
    private AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * True while a disconnect thread is pending or running; connect waits for it to clear before
     * opening a new socket.
     */
    private AtomicBoolean disconnecting = new AtomicBoolean(false);


    private ConnectionManager() {
    }

    /**
     * Must run after writer is created, because the writer thread keeps that reference. The
     * reader's end of stream or read failure triggers disconnect.
     */
    private void startThreads() {
        readerThread = new ReaderThread(new MessageListener() {
            @Override
            public void onMessage(String message) {
                synchronized (inbox) {
                    inbox.add(message);
                }
            }

            @Override
            public void onClosed() {
                disconnect();
            }
        });
        readerThread.start();

        writerThread = new WriterThread(writer);
        writerThread.start();
    }

    private static void createInstance() {
        instance = new ConnectionManager();
    }

    public static ConnectionManager getInstance() {
        if (instance == null) createInstance();
        return instance;
    }

    /**
     * Only drops the reference; the old instance's socket and threads are left as they are.
     */
    public static ConnectionManager getInstanceOrRenew(boolean forceRenew) {
        if (forceRenew) {
            instance = null;
        }
        return getInstance();
    }


    /**
     * Runs the login off the calling thread, so the result arrives only through the listener. A
     * call during a pending connect clears disconnecting, which makes a disconnect requested
     * meanwhile skip its teardown.
     */
    public synchronized void connect() {
        if (connecting.get()) {
            disconnecting.set(false);
            return;
        } else if (isConnected()) {
            if (listener != null) listener.onAlreadyConnected();
            return;
        }

        connecting.set(true);

        new Thread() {
            @Override
            public void run() {
                try {
                    while (disconnecting.get()) Thread.sleep(10);

                    // Lines left over from the previous session are dropped.
                    synchronized (inbox) {
                        inbox.clear();
                    }

                    SocketHints socketHints = new SocketHints();
                    // Gives up on connecting after six seconds.
                    socketHints.connectTimeout = 1000 * 6;

                    socket = Gdx.net.newClientSocket(Net.Protocol.TCP, "game-host.example", 9502, socketHints);
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

                    StringWriter strWriter = new StringWriter();
                    JsonWriter jsonWriter = new JsonWriter(strWriter);

                    // The login is one JSON line with the stored id, code, name and avatar key,
                    // and the reply is read as exactly one line.
                    jsonWriter.object().
                            set("id", UserPrefs.getUserId()).
                            set("code", UserPrefs.getUserCode()).
                            set("nick", UserPrefs.getUserName()).
                            set("avatar", UserPrefs.getAvatarKey()).
                            set("lang", mainGame != null ? mainGame.getLanguage() : "?").
                            set("version", 20).
                            pop();

                    jsonWriter.close();

                    writer.write(strWriter.toString());
                    writer.newLine();
                    writer.flush();

                    String result = reader.readLine();
                    // Server lines pass through MessageCodec in both directions: the writer thread
                    // encodes and the reader decodes.
                    result = MessageCodec.decode(result);

                    JSONObject jsonptr = new JSONObject(result);

                    // A missing status counts as an error.
                    if (jsonptr.optString("status", "ERROR").equals("ERROR")) {
                        disconnect();

                        // Gives the disconnect up to 50 polls of 10 ms, about half a second,
                        // before the error is reported.
                        for (int i = 0; i < 50 && isConnected(); i++) {
                            Thread.sleep(10);
                        }

                        if (listener != null) {
                            int errorCode = jsonptr.optInt("error_code", -1);
                            // Error 600 carries the ban end time instead of a description
                            if (errorCode == 600) {
                                listener.onError(jsonptr, jsonptr.optInt("error_code", -1), jsonptr.optString("time_end", ""));
                            } else {
                                listener.onError(jsonptr, errorCode, jsonptr.optString("description", "Error unknown."));
                            }
                        }
                    } else {
                        if(jsonptr.has("bans")) {
                            BanManager.getInstance().setBans(jsonptr.getJSONArray("bans"));
                        }

                        // The server's values overwrite the stored nickname and avatar.
                        if (jsonptr.has("nick")) {
                            UserPrefs.setString(UserPrefs.KEY_USER_NAME, jsonptr.getString("nick"));
                        }

                        if (jsonptr.has("avatar")) {
                            String avatarKey = jsonptr.getString("avatar");

                            if (!avatarKey.equals(UserPrefs.getAvatarKey())) {
                                // The key is converted back into the avatar setters' input.
                                // "jdt_man_2" becomes sex 0 and index 1, which setLocalAvatar
                                // turns back into "jdt_man_2"; an empty key resets to the first
                                // avatar for the stored sex.
                                if (avatarKey.isEmpty()) {
                                    UserPrefs.setLocalAvatar(UserPrefs.getUserSex(), 0);
                                } else if (avatarKey.startsWith("fb_")) {
                                    UserPrefs.setFacebookAvatar(avatarKey);
                                } else if (avatarKey.startsWith("jdt_")) {
                                    try {
                                        String[] xavatar = avatarKey.split("_");
                                        UserPrefs.setLocalAvatar(xavatar[1].equals("man") ? 0 : 1, Integer.parseInt(xavatar[2]) - 1);
                                    } catch (Exception e) {
                                        MainGame.log("Avatar update error", e.getMessage());
                                    }
                                }
                            }
                        }

                        if(jsonptr.has("gcor")) {
                            RoomListScreen.onlyRegistersAllowed = jsonptr.optBoolean("gcor", false);
                        }

                        // Threads start before connecting is cleared, so isConnected becomes true
                        // only once send has a writer thread to use.
                        startThreads();

                        connecting.set(false);
                        if (listener != null) {
                            listener.onLoggedIn();
                        }
                    }
                } catch (Exception e) {
                    // isConnected can be true here only if connecting was already cleared at the
                    // end of the success path, so a failure after that point still counts as
                    // logged in.
                    if (isConnected()) {
                        if (listener != null) listener.onLoggedIn();
                    } else {
                        // A socket opened before the failure is closed, so it counts as no connection.
                        if (socket != null) {
                            socket.dispose();
                            socket = null;
                        }
                        if (listener != null) {
                            listener.onError(null, -1, "No se pudo conectar.");
                        }
                    }
                } finally {
                    // Cleared on every path so that a waiting disconnect thread can proceed.
                    connecting.set(false);
                }
            }
        }.start();
    }

    /**
     * Tears down on a background thread. A call while already disconnecting is ignored, and with
     * nothing to close the listener gets onNotConnected.
     */
    public synchronized void disconnect() {
        if (disconnecting.get()) {
            return;
        } else if (connecting.get() || isConnected()) {
            disconnecting.set(true);

            new Thread() {
                @Override
                public void run() {
                    try {
                        while (connecting.get()) Thread.sleep(10);

                        // A connect called in the meantime clears this flag and so cancels the
                        // teardown.
                        if (disconnecting.get()) {
                            // Stop threads
                            if (readerThread != null) {
                                // Stopping the loops before closing the writer and socket means
                                // the reader's resulting read failure does not call onClosed
                                // again.
                                readerThread.stopReading();
                            }

                            if (writerThread != null) {
                                writerThread.stopWriting();
                            }

                            if (writer != null) {
                                writer.close();
                            }

                            socket.dispose();
                            socket = null;

                            if (listener != null) {
                                // No onDisconnected is reported when a new connect has started
                                // meanwhile.
                                if (!connecting.get()) listener.onDisconnected();
                            }
                        }

                    } catch (Exception e) {
                        if (listener != null) {
                            if (!connecting.get() && !isConnected()) listener.onDisconnected();
                        }

                        MainGame.log("ConnectionManager", "Exception in disconnect(): " + e.getMessage());
                    } finally {
                        // Always cleared so that a waiting connect thread can go on.
                        disconnecting.set(false);
                    }
                }
            }.start();
        } else {
            if (listener != null) {
                listener.onNotConnected();
            }
        }
    }

    /**
     * Returns and removes the oldest received message, or null when none is waiting.
     */
    public String pollMessage() {
        String message = null;
        synchronized (inbox) {
            if (inbox.size() > 0) {
                message = inbox.get(0);
                inbox.remove(0);
            }
        }
        return message;
    }

    public boolean isConnected() {
        // False while connecting even if the socket is open, so sends and the already-connected
        // check wait for login to finish.
        return !(socket == null || connecting.get()) && socket.isConnected();
    }

    public void sendActive() {
        sendAction("ACTIVE");
    }

    public void sendAction(String action) {
        try {
            StringWriter strWriter = new StringWriter();
            JsonWriter serverWriter = new JsonWriter(strWriter);
            serverWriter.object().
                    set("action", action).
                    pop();
            serverWriter.close();

            send(strWriter.toString());
        } catch (Exception e) {
            MainGame.log("ConnectionManager", "Exception sending basic message (action: " + action + "): " + e.getMessage());
        }
    }

    public void send(String message) {
        if (!isConnected()) return;
        // Messages sent while not connected are dropped, not kept for later.
        writerThread.enqueue(message);
    }


    public void setListener(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    public static interface ConnectionListener {
        public void onAlreadyConnected();

        public void onNotConnected();

        public void onLoggedIn();

        public void onError(JSONObject jsonfile, int errorCode, String errorMessage);

        public void onDisconnected();
    }

    public static interface MessageListener {
        public void onMessage(String msg);

        public void onClosed();
    }

    /* PRIVATE CLASSES */

    private class ReaderThread extends Thread {
        /**
         * Set when run begins and cleared by stopReading; it is checked again after each line.
         */
        private boolean keepReading = false;
        private MessageListener msgListener;

        public ReaderThread(MessageListener _msgListener) {
            msgListener = _msgListener;
        }

        public void stopReading() {
            keepReading = false;
        }

        @Override
        public void run() {
            keepReading = true;

            try {
                while (keepReading) {
                    // readLine blocks until a line arrives; null means the server closed the
                    // stream, which is reported through onClosed.
                    String buffUTF = reader.readLine();
                    buffUTF = MessageCodec.decode(buffUTF);

                    if (msgListener != null && buffUTF != null) {
                        msgListener.onMessage(buffUTF);
                    }

                    if (buffUTF == null && msgListener != null) {
                        msgListener.onClosed();
                    }
                }
            } catch (Exception e) {
                // A failure caused by a requested stop is ignored; only an unexpected one reports
                // a close.
                if (keepReading && msgListener != null) msgListener.onClosed();
            }
        }
    }

    private class WriterThread extends Thread {
        private BufferedWriter out;
        private LinkedBlockingQueue<String> outbox;

        private boolean keepWriting = false;

        public WriterThread(BufferedWriter _out) {
            out = _out;
            outbox = new LinkedBlockingQueue<String>();
        }

        public void enqueue(String msg) {
            outbox.add(msg);
        }

        // "-1" only wakes the blocked take() so the loop can end; it is never sent
        public void stopWriting() {
            keepWriting = false;
            enqueue("-1");
        }

        @Override
        public void run() {
            keepWriting = true;

            try {
                while (keepWriting) {

                    try {
                        // Blocks until a message or the stop marker arrives.
                        String text = outbox.take();


                        if (text != null && !text.equals("-1")) {
                            text = MessageCodec.encode(text);
                            out.write(text);
                            out.newLine();
                            out.flush();
                        }

                    } catch (Exception e) {
                        // A failed write is logged, and the loop goes on with the next message.
                        MainGame.log("ConnectionManager", "Error sending message: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                MainGame.log("Exception ConnectionManager", e.getMessage());
            }
        }
    }
}
