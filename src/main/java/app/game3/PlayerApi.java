package app.game3;

import java.io.StringWriter;

import collections.JsonWriter;

/**
 * Each method returns false only when building or sending throws at once. True means the request
 * was sent, not that the server accepted it.
 */
public class PlayerApi {

    public static final boolean reportUser(int id, String code, int reporterId, int reason, String details, HttpClient.ResponseCallback response) {
        try {
            BanManager bm = BanManager.getInstance();
            // Marked before the request is built, so the mark stays even when this returns false.
            bm.markNotified(reporterId);

            StringWriter outJson = new StringWriter();
            JsonWriter writer = new JsonWriter(outJson);
            writer.object()
                    .set("action", "REPORT_USER")
                    .set("from_id", id)
                    .set("from_code", code)
                    .set("to_id", reporterId)
                    .set("reason", reason)
                    .set("details", details)
                    .pop();

            writer.close();

            HttpClient client = new HttpClient();
            client.send(outJson.toString(), response);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static final boolean requestScore(int id, HttpClient.ResponseCallback response) {
        try {
            StringWriter outJson = new StringWriter();
            JsonWriter writer = new JsonWriter(outJson);
            writer.object()
                    .set("action", "GET_SCORE")
                    .set("id", id)
                    .pop();

            writer.close();

            HttpClient client = new HttpClient();
            client.send(outJson.toString(), response);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

}
