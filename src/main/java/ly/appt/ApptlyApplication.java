package ly.appt;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the static code its context and remembers whether an activity of the app
 * is in front.
 */
public class ApptlyApplication extends Application {

	private static ApptlyApplication instance;
	private static boolean activityVisible;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context context() {
		return instance.getApplicationContext();
	}

	public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	/**
	 * True when the app was installed from Amazon's store.
	 */
	public static boolean isAmazonApp() {
		Context context = context();
		return "com.amazon.venezia".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
	}
}
