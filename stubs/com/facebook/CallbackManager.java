// Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the login never starts
// an activity, so no activity result is ever Facebook's.
package com.facebook;

import android.content.Intent;

/**
 * Takes the activity results meant for the Facebook login.
 */
public class CallbackManager {

	private CallbackManager() {
	}

	/**
	 * Returns false: no Facebook request is ever pending here, so the result is not Facebook's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
