/*
 * Exercises AndroidLauncher under Robolectric: each test builds and resumes the activity, calls
 * one of its platform methods, then checks the outcome through Robolectric shadows or the
 * analytics instance. Work the launcher posts to the main looper only runs when idle() drains it,
 * so tests call idle() before asserting on callbacks. The heard list records the order in which ad
 * callbacks arrive.
 */
package com.allelin.eljodete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.facebook.StandInAccount;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.game.AdListener;
import app.game.AdManager;
import app.game.GameEvent;
import app.game.ResultCallback;
import app.game.RewardCallback;
import game.manager.KeyboardState;

/** The Android start under Robolectric: each GamePlatform job runs through the launcher's own code. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    private ActivityController<AndroidLauncher> controller;
    private AndroidLauncher launcher;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so the launcher is fully
        // started before each test.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
    }

    @After
    public void stop() {
        // Pausing, stopping and destroying the activity releases it after each test.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task queued on the main looper, where the launcher's posted callbacks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(launcher);
    }

    @Test
    public void startsWithTheManifestsApplicationAndVersion() {
        assertTrue(launcher.getApplication() instanceof Analytics);
        // getVersionName returns the versionName the manifest declares.
        assertEquals("1.0", launcher.getVersionName());
        assertEquals(Locale.getDefault().getLanguage(), launcher.getLanguage());
    }

    @Test
    public void rateAppLogsTheEventAndOpensTheStoreApp() {
        launcher.openStorePage();

        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.allelin.eljodete", store.getDataString());
        // Opening the store page is logged as one select_content event whose item id and name are
        // checked below.
        assertEquals(Arrays.asList("select_content"), analytics().getEventNames());
        assertEquals("D1", analytics().getEventParams(0).getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("Rate app", analytics().getEventParams(0).getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    @Test
    public void rateAppOpensTheWebStoreWhenNoStoreAppAnswers() throws Exception {
        // With activity checking on, starting an intent that no installed activity handles fails,
        // so the store-app link cannot open.
        shadowOf(launcher.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registers one browser that handles http VIEW intents, leaving the web store page as the
        // only link that resolves.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(browser, web);

        launcher.openStorePage();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=com.allelin.eljodete", started.getDataString());
    }

    @Test
    public void interstitialDismissalReachesTheGameAndANewAdLoads() {
        assertTrue(launcher.isInterstitialReady());
        launcher.setAdListener(adListener());

        launcher.showInterstitial();
        idle();

        assertEquals(Arrays.asList("shown", "closed"), heard);
        // Ready again after the close, so a new interstitial was loaded.
        assertTrue(launcher.isInterstitialReady());
    }

    @Test
    public void anInterstitialThatFailsToShowLetsTheGameGoOn() throws Exception {
        // An ad shows once: the loaded one is shown first outside the game, so the game's show fails.
        Field manager = AndroidLauncher.class.getDeclaredField("adManager");
        Field ad = AdManager.class.getDeclaredField("interstitialAd");
        manager.setAccessible(true);
        ad.setAccessible(true);
        ((InterstitialAd) ad.get(manager.get(launcher))).show(launcher);
        launcher.setAdListener(adListener());

        launcher.showInterstitial();
        idle();

        // Without onShown, the game still hears onAdClosed and can continue.
        assertEquals(Arrays.asList("closed"), heard);
    }

    private AdListener adListener() {
        return new AdListener() {
            @Override
            public void onShown() {
                heard.add("shown");
            }

            @Override
            public void onAdClosed() {
                heard.add("closed");
            }
        };
    }

    @Test
    public void rewardedShowGrantsTheRewardToTheGame() {
        assertTrue(launcher.isRewardedAdReady());

        launcher.showRewarded(new RewardCallback() {
            @Override
            public void onDismissed() {
                heard.add("dismissed");
            }

            @Override
            public void onShown() {
                heard.add("shown");
            }

            @Override
            public void onLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onComplete() {
                heard.add("reward");
            }
        });
        idle();

        // onLoaded is not heard because the ad was already loaded when the test began; onComplete
        // arrives between shown and dismissed.
        assertEquals(Arrays.asList("shown", "reward", "dismissed"), heard);
        // Not ready after the show, unlike the interstitial, which reports ready again.
        assertFalse(launcher.isRewardedAdReady());
    }

    /**
     * Starts a Facebook login, finds the login activity it launched, feeds it the given result
     * code and data, and returns the callback's ok flag as text, the token and the message.
     * Entries the callback never set stay null.
     */
    private String[] logIn(int resultCode, Intent data) {
        final String[] result = new String[3];
        launcher.loginFacebook(new ResultCallback() {
            @Override
            public void onResult(boolean ok, String token, String message) {
                result[0] = String.valueOf(ok);
                result[1] = token;
                result[2] = message;
            }
        });
        ShadowActivity shadow = shadowOf(launcher);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // Delivers the result back to the launcher as if the login activity had finished.
        shadow.receiveResult(login.intent, resultCode, data);
        idle();
        return result;
    }

    @Test
    public void facebookLoginHandsTheTokenAndGraphDataToTheGame() {
        String[] result = logIn(Activity.RESULT_OK, null);

        assertEquals("true", result[0]);
        assertFalse(result[1].isEmpty());
        // The message carries the graph data as text, including the account's id and email.
        assertTrue(result[2], result[2].contains("graphObject"));
        assertTrue(result[2], result[2].contains(StandInAccount.ID));
        assertTrue(result[2], result[2].contains(StandInAccount.EMAIL));
    }

    @Test
    public void facebookLoginCancelReachesTheGame() {
        String[] result = logIn(Activity.RESULT_CANCELED, null);

        assertEquals("false", result[0]);
        assertNull(result[1]);
        assertEquals("CANCEL", result[2]);
    }

    @Test
    public void facebookLoginErrorReachesTheGame() {
        String[] result = logIn(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "no network"));

        assertEquals("false", result[0]);
        // An error extra turns even RESULT_OK into a failed login reported as ERROR.
        assertEquals("ERROR", result[2]);
    }

    @Test
    public void analyticsEventsCarryTheGameValuesAndTheScreenIsRepeatedOnResume() {
        launcher.reportEvent(GameEvent.UNLOCK_ACHIEVEMENT, "7");
        launcher.reportEvent(GameEvent.TUTORIAL_BEGIN, null);
        launcher.reportEvent(GameEvent.TUTORIAL_COMPLETE, null);
        launcher.reportScreen("Screen Main Menu");
        idle();
        // Pausing and resuming reports the last screen again, giving the second entry below.
        controller.pause().resume();
        idle();

        assertEquals(Arrays.asList("unlock_achievement", "tutorial_begin", "tutorial_complete"), analytics().getEventNames());
        // The value passed with UNLOCK_ACHIEVEMENT arrives as the achievement_id parameter.
        assertEquals("7", analytics().getEventParams(0).getString("achievement_id"));
        assertEquals(Arrays.asList("Screen Main Menu", "Screen Main Menu"), analytics().getScreens());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        assertTrue(launcher.isNetworkConnected());
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                launcher.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // isNetworkConnected reads the current active network on each call, so clearing it changes
        // the answer at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(launcher.isNetworkConnected());
    }

    @Test
    public void keyboardWatcherSetsTheKeyboardState() {
        View root = launcher.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();

        // A layout 1000 px taller than the window fires the global-layout listener with a height
        // difference that counts as an open keyboard. Going back to the original size counts as
        // closed.
        root.layout(0, 0, width, height + 1000);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(KeyboardState.isEnabled());

        root.layout(0, 0, width, height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(KeyboardState.isEnabled());
    }
}
