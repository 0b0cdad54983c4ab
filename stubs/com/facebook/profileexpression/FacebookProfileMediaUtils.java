// Stand-in for the Facebook profile-expression kit (com.facebook.profileexpression), which cannot
// be had here: the checks ask the package manager whether the Facebook app is installed, and the
// set calls hand the media to that app with a plain send intent.
package com.facebook.profileexpression;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Sets a photo or video as the Facebook profile media through the Facebook app.
 */
public class FacebookProfileMediaUtils {

	private static final String TAG = "FacebookProfileMedia";
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/** Status of the can-set checks: the Facebook app can take the media. */
	private static final int STATUS_OK = 0;
	/** Status of the can-set checks: the Facebook app is not installed. */
	private static final int STATUS_FACEBOOK_NOT_INSTALLED = 1;

	public static int canSetProfilePicture(Context context) {
		return facebookStatus(context);
	}

	public static int canSetProfileVideo(Context context) {
		return facebookStatus(context);
	}

	public static void setProfilePicture(Context context, String appId, String packageName, Uri imageUri) {
		startProfileMediaIntent(context, appId, packageName, imageUri, "image/*");
	}

	public static void setProfileVideo(Context context, String appId, String packageName, Uri videoUri) {
		startProfileMediaIntent(context, appId, packageName, videoUri, "video/*");
	}

	public static void onDeepLinkFromFacebook(Bundle extras) {
		Log.i(TAG, "onDeepLinkFromFacebook: " + extras);
	}

	private static int facebookStatus(Context context) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return STATUS_OK;
		} catch (PackageManager.NameNotFoundException e) {
			return STATUS_FACEBOOK_NOT_INSTALLED;
		}
	}

	private static void startProfileMediaIntent(Context context, String appId, String packageName, Uri mediaUri, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(FACEBOOK_PACKAGE);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
		intent.putExtra("app_id", appId);
		intent.putExtra("package_name", packageName);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
