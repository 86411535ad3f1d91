/*
 * Builds a JSON request and sends it through a new TcpMessenger, and the reply goes to the given
 * listener. Each method returns false if any exception escapes while building or sending, and true
 * otherwise.
 */
package app.game3;

import java.io.StringWriter;

import com.badlogic.gdx.utils.JsonWriter;

public class PlayerApi {

    /**
     * markNotified runs before the message is built, so it is not undone when building or sending
     * throws; from_id and from_code identify the reporter and to_id the reported player.
     */
    public static final boolean reportUser(int id, String code, int reportedId, int reason, String details, TcpMessenger.ResponseListener response) {
        try {
            BanManager bm = BanManager.getInstance();
            bm.markNotified(reportedId);

            StringWriter outJson = new StringWriter();
            JsonWriter writer = new JsonWriter(outJson);
            writer.object()
                    .set("action", "REPORT_USER")
                    .set("from_id", id)
                    .set("from_code", code)
                    .set("to_id", reportedId)
                    .set("reason", reason)
                    .set("details", details)
                    .pop();

            // Closing the writer completes the output, and the StringWriter still yields its text
            // afterwards.
            writer.close();

            TcpMessenger client = new TcpMessenger();
            client.sendTcpMessage(outJson.toString(), response);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * A true result means only that no exception escaped sendTcpMessage, not that a reply has come
     * back.
     */
    public static final boolean requestScore(int id, TcpMessenger.ResponseListener response) {
        try {
            StringWriter outJson = new StringWriter();
            JsonWriter writer = new JsonWriter(outJson);
            writer.object()
                    .set("action", "GET_SCORE")
                    .set("id", id)
                    .pop();

            writer.close();

            TcpMessenger client = new TcpMessenger();
            client.sendTcpMessage(outJson.toString(), response);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

}
