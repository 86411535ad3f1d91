package app.game;

public interface ResultCallback {
    /**
     * Delivered to whatever was last set through GamePlatform.setResultCallback.
     */
    void onResult(boolean saved, String json, String messageKey);
}
