package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one local account that the Facebook SDK stand-ins sign in as and that the Graph stand-in
 * answers from. Not part of the SDK.
 */
public final class StandInAccount {
    public static final String ID = "1000000000000001";
    public static final String NAME = "Jugador Prueba";
    public static final String EMAIL = "jugador@example.com";

    private StandInAccount() {
    }

    /**
     * The account's profile with the given comma-separated Graph fields (id and name when none are
     * asked for); fields the account does not have are left out, as Graph does.
     */
    static JSONObject profile(String fields) throws JSONException {
        JSONObject profile = new JSONObject();
        String wanted = fields == null || fields.trim().isEmpty() ? "id,name" : fields;
        for (String field : wanted.split(",")) {
            String name = field.trim();
            if (name.equals("id")) {
                profile.put("id", ID);
            } else if (name.equals("name")) {
                profile.put("name", NAME);
            } else if (name.equals("email")) {
                profile.put("email", EMAIL);
            }
        }
        return profile;
    }
}
