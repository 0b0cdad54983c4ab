/*
 * Holds app-wide state in public static fields that the screens read and write directly, and wraps
 * settings taken from string resources and the default shared preferences. Every getter goes
 * through ApptlyApplication.context(), so it needs the application's onCreate to have run first.
 * Purchase checks go to IABSupport. The logEvent overloads only write to the Android log.
 */
package ly.appt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tapstream.sdk.Tapstream;

import java.util.UUID;

import ly.appt.IAB.IABSupport;
import ly.appt.monsterfy.effects.BuyAll;

/**
 * The app's shared state and settings, read and written by the screens.
 */
public class ALAppController {

	private static final String TAG = "ALAppController";
	/**
	 * Preference key of the stored referral id; renaming it gives every existing install a new id.
	 */
	private static final String WOM_SUFFIX_KEY = "TAPSTREAM_WOM_SUFFIX";

	public static String currentContentName = "";
	public static String currentContentType = "";
	public static int currentMonsterType = 0;
	/**
	 * Set only by initTapstream here.
	 */
	public static boolean didInitTapstream = false;
	public static String feedbackLabel = "";
	public static boolean isImageCaptured = false;
	public static int numOfHorde = 1;
	public static boolean shouldLaunchPhotoGallery = false;
	public static boolean shouldShowInterstitial = false;

	public static SharedPreferences getSharedPreference() {
		// ApptlyApplication.context() needs an application instance; called before onCreate, it
		// fails with a NullPointerException.
		return PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
	}

	public static String getAppName() {
		return ApptlyApplication.context().getString(R.string.app_name);
	}

	public static String getFeedbackEmailAddress() {
		return ApptlyApplication.context().getString(R.string.feedback_email);
	}

	public static String getToSURL() {
		return ApptlyApplication.context().getString(R.string.tos_url);
	}

	public static String getPPURL() {
		return ApptlyApplication.context().getString(R.string.pp_url);
	}

	public static void initTapstream(Application application) {
		Tapstream.create(application);
		didInitTapstream = true;
	}

	/**
	 * The base of the invite link.
	 */
	public static String getTapstreamPrefix() {
		return ApptlyApplication.context().getString(R.string.tapstream_prefix);
	}

	/**
	 * This install's referral id: a UUID (36 characters) made on first use and kept.
	 */
	public static String getTapstreamWOMSuffix() {
		SharedPreferences preferences = getSharedPreference();
		String suffix = preferences.getString(WOM_SUFFIX_KEY, null);
		// First call on an install: a random id is made. commit writes it at once, so later calls
		// return the same value.
		if (suffix == null) {
			suffix = UUID.randomUUID().toString();
			preferences.edit().putString(WOM_SUFFIX_KEY, suffix).commit();
		}
		return suffix;
	}

	public static String getTapstreamWoMLink() {
		// The result is the prefix followed directly by the 36-character id, with no separator
		// added.
		return getTapstreamPrefix() + getTapstreamWOMSuffix();
	}

	public static void logEvent(Context context, String name, Bundle params) {
		Log.i(TAG, "event " + name + " " + params);
	}

	public static void logEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	public static boolean didPurchase() {
		// getInstance asks the billing service again for the owned SKUs on each call.
		return IABSupport.getInstance().hasPurchases();
	}

	public static boolean didPurchaseAll() {
		return IABSupport.getInstance().isPurchased(new BuyAll());
	}
}
