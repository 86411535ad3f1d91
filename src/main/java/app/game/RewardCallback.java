/*
 * Rewarded-ad events that AdManager sends to its current reward listener.
 */
package app.game;

public interface RewardCallback {
    void onDismissed();
    void onShown();
    void onLoaded();
    void onComplete();
}
