/*
 * Drives the home screen through MainActivity as Android starts it: first launch, photo list,
 * settings panel, store button, banner, deep link, launch sound and the DataManager file rules.
 * Most tests save monster folders under files/monsters before starting, run the looper and
 * background threads through the splash with Ui.run, then read started intents and views. setUp
 * resets billing and the static flags that would otherwise carry over from one test to the next.
 * The write and read helpers let the DataManager test compare files by their text.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.Ui;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, each started from MainActivity as Android launches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	private Application app;
	private File monsters;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		monsters = new File(app.getFilesDir(), "monsters");
		BillingService.reset();
		// Static, so a value left by another test would change what MainActivity does at start.
		MainActivity.shouldLaunchCamera = false;
		ALAppController.didInitTapstream = false;
	}

	/** A saved monster folder with its photo, named as DataManager names them. */
	private File saveMonster(String name) throws Exception {
		// Only the photo file is written; the folder name is what the list sorts and shows.
		File dir = new File(monsters, name);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, DataManager.PHOTO_FILE));
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return dir;
	}

	private MainActivity startMain(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Ui.run(5500);
		return main;
	}

	/** Clicks a bound view; the idle lets ButterKnife take the next click. */
	private static Intent click(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		// With zero millis the loop in Ui.run does not run, leaving one idle of the main looper.
		Ui.run(0);
		// Returns null when the click started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * A minimal ResolveInfo, enough for the package manager to report that an app handles an
	 * intent.
	 */
	private static ResolveInfo app(String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		return info;
	}

	private PhotoListFragment photoList(MainActivity main) {
		return (PhotoListFragment) main.getFragmentManager().findFragmentByTag("PhotoListFragment");
	}

	@Test
	public void startCopiesTheEngineDataThenOpensTheCameraForAFirstPhoto() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		Ui.run(5500);
		MainActivity main = controller.get();

		// Starting with no monsters copies the engine data fully before the camera is asked for.
		assertTrue(StorageHelper.getFinishedCopying());
		assertEquals(100, StorageHelper.getProgress());
		assertTrue(new File(DataManager.getBlazarPath(), "README.txt").exists());
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewPhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
		// Only the low 16 bits of the recorded request code are compared with the one MainActivity
		// uses.
		assertEquals(MainActivity.REQUEST_CODE_NO_PHOTOS, camera.requestCode & 0xffff);
		assertNotNull(photoList(main));

		// Back with no monster saved, the camera opens once more, and only once.
		controller.pause().stop().restart();
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		controller.resume();
		camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(NewPhotoActivity.class.getName(), camera.intent.getComponent().getClassName());
		// A second request would mean the camera was asked for twice.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// A cancelled first photo closes the app.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// RESULT_CANCELED for the first photo finishes MainActivity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void photoListShowsSavedMonstersNewestFirstAndOpensThem() throws Exception {
		File older = saveMonster("1000");
		File newer = saveMonster("2000");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.run(5500);
		MainActivity main = controller.get();
		PhotoListFragment list = photoList(main);

		assertNull(shadowOf(main).getNextStartedActivity());
		// Two saved monsters give three adapter rows; rows 1 and 2 are the monsters, newest first,
		// so row 0 is not one of them.
		assertEquals(3, list.mAdapter.getCount());
		assertEquals(newer, list.mAdapter.getItem(1));
		assertEquals(older, list.mAdapter.getItem(2));

		ListView listView = list.mListView;
		// A plain tap opens the monster without the share menu.
		listView.performItemClick(null, 1, 1);
		Intent tap = shadowOf(main).getNextStartedActivity();
		assertEquals(newer.toString(), tap.getStringExtra("load_image"));
		assertFalse(tap.getBooleanExtra(NewPhotoActivity.EXTRA_LAUNCH_SHARE_MENU, false));

		// A long press opens the same kind of intent with the share-menu extra set.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 2, 2);
		Intent longPress = shadowOf(main).getNextStartedActivity();
		assertEquals(older.toString(), longPress.getStringExtra("load_image"));
		assertTrue(longPress.getBooleanExtra(NewPhotoActivity.EXTRA_LAUNCH_SHARE_MENU, false));

		// Back from an edit, the list reloads and shows the monster saved meanwhile.
		controller.pause().stop();
		// Saved while MainActivity is stopped, so only a reload on return can show it.
		saveMonster("3000");
		shadowOf(main).receiveResult(longPress, Activity.RESULT_OK, new Intent());
		controller.restart().start().resume();
		Ui.run(200);
		// Three monsters give four rows, and the one named 3000, the newest, comes first.
		assertEquals(4, list.mAdapter.getCount());
		assertEquals(new File(monsters, "3000"), list.mAdapter.getItem(1));
	}

	@Test
	public void settingsPanelSlidesAndOpensSupportTermsPrivacyAndMoreApps() throws Exception {
		saveMonster("1000");
		saveMonster("2000");
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		// Registers a mail app for mailto sends, so the support button has something to offer in
		// its chooser.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, app("com.example.mail"));
		MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));
		View mainLayout = main.findViewById(R.id.mainLayoutParent);

		main.findViewById(R.id.settingsButton).performClick();
		Ui.run(500);
		// An open panel moves the main layout left; the closing toggle below brings it back to 0.
		assertTrue(mainLayout.getTranslationX() < 0);

		Intent chooser = click(main, R.id.supportButton);
		// The chooser wraps the actual email intent in EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\nVersion: 1.0\nOS Version: ") && text.contains("\nManufacturer: ")
				&& text.contains("\nDevice Name: "));
		assertEquals(app.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertEquals(Uri.parse(app.getString(R.string.tos_url)), click(main, R.id.tosButton).getData());
		assertEquals(Uri.parse(app.getString(R.string.pp_url)), click(main, R.id.privacyButton).getData());
		assertEquals("market", click(main, R.id.moreAppsButton).getData().getScheme());
		// With no store app to answer, the web page opens.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")), app("com.example.browser"));
		assertEquals("https", click(main, R.id.btn_promo).getData().getScheme());

		main.findViewById(R.id.settingsButton).performClick();
		Ui.run(500);
		assertEquals(0f, mainLayout.getTranslationX(), 0f);
	}

	@Test
	public void storeButtonOpensTheNewestMonsterOnTheStore() throws Exception {
		saveMonster("1000");
		File newer = saveMonster("2000");
		MainActivity main = startMain(new Intent(Intent.ACTION_MAIN));

		// The store button opens the newest saved monster with show_store set, which
		// NewPhotoActivity uses to scroll to the store.
		Intent intent = click(main, R.id.btn_store);
		assertEquals(newer.toString(), intent.getStringExtra("load_image"));
		assertTrue(intent.getBooleanExtra("show_store", false));
	}

	@Test
	public void bannerShowsUntilSomethingIsBought() throws Exception {
		saveMonster("1000");
		saveMonster("2000");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.run(5500);
		LinearLayout banner = (LinearLayout) controller.get().findViewById(R.id.banner_container);
		// The banner holds an ad view as its first child while nothing is bought.
		assertTrue(banner.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());

		BillingService.markPurchased("monsterfy_devil");
		// Pause and resume are enough to hide the banner after any one SKU is bought.
		controller.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void facebookProfileMediaIntentHandsItsExtrasToTheDeepLink() throws Exception {
		ShadowLog.clear();
		Intent intent = new Intent("facebook.intent.action.PROFILE_MEDIA_CREATE");
		intent.putExtra("media_id", "m42");
		// Only create is run, which is enough for the profile-media intent to be logged.
		Robolectric.buildActivity(MainActivity.class, intent).create();

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookProfileMedia");
		// One log line under the tag, carrying the media_id value.
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg.contains("m42"));

		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).create();
		// A plain launch adds no further line under that tag.
		assertEquals(1, ShadowLog.getLogsForTag("FacebookProfileMedia").size());
	}

	@Test
	public void launchSoundStartsWithTheAppAndStopsWhenItPauses() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every media source reports a length of 300 ms, so the player can be prepared without a
		// real file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Collects each MediaPlayer as it is created, so the test can count them and read their
		// states.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		assertEquals(1, players.size());
		// Setup alone creates one player and starts it.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		controller.pause();
		// Pausing the activity ends the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void dataManagerSavesNewMonstersSavesInPlaceAndDeletes() throws Exception {
		DataManager.initialize(app);
		File saved = saveMonster("1000");
		File working = new File(DataManager.getWorkingImagePath());
		write(new File(saved, DataManager.FACE_FILE), "old face");
		write(new File(saved, DataManager.EFFECT_FILE), "old effect");

		// Loading makes the working folder a copy of the saved monster.
		write(new File(working, "stale"), "x");
		DataManager.loadWorkingImage(saved.getPath());
		assertFalse(new File(working, "stale").exists());
		assertTrue(new File(working, DataManager.PHOTO_FILE).exists());

		// Only the face points go back for an edit.
		write(new File(working, DataManager.FACE_FILE), "new face");
		write(new File(working, DataManager.EFFECT_FILE), "new effect");
		// Only the face file goes back to the saved folder; the effect file keeps its old text.
		DataManager.saveWorkingFeaturePoints(saved);
		assertEquals("new face", read(new File(saved, DataManager.FACE_FILE)));
		assertEquals("old effect", read(new File(saved, DataManager.EFFECT_FILE)));

		// Saving in place writes every file and adds no monster.
		DataManager.saveWorkingImage(saved);
		assertEquals("new effect", read(new File(saved, DataManager.EFFECT_FILE)));
		// The working folder and the one saved monster, since saving in place adds no folder.
		assertEquals(2, DataManager.getAllImageDirs().length);

		// A new save is a new folder, listed first after the working folder.
		Thread.sleep(2);
		DataManager.saveWorkingImage();
		File[] dirs = DataManager.getAllImageDirs();
		// Working folder first, then the new save, then the older saved one.
		assertEquals(3, dirs.length);
		assertEquals(working, dirs[0]);
		assertEquals("new effect", read(new File(dirs[1], DataManager.EFFECT_FILE)));
		assertEquals(saved, dirs[2]);

		// Deleting the folder with its files removes it from the list, back to two entries.
		StorageHelper.deleteRecursive(dirs[1]);
		assertFalse(dirs[1].exists());
		assertEquals(2, DataManager.getAllImageDirs().length);
	}

	private static void write(File file, String text) throws Exception {
		// Creates missing parent folders, so the test can write into folders that do not exist
		// yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
