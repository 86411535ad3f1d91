/*
 * Runs the libGDX game inside an Android activity and answers the game's platform requests.
 * onCreate builds the Facebook login, analytics and ad helpers before handing itself to MainGame,
 * so the game can call back into them from its first frame. Calls that show or reload ads are
 * posted to the UI thread, while readiness checks query the ad manager directly on the caller's
 * thread. reportScreen keeps the last screen name so that onResume can send it again. A keyboard
 * watcher on the game view copies the soft keyboard's shown or hidden state into KeyboardState.
 */
package com.allelin.eljodete;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.game.AdListener;
import app.game.AdManager;
import app.game.GameEvent;
import app.game.GamePlatform;
import app.game.MainGame;
import app.game.ResultCallback;
import app.game.RewardCallback;
import game.manager.KeyboardState;

/**
 * Activity that backs GamePlatform with connectivity, package info, SIM and locale data, ads,
 * analytics and the Facebook login.
 */
public class AndroidLauncher extends AndroidApplication implements GamePlatform {
	private FacebookLogin facebookLogin;
	private FirebaseAnalytics analytics;
	/**
	 * Last name given to reportScreen; it stays null until the first call, so a resume before then
	 * reports no screen.
	 */
	private String screenName = null;

	private AdManager adManager;
	private boolean started = true;


	@Override
	public void openStorePage() {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "D1");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rate app");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		// The market scheme opens the store app directly; the catch below falls back to the web
		// page of the same package when no app handles it.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NO_HISTORY keeps the store page off the back stack once the user leaves it, and
		// NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	@Override
	public boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, and a network that is
		// still connecting already counts as connected.
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}

	@Override
	public void preloadInterstitial() {
		// Posted to the UI thread so that ad work runs there whichever thread the game calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adManager.reloadInterstitialIfNeeded();
			}
		});
	}

	@Override
	public boolean isTutorialRequired() {
		return true;
	}

	@Override
	public String getPlatformName() {
		return "Android";
	}

	@Override
	public boolean isInterstitialReady() {
		// Read on the calling thread without posting, unlike the calls that show or reload ads.
		return adManager.hasInterstitial();
	}

	@Override
	public void loginFacebook(ResultCallback result) {
		facebookLogin.logIn(result);
	}

	@Override
	public String getVersionName() {
		try {
			// Flags 0 ask for no extra package data; if the lookup fails, the catch returns "0"
			// instead of throwing into the game.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	@Override
	public void reportEvent(GameEvent event, String value) {
		Bundle bundle;
		// Only these three events are logged; any other GameEvent value falls through and sends
		// nothing.
		switch (event) {
			case UNLOCK_ACHIEVEMENT:
				bundle = new Bundle();
				bundle.putString("achievement_id", value);
				analytics.logEvent("unlock_achievement", bundle);
				break;

			case TUTORIAL_BEGIN:
				bundle = new Bundle();
				analytics.logEvent("tutorial_begin", bundle);
				break;

			case TUTORIAL_COMPLETE:
				bundle = new Bundle();
				analytics.logEvent("tutorial_complete", bundle);
				break;
		}
	}

	@Override
	public String getCountry() {
		String defaultCountry = "nil";
		// The locale's display name, such as "United States", is replaced by the SIM's ISO code,
		// such as "us", whenever a TelephonyManager exists, so callers can get either form. "nil"
		// survives only if the first lookup throws, and the empty catch keeps whatever was last
		// assigned.
		try {
			defaultCountry = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				defaultCountry = tm.getSimCountryIso();
			}
		} catch (Exception e) {
		}
		return defaultCountry;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result so that the CallbackManager can complete a login started
		// by loginFacebook.
		facebookLogin.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Immersive mode hides the system bars while the game is in front.
		useImmersiveMode(true);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		started = true;
		// These helpers must exist before initializeForView, because MainGame gets this activity
		// and may call into them straight away.
		facebookLogin = new FacebookLogin(this);
		analytics = FirebaseAnalytics.getInstance(this);
		adManager = new AdManager(this);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Asks the libGDX backend for an OpenGL ES 3.0 context.
		config.useGL30 = true;

		// initializeForView returns the game view rather than setting it as content, so it can be
		// wrapped in a full-screen RelativeLayout.
		View gameView = initializeForView(new MainGame(this), config);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.addView(gameView);
		setContentView(layout);

		// Prepare keyboard watcher
		KeyboardWatcher.KeyboardListener keyboardListener = new KeyboardWatcher.KeyboardListener() {
			@Override
			public void onShown(int keyboardHeight) {
				// Only the shown or hidden state is passed on; the reported keyboard height is
				// ignored.
				KeyboardState.setEnabled(true);
			}

			@Override
			public void onHidden() {
				KeyboardState.setEnabled(false);
			}
		};
		// The watcher registers itself on the game view's layout observer in its constructor, so
		// it keeps working without being stored in a field.
		KeyboardWatcher watcher = new KeyboardWatcher(this, gameView);
		watcher.addListener(keyboardListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reports the last screen name recorded by reportScreen after each resume.
		if (screenName != null) {
			reportScreen(screenName);
		}
	}

	@Override
	public void showRewarded(final RewardCallback callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adManager.showRewarded(callback);
			}
		});
	}

	@Override
	public void setRewardListener(final RewardCallback listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set the reward listener
				if (listener != null) {
					adManager.setRewardListener(listener);
				}

				// Reload rewarded ads
				adManager.reloadRewarded();
			}
		});
	}

	@Override
	public void showInterstitial() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adManager.showInterstitial();
			}
		});
	}

	@Override
	public String getLanguage() {
		// Gives a lowercase language code of the device's default locale, such as "es".
		return Locale.getDefault().getLanguage().toLowerCase();
	}

	@Override
	public void reportScreen(String txt) {
		// Stored before posting so that onResume can report the same screen again later.
		screenName = txt;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				analytics.setCurrentScreen(AndroidLauncher.this, screenName, null);
			}
		});

	}

	@Override
	public boolean isRewardedAdReady() {
		return adManager.hasRewarded();
	}

	@Override
	public void setAdListener(AdListener adListener) {
		// Passed straight to the ad manager on the calling thread, without being posted to the UI
		// thread.
		adManager.setAdListener(adListener);
	}
}
