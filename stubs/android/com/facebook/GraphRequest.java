package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only. It asks no server: a
 * token of the stand-in account gets that account's profile with the asked "fields"; a missing
 * token or one of another user gets an OAuth error. The answer comes on the main thread.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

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
        if (accessToken == null || !StandInAccount.ID.equals(accessToken.getUserId())) {
            response = new GraphResponse(400, null,
                    "{HttpStatus: 400, errorCode: 190, errorType: OAuthException, errorMessage: Invalid OAuth access token.}");
        } else {
            try {
                object = StandInAccount.profile(parameters.getString("fields"));
                response = new GraphResponse(200, object, null);
            } catch (JSONException e) {
                response = new GraphResponse(500, null, "{errorMessage: " + e.getMessage() + "}");
            }
        }
        if (callback != null) {
            callback.onCompleted(object, response);
        }
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
