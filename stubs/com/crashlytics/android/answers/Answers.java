// Stand-in for the Crashlytics Answers analytics SDK (com.crashlytics.android.answers), which
// cannot be had here: events only go to the log.
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Analytics events, written to the log.
 */
public class Answers {

	private static final String TAG = "Answers";
	private static final Answers INSTANCE = new Answers();

	public static Answers getInstance() {
		return INSTANCE;
	}

	public void logPurchase(PurchaseEvent event) {
		Log.i(TAG, "logPurchase: " + event);
	}
}
