/*
 * Runs the app's main screen. On create it shows a splash fragment, and after each resume it sends
 * the user to NewPhotoActivity while there is at most one image directory. While resumed it polls
 * Tapstream word-of-mouth rewards through a static Handler every minute. Each reward it consumes
 * is added to ALAppController.numOfHorde, saved in shared preferences, and shown as both a
 * notification and a dialog. Each resume also looks up the Tapstream timeline once to log an
 * invite conversion, and a preference flag stops this after the first success. Other methods
 * manage the banner ad, track an image-changed flag for the photo list, and offer review and
 * feedback dialogs.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.profileexpression.FacebookProfileMediaUtils;
import com.tapstream.sdk.ApiFuture;
import com.tapstream.sdk.Callback;
import com.tapstream.sdk.Tapstream;
import com.tapstream.sdk.TimelineApiResponse;
import com.tapstream.sdk.wordofmouth.Reward;
import com.tapstream.sdk.wordofmouth.RewardApiResponse;
import com.tapstream.sdk.wordofmouth.WordOfMouth;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.SoundEffects;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener{

	/**
	 * Request code shared by both launches of NewPhotoActivity, so onActivityResult can tell those
	 * results apart from any others.
	 */
	public static final int REQUEST_CODE_NO_PHOTOS = 5;
	private static final int REQUEST_GOOGLE_PLAY_SERVICES = 100;

	/**
	 * Polling intervals in milliseconds: 60 * 1000 = 60000 (one minute) and 10 * 60 * 1000 =
	 * 600000 (ten minutes).
	 */
	static final int defaultInterval = 60 * 1000;
	static final int backgroundInterval = 10 * 60 * 1000;
 
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static, so one Handler serves every instance; stopRepeatingTask removes only this instance's
	 * own mStatusChecker from it.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Static flags set here and in onPostResume; other screens read them.
	 */
	public static boolean shouldLaunchCamera = false;
	public static boolean shouldScrollToTop = false;
	/**
	 * Dirty flag: imagesChanged sets it and photoListUpdated clears it.
	 */
	private boolean haveImagesChanged = false;

	SoundEffects mSoundEffects = null;
	AlarmReceiver mReceiver = null;
	private AdView adView = null;
	private int mInterval = defaultInterval; // 60 seconds by default, can be changed later
	/**
	 * Preference key holding numOfHorde; it is written after rewards and read back in
	 * onPostResume, with 1 as the default.
	 */
	final String NUM_OF_HORDE_KEY = "NUM_OF_HORDE_KEY";

	/**
	 * Hides the banner once a purchase is recorded and otherwise makes sure one is loaded.
	 */
	public void updateBannerAd()
	{
		if (ALAppController.didPurchase())
		{
			removeBannerAd();
		}
		else
		{
			loadBannerAd();
		}
	}

	public void loadBannerAd(){

		// The null check means repeated calls add and load the ad view only once.
		if (adView == null) {
			// Facebook Audience Network placement id
			adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_320_50);
			LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
			adContainer.addView(adView);
			adView.loadAd();
		}
	}

	/**
	 * Destroys any ad and hides its container, so no empty space is left behind.
	 */
	public void removeBannerAd(){
		if (adView != null) {
			adView.destroy();
		}
		LinearLayout adContainer = (LinearLayout)findViewById(R.id.banner_container);
		if (adContainer != null)
		{
			adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature request has to come before any content is set, so it runs before the
		// splash fragment transaction.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		Fabric.with(this, new Crashlytics());

		getFragmentManager().addOnBackStackChangedListener(this);
		onBackStackChanged();
		// The splash fragment fills the activity's root content view instead of a layout set by
		// this class.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SplashScreenFragment()).commit();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (mSoundEffects == null)
		{
			// If creating SoundEffects fails, the error is only printed and mSoundEffects stays
			// null; onPause checks for that null.
			try
			{
				mSoundEffects = SoundEffects.create(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		shouldScrollToTop = true;

		// Facebook's profile media action carries its extras straight to the Facebook helper.
		if (getIntent().getAction() != null && getIntent().getAction().equals("facebook.intent.action.PROFILE_MEDIA_CREATE"))
		{
			FacebookProfileMediaUtils.onDeepLinkFromFacebook(getIntent().getExtras());
		}
	}

	
	/**
	 * The first check runs right away on the calling thread; after that the checker reposts
	 * itself.
	 */
	void startRepeatingTask() {
		mStatusChecker.run();
	}

	void stopRepeatingTask() {
		handler.removeCallbacks(mStatusChecker);
	}

	/**
	 * Because the repost sits in finally, a throwing checkWoMReward does not end the loop, and
	 * mInterval is read again at each repost.
	 */
	Runnable mStatusChecker = new Runnable() {
	    @Override 
	    public void run() {
	      try {
	        checkWoMReward();
	      } finally {
	        // 100% guarantee that this always happens, even if
	        // your update method throws an exception
	        handler.postDelayed(mStatusChecker, mInterval);
	      }
	    }
	};
	
	/**
	 * Logs an invite conversion at most once, and only when the first timeline hit has a
	 * 36-character u2u_session_id.
	 */
	void checkConversion(){
		
		Log.e(TAG, "checkConversion");
		final SharedPreferences app_preferences = ALAppController.getSharedPreference();
		if(null == app_preferences){
			return;
		}
		// Once the flag is true, every later call returns before any network lookup.
		final boolean didLogConversion = app_preferences.getBoolean("didLogConversion", false);
		if(didLogConversion){
			return;
		}
		
		// Tapstream is set up on demand so that getInstance has something to return.
		if(!ALAppController.didInitTapstream){
			ALAppController.initTapstream(getApplication());
		}
		
		ApiFuture<TimelineApiResponse> timelineFuture = Tapstream.getInstance().lookupTimeline();
		timelineFuture.setCallback(new Callback<TimelineApiResponse>() {
		    public void success(TimelineApiResponse result) {
		        if (!result.isEmpty()) {
		            try {
		                JSONObject json = result.parse();
		                // If "hits" or "u2u_session_id" is missing, a JSONException is caught
		                // silently and the flag stays unset, so the next onResume tries again.
		                JSONArray hitsArray = json.getJSONArray("hits");
		                if(null != hitsArray && hitsArray.length() > 0){
		                    JSONObject hitsDict = hitsArray.getJSONObject(0);
		                    if(null != hitsDict){
		                        String u2u_session_id = hitsDict.getString("u2u_session_id");
		                        if(null != u2u_session_id && u2u_session_id.length() == 36){
									// The flag is saved before the event is logged, so a second
									// timeline reply cannot log it twice.
									SharedPreferences.Editor editor = app_preferences.edit();
									editor.putBoolean("didLogConversion", true);
									editor.commit();
		                            Bundle bundle = new Bundle();
		                            ALAppController.logEvent(MainActivity.this, "invite_conversion", bundle);
		                        }
		                    }
		                }
		            } catch (JSONException ignore) {
		            }
		        }
		    }

		    // Errors are dropped and the flag stays false, so the next onResume retries.
		    public void error(Throwable e) {
		    }
		});
		
	}
	
	/**
	 * Consumes every pending word-of-mouth reward and, on the UI thread, reports the total as a
	 * notification, analytics events, a stored count and a dialog.
	 */
	protected void checkWoMReward(){
		
		if(!ALAppController.didInitTapstream){
			ALAppController.initTapstream(getApplication());
		}
		
		ApiFuture<RewardApiResponse> resp = Tapstream.getInstance().getWordOfMouthRewardList();
		final SharedPreferences app_preferences = ALAppController.getSharedPreference();
		final MainActivity activity = this;

		resp.setCallback(new Callback<RewardApiResponse>() {
		    public void success(RewardApiResponse result) {
		    	Log.e(TAG, "checkWoMReward");
		    	WordOfMouth wom = Tapstream.getInstance().getWordOfMouth();
		    	int numReward = 0;
		    	
		    	// numReward counts each consumeReward call across all rewards. For example, two
		    	// unconsumed rewards that are each consumed once give a total of 2.
		    	for (Reward reward : result.getRewards()) {
		    	    while (!wom.isConsumed(reward)) {
		    	    	// give reward
		    	    	numReward++;
		    	        wom.consumeReward(reward);
		    	    }
		    	}
		    	
		    	// With nothing consumed there is no UI work, no notification and no preference
		    	// write.
		    	if(numReward > 0){
		    		final int finalNumReward = numReward;
		    		Log.e(TAG, numReward + " joined your Horde!");
		    		
		    		// The notification, preference write and dialog are posted to the UI thread
		    		// rather than run in the callback.
		    		activity.runOnUiThread(new Runnable() {
		        	 	@Override
		         	    public void run() {
		         	 		
		         	 		fireRewardNotification(finalNumReward);
		         	 		Bundle bundle = new Bundle();
		         	 		// One "invite_attributed" event per reward, so 3 rewards log it three
		         	 		// times.
		         	 		for(int i = 0; i < finalNumReward; i++){
		         	 			ALAppController.logEvent(MainActivity.this, "invite_attributed", bundle);
		         	 		}
		         	 		
		        	 		// The in-memory count is raised and saved right away, because
		        	 		// onPostResume overwrites numOfHorde with the stored value.
		        	 		ALAppController.numOfHorde += finalNumReward;
		             		SharedPreferences.Editor editor = app_preferences.edit();
		             		editor.putInt(NUM_OF_HORDE_KEY, ALAppController.numOfHorde);
		             		editor.commit();
		        	 		
		         	 	    final Resources r = ApptlyApplication.context().getResources();
		         	 	    
		         	 	    final Context context = activity;
		         	 	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
		         	 	    // The joined_your_horde format string gets the count, the same text
		         	 	    // that fireRewardNotification uses.
		         	 	    builder.setTitle(String.format(r.getString(R.string.joined_your_horde), finalNumReward));
		         	 	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		         	 	        @Override
		         	 	        public void onClick(DialogInterface dialogInterface, int i) {
		         	 	        	return;
		         	 	        }
		        	 	    });
		        	 	    
		         	 	    // A reply that comes after the user has left shows no dialog.
		         	 	    if (!activity.isFinishing()) {
		         	 	    	builder.create().show();
		         	 	    }
		        	 	}
		    		});
		    	}
		    }

		    // A failed lookup is ignored; the next scheduled poll asks again.
		    public void error(Throwable e) {
		    }
		});
	}
	
	/**
	 * Posts a notification that reopens MainActivity when tapped and cancels itself once tapped.
	 */
	void fireRewardNotification(int nReward){
		Context ctx = ApptlyApplication.context();
		Intent intent = new Intent(ctx, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
		// rather than creating new ones.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(ctx);
		String message = String.format(getString(R.string.joined_your_horde), nReward);
		
		b.setAutoCancel(true)                              
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setTicker(message).setContentTitle("Monsterfy")
		        .setContentText(message)
		        .setContentIntent(contentIntent);
		
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 1 makes each reward notification replace the previous one instead of
		// stacking.
		notificationManager.notify(1, b.build());
	}

	@Override
	public void onBackStackChanged()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only on API levels below 14 is an untitled item added and forced into the action bar.
		if (Build.VERSION.SDK_INT < 14)
		{
			MenuItem settingsItem = menu.add("");
			settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Returning true lets the menu be shown.
		return true;
	}

	@Override
	public void onBackPressed()
	{

		if (ApptlyApplication.isAmazonApp())
		{
			super.onBackPressed();
			return;
		}
		super.onBackPressed();
	}

	
	protected void onStart(){
		super.onStart();
	}
	
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Registered nowhere in this class, but onDestroy unregisters it if mReceiver has been set.
	 */
	public class AlarmReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public boolean haveImagesChanged()
	{
		return haveImagesChanged;
	}

	public void imagesChanged()
	{
		haveImagesChanged = true;
	}

	public void photoListUpdated()
	{
		haveImagesChanged = false;
	}

	/**
	 * Reloads the list only when the fragment tagged "PhotoListFragment" exists and is visible.
	 */
	public void updatePhotoList()
	{
		PhotoListFragment photoListFragment = (PhotoListFragment)getFragmentManager().findFragmentByTag("PhotoListFragment");
		if (photoListFragment != null && photoListFragment.isVisible())
		{
			photoListFragment.reloadListView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled NewPhotoActivity closes this activity. On success it is reopened until more
		// than one image dir exists: by onPostResume, which follows, once copying has finished,
		// and here while onPostResume only defers it.
		if (requestCode == REQUEST_CODE_NO_PHOTOS)
		{
			if (resultCode != Activity.RESULT_OK)
			{
				finish();
				return;
			}

			// Uses the same at-most-one-directory test as onPostResume, with a null array counted
			// as empty.
			if ((DataManager.getAllImageDirs() == null || DataManager.getAllImageDirs().length <= 1)
					&& !StorageHelper.getFinishedCopying())
			{
				Intent intent = new Intent(this, NewPhotoActivity.class);
				startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// The ad view is destroyed before the superclass tears down the activity.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
		// Polling also stops in onPause; this removes any callback still pending when the activity
		// is destroyed.
		stopRepeatingTask();
		if (mReceiver != null)
		{
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		ApptlyApplication.activityResumed();

		DataManager.getAllImageDirs();
		// Resetting to one minute before starting gives foreground polling, replacing the
		// ten-minute value set in onPause.
		mInterval = defaultInterval;
      	startRepeatingTask();
      	
      	// Runs on every resume, but it returns early once the conversion flag is saved.
      	checkConversion();
      	
      	// Here the banner is only removed; loading one is left to updateBannerAd.
      	if(ALAppController.didPurchase()){
      		removeBannerAd();
      	}
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// With null or at most one directory, NewPhotoActivity starts only after copying has
		// finished. Otherwise shouldLaunchCamera is set, so a single directory during copying just
		// raises the flag.
		File[] files = DataManager.getAllImageDirs();
		if (files == null || files.length <= 1)
		{ // Start NewPhotoActivity
			if (StorageHelper.getFinishedCopying())
			{
				shouldLaunchCamera = false;
				shouldScrollToTop = true;
				Intent intent = new Intent(this, NewPhotoActivity.class);
				startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
			}
			else
			{
				shouldLaunchCamera = true;
			}
		}
		
		// Reloads the saved count on every resume, defaulting to 1 when no value has been saved.
		ALAppController.numOfHorde = ALAppController.getSharedPreference().getInt(NUM_OF_HORDE_KEY, 1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ApptlyApplication.activityPaused();
		if (mSoundEffects != null)
		{
			mSoundEffects.stopLaunchSound();
		}

		// The ten-minute interval is set, but stopRepeatingTask removes the pending post, so no
		// poll runs until onResume restarts at one minute.
		mInterval = backgroundInterval;
		stopRepeatingTask();
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}


	/**
	 * "Sure" logs a Feedback event and opens the store page; "Not now" just closes the dialog.
	 */
	void showAskingReviewDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.spread_love)); 
		builder.setMessage(getString(R.string.rate_us));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ALAppController.logEvent("Feedback", "Review on Store", ALAppController.feedbackLabel, -1);
				showAppPage();
			}
		});
		builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	/**
	 * Same layout as the review dialog, but "Sure" logs the support event and opens the feedback
	 * email.
	 */
	void showAskingFeedbackDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.oh_no)); 
		builder.setMessage(getString(R.string.send_feedback));
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ALAppController.logEvent("Feedback", "Support Send", ALAppController.feedbackLabel ,-1);
				openFeedbackEmail();
			}
		});
		builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		builder.create().show();
	}

	void openFeedbackEmail()
	{
		String addresses = ALAppController.getFeedbackEmailAddress();

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// ACTION_SENDTO with a bare "mailto:" URI limits handlers to email apps; the recipient
		// goes in EXTRA_EMAIL as a one-element array.
		intent.setData(Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});
		intent.putExtra(Intent.EXTRA_SUBJECT, ALAppController.getAppName() + " feedback");

		Resources resources = getResources();
		Context appContext = ApptlyApplication.context();
		PackageInfo pInfo = null;
		try
		{
			// A NameNotFoundException is only printed, which leaves pInfo null.
			pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		String version = pInfo.versionName;
		String osVersion = Build.VERSION.RELEASE;
		String deviceManufacturer = Build.MANUFACTURER; //LG, samsung
		String deviceBrand = Build.BRAND; // LG, Samsung
		String deviceModel = Build.MODEL; // Google Nexus 5

		// The body puts the feedback title, a separator and a description ahead of the app
		// version, OS release, manufacturer and model, one per line.
		intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.feedback_title) + "\n\n\n\n***\n" + resources.getString(R.string.feedback_description) + "\nVersion: " +version+
				"\nOS Version: " +osVersion + "\nManufacturer: " + deviceManufacturer + "\nDevice Name: " + deviceModel);

		// The chooser opens only if some activity can handle the intent; otherwise the call does
		// nothing.
		if (intent.resolveActivity(appContext.getPackageManager()) != null)
		{
			startActivity(Intent.createChooser(intent, "Send Email"));
		}
	}
}
