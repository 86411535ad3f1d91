/*
 * Sends one text message to a fixed TCP host and port on a new background thread, waits for a
 * single reply line and passes the decoded reply to a listener. Outgoing text is encoded with
 * MessageCodec before sending and the reply is decoded with it afterwards. Every failure is logged
 * and passed to onError. Listener callbacks run on that worker thread, not on the caller's thread.
 */
package app.game3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import app.game3.MessageCodec;
import app.game.MainGame;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.SocketTimeoutException;

public class TcpMessenger {

    public interface ResponseListener {
        void onSuccess(String response);
        void onError(String error);
    }

    /**
     * Returns at once. Each call starts its own thread and connection, so replies to concurrent
     * calls can arrive in any order.
     */
    public void sendTcpMessage(String msj, ResponseListener listener) {

        new Thread() {
            @Override
            public void run() {

                Socket socket = null;
                PrintWriter out = null;
                BufferedReader in = null;

                try {
                    SocketHints socketHints = new SocketHints();
                    // A connect that takes longer than 5000 ms fails and is reported through the
                    // catch blocks below.
                    socketHints.connectTimeout = 5000;
                    socketHints.tcpNoDelay = true;

                    socket = Gdx.net.newClientSocket(Net.Protocol.TCP, "messaging.example", 9501, socketHints);

                    out = new PrintWriter(socket.getOutputStream());
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    String encodedMsj = MessageCodec.encode(msj);
                    out.println(encodedMsj);
                    // Without this flush the buffered request might not be sent before readLine
                    // starts waiting, and the exchange would stall.
                    out.flush();

                    // The protocol is one line each way. If the server closes without sending a
                    // line, the null is passed to decode as is.
                    String encodedResponse = in.readLine();
                    String decodedResponse = MessageCodec.decode(encodedResponse);

                    if (listener != null) listener.onSuccess(decodedResponse);

                } catch (SocketTimeoutException e) {
                    MainGame.log("TCPMessage", "SocketTimeoutException: " + e.getMessage());
                    // The "TIMEOUT: " prefix lets a listener tell timeouts apart from other
                    // failures, which pass the bare exception message.
                    if (listener != null) listener.onError("TIMEOUT: " + e.getMessage());
                } catch (Exception e) {
                    MainGame.log("TCPMessage", "Exception: " + e.getMessage());
                    if (listener != null) listener.onError(e.getMessage());
                } finally {
                    // Each close has its own try, so a failure in one still lets the rest run. The
                    // socket is disposed last, after both streams.
                    if (out != null) { try { out.close(); } catch (Exception ignored) { } }
                    if (in != null) { try { in.close(); } catch (Exception ignored) { } }
                    if (socket != null) { try { socket.dispose(); } catch (Exception ignored) { } }
                }
            }

        }.start();
    }

}
