package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only. It asks no server: the
 * token (always the stand-in account's) gets that account's profile with the asked "fields". The
 * answer comes on the main thread.
 */
public class GraphRequest {
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        // The access token is ignored; the SDK's request sends it to the Graph API.
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    /**
     * Returns nothing, unlike the SDK's, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        JSONObject object = null;
        GraphResponse response;
        try {
            object = StandInAccount.profile(parameters.getString("fields"));
            response = new GraphResponse(200, object, null);
        } catch (JSONException e) {
            response = new GraphResponse(500, null, "{errorMessage: " + e.getMessage() + "}");
        }
        if (callback != null) {
            callback.onCompleted(object, response);
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
