/*
 * Connects the game's login request to the Facebook SDK. The constructor registers one callback on
 * a CallbackManager, logIn stores the game's ResultCallback and starts a read-permission login,
 * and handleActivityResult feeds the activity's results back into the manager. On success, a Graph
 * request for the user's profile runs before the game hears anything. Cancel and error report
 * false with "CANCEL" or "ERROR".
 */
package com.allelin.eljodete;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import app.game.ResultCallback;

import org.json.JSONObject;

public class FacebookLogin {
	private AndroidLauncher launcher;
	private ResultCallback loginCallback;
	private CallbackManager callbackManager;

	public FacebookLogin(AndroidLauncher launcher) {
		this.launcher = launcher;

		// Any failure while creating the manager or registering the callback is caught here, so
		// construction itself never throws.
		try {
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(final LoginResult loginResult) {
					GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject object, GraphResponse response) {
									if (loginCallback != null) {
										// Reports the access token string and the whole
										// GraphResponse text, not the parsed JSON object.
										loginCallback.onResult(true, loginResult.getAccessToken().getToken(), response.toString());
									}
								}
							});

					Bundle parameters = new Bundle();
					// Limits the profile request to these three fields.
					parameters.putString("fields", "id,name,email");
					request.setParameters(parameters);

					request.executeAsync();

				}

				@Override
				public void onCancel() {
					if (loginCallback != null) {
						loginCallback.onResult(false, null, "CANCEL");
					}
				}

				@Override
				public void onError(FacebookException exception) {
					if (loginCallback != null) {
						exception.printStackTrace();
					}
					Log.e("Facebook", exception.toString());
					loginCallback.onResult(false, null, "ERROR");
				}

			});
		} catch (Exception e) {

		}
	}

	public void logIn(ResultCallback callback) {
		loginCallback = callback;
		try {
			// The launcher activity receives the login result and forwards it through
			// handleActivityResult.
			LoginManager.getInstance().logInWithReadPermissions(this.launcher, Arrays.asList("public_profile", "email"));
		} catch (Exception e) {
			if (loginCallback != null) {
				loginCallback.onResult(false, null, null);
				// The callback is cleared only on this failure path; after a normal login it stays
				// set until the next logIn replaces it.
				loginCallback = null;
			}
		}
	}

	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data); // Facebook
		// Event
		// Listeners
	}
}
