package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request, written out by
 * toString() in the SDK's own form.
 */
public class GraphResponse {
    /**
     * Has no getters such as getJSONObject or getError, which the SDK's GraphResponse offers.
     */
    private final int responseCode;
    private final JSONObject graphObject;
    private final String error;

    GraphResponse(int responseCode, JSONObject graphObject, String error) {
        this.responseCode = responseCode;
        this.graphObject = graphObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + " responseCode: " + responseCode + ", graphObject: " + graphObject
                + ", error: " + error + "}";
    }
}
