package app.game;

public interface ResultCallback {
    /**
     * Delivered to the callback last passed to GamePlatform.loginFacebook.
     */
    void onResult(boolean success, String token, String data);
}
