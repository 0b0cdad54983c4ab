package ly.appt.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class IntentHelper {

	/**
	 * Opens the URL in whatever app views it, usually the browser.
	 */
	public static void startIntentWithURL(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
