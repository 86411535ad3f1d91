/*
 * Platform services that MainGame calls into: screen and event reporting, device and locale info,
 * the store page, Facebook login, and ad display with readiness checks. MainGame treats a null
 * platform as absent and falls back to fixed defaults.
 */
package app.game;

public interface GamePlatform {
    void reportScreen(String screenName);
    String getVersionName();
    String getCountry();
    String getLanguage();
    String getPlatformName();

    void openStorePage();
    void reportEvent(GameEvent event, String extra);
    void preloadInterstitial();
    void loginFacebook(ResultCallback callback);
    void setAdListener(AdListener adListener);
    void showInterstitial();
    void showRewarded(RewardCallback callback);
    void setRewardListener(RewardCallback callback);

    boolean isTutorialRequired();
    boolean isRewardedAdReady();
    boolean isInterstitialReady();
    boolean isNetworkConnected();
}
