package app.game;

/**
 * Hears about an interstitial ad that a screen asked to show. The listener is used once: AdManager
 * drops it after onAdClosed.
 */
public interface AdListener {

    /**
     * The ad is on screen.
     */
    void onShown();

    /**
     * The ad was closed; the screen goes on.
     */
    void onAdClosed();
}
