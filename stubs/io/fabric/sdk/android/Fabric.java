// Stand-in for the Fabric SDK (io.fabric.sdk.android), which cannot be had here: starting the kits
// only writes to the log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts the reporting kits; here that is a log line per kit.
 */
public class Fabric {

	private static final String TAG = "Fabric";

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			Log.i(TAG, "Started kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
		}
	}
}
