// Stand-in for the Facebook SDK (com.facebook.login), which cannot be had here: there is no
// Facebook account to sign in with, so every login attempt ends in the callback's onCancel.
package com.facebook.login;

import android.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Starts Facebook logins and tells the registered callback how they ended.
 */
public class LoginManager {

	private static final String TAG = "LoginManager";
	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The latest registered callback is the one told about the next login.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/**
	 * No account can be signed in here: the registered callback gets onCancel at once.
	 */
	public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
		Log.i(TAG, "logInWithReadPermissions " + permissions + ": no Facebook account, cancelled");
		if (callback != null) {
			callback.onCancel();
		}
	}
}
