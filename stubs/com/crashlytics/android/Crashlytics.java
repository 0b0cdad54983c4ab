// Stand-in for the Crashlytics SDK (com.crashlytics.android), which cannot be had here: crash
// reporting is left to the system log.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit given to Fabric.with. Nothing is sent anywhere; uncaught exceptions
 * reach the log through Android's own handler.
 */
public class Crashlytics extends Kit {
}
