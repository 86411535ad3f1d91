package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token string of a signed-in user.
 */
public final class AccessToken {
    private final String token;

    /**
     * Keeps only the token string; the SDK's also carries user id, application id and permissions.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
