/*
 * Robolectric tests for NewPhotoActivity's effects screen, each opened on a monster folder that
 * saved() writes with AppModelFactory and open() loads through the "load_image" extra. Drawing
 * goes through frame(), which pushes one create/size/draw cycle through the model's Engine on a GL
 * proxy and then drains the main looper, so work the engine posts reaches the UI. The static app
 * field and the flags set in reset() are shared with other test classes, and reset() must run
 * before saved() or open() because both read app. Share flows are followed through the latest
 * popup and dialog that Robolectric records, and then through the activity's next started intent.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.android.vending.billing.BillingService;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.Ui;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Engine;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.effects.Vampire;
import ly.appt.monsterfy.effects.Zombie0;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-14: the effects screen of NewPhotoActivity, frames driven through the Engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

	/** A GL host whose glReadPixels fills the frame with opaque red. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class[] {GL10.class}, (p, m, a) -> {
				// Only glReadPixels does anything; argument 6 is its pixel buffer, and every
				// remaining int is filled so a snapshot decodes to a solid frame.
				if (m.getName().equals("glReadPixels")) {
					IntBuffer b = (IntBuffer) a[6];
					while (b.hasRemaining()) b.put(0xFF0000FF);
				}
				// Null suits GL10's void calls; a GL10 method with a primitive return type called
				// through this proxy would throw NullPointerException on unboxing.
				return null;
			});

	/**
	 * Static so the static helpers and other test classes that call reset() use the same
	 * application; it is null until reset() runs.
	 */
	static Application app;

	@Before
	public void setUp() {
		// Every test starts from the same billing, horde and data state.
		reset();
	}

	/** The app state these tests start from (the rule tests share it). */
	public static void reset() {
		app = RuntimeEnvironment.getApplication();
		BillingService.reset();
		// A horde of 1 keeps the invite-only effects locked.
		ALAppController.numOfHorde = 1;
		// Cleared so opening the activity doesn't also start the gallery picker.
		ALAppController.shouldLaunchPhotoGallery = false;
		// Done after app is set, so later calls such as getAllImageDirs and getExportPath work
		// against this application.
		DataManager.initialize(app);
	}

	/** Runs what a failed test left queued (ButterKnife re-enables its clicks with a post). */
	@After
	public void tearDown() {
		// Runs anything still queued, so the next test doesn't inherit pending clicks or dialogs.
		shadowOf(getMainLooper()).idle();
	}

	static Bitmap photo() {
		// A 400x400 photo; face() places its points inside this square, and the edit test uses 400
		// as its scale reference.
		Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		return b;
	}

	static FaceVectors face() {
		// Left eye (120,150), right eye (280,150) and mouth (200,300), in photo pixels.
		return new FaceVectors(new Point(120, 150), new Point(280, 150), new Point(200, 300));
	}

	/** A saved zombie monster's folder, as the effects screen writes it. */
	public static File saved() {
		// Each call makes a new folder under files/monsters, named by the current time.
		File dir = new File(app.getFilesDir(), "monsters/" + System.currentTimeMillis());
		// Writes the photo, the face points and a Zombie0 effect into the folder, so the picker
		// opens with the zombie selected.
		AppModelFactory.create(app, dir.getPath(), photo(), face(), new Zombie0(), false);
		return dir;
	}

	public static NewPhotoActivity open(File dir) {
		Intent i = new Intent(app, NewPhotoActivity.class).putExtra("load_image", dir.getPath());
		// setup() takes the activity through create, start and resume, so the picker and model
		// exist on return.
		return Robolectric.buildActivity(NewPhotoActivity.class, i).setup().get();
	}

	public static void frame(Model m) {
		Engine e = m.getEngine();
		e.onSurfaceCreated(GL, null);
		// A 200x200 surface, which is why a saved snapshot decodes 200 pixels wide.
		e.onSurfaceChanged(GL, 200, 200);
		e.onDrawFrame(GL);
		// Work the engine posts to the main thread, such as leaving edit mode or opening a share
		// list, runs only after this idle.
		shadowOf(getMainLooper()).idle();
	}

	static void until(BooleanSupplier c) throws InterruptedException {
		// Polls at most 2000 times with Ui.run(50) between checks, then asserts, so a condition
		// that never holds fails the test instead of hanging it.
		for (int i = 0; i < 2000 && !c.getAsBoolean(); i++) Ui.run(50);
		assertTrue(c.getAsBoolean());
	}

	static LinearLayout picker(Activity a) {
		// The scroll view's container holds one EffectView per effect, in picker order.
		return ((EffectsHorizontalScrollView) a.findViewById(R.id.effects_scroll_view)).getContainer();
	}

	static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String logs() {
		return ShadowLog.getLogsForTag("ALAppController").toString();
	}

	/** Opens the share button's popup and picks the item with that id. */
	static void share(NewPhotoActivity a, int id) throws InterruptedException {
		// The previous popup is kept so the wait below can tell that the click opened a new one.
		PopupMenu old = ShadowPopupMenu.getLatestPopupMenu();
		a.findViewById(R.id.shareButton).performClick();
		until(() -> ShadowPopupMenu.getLatestPopupMenu() != old);
		MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
		// The item goes straight to the fragment's click handler, the same path the popup's
		// listener takes.
		a.mEffectsFragment.onMenuItemClick(item);
	}

	/** Waits for a share list other than old, checks Facebook is first, taps it: the intent sent. */
	static Intent shareList(NewPhotoActivity a, AlertDialog old, int title) throws InterruptedException {
		// Passing the previous dialog lets a second share in the same test wait for its own list;
		// null accepts any dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != old);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(title), shadowOf(d).getTitle().toString());
		ListView list = (ListView) shadowOf(d).getView();
		// Facebook must head the list even though addShareApps registers it last.
		assertEquals("Facebook", ((EffectsFragment.CustomData) list.getAdapter().getItem(0)).getTextData());
		shadowOf(list).performItemClick(0);
		// Tapping a row logs a share event before the send intent starts.
		assertTrue(logs().contains("event share"));
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent;
	}

	/** Share targets; the first one's icon is no bitmap, so it gets no row. */
	static void addShareApps() {
		// Three targets in this order; because Vector's icon is not a bitmap, the list holds only
		// Facebook and Mail, so row 1 is Mail.
		for (String label : new String[] {"Vector", "Mail", "Facebook"}) {
			ResolveInfo ri = new ResolveInfo();
			ri.nonLocalizedLabel = label;
			ri.activityInfo = new ActivityInfo();
			// Package name and task affinity are both "app." plus the label, e.g. "app.Mail".
			ri.activityInfo.packageName = ri.activityInfo.taskAffinity = "app." + label;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), ri);
			shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(ri.activityInfo.packageName,
					label.equals("Vector") ? new ColorDrawable(Color.RED) : new BitmapDrawable(app.getResources(), photo()));
		}
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same instant; the view sees each event as a new gesture
		// step.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void drag(View v, float x, float y, float dx) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		// Moves dx on both axes and lifts there: a drag from (125,145) with dx 30 ends at
		// (155,175).
		touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dx);
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dx);
	}

	static Point leftEye(File dir) throws Exception {
		// The folder's "face" file holds a serialized FaceVectors; only its left eye is returned.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "face")));
		try {
			return ((FaceVectors) in.readObject()).leftEye;
		} finally {
			in.close();
		}
	}

	@Test
	public void pickerShowsEffectsAppliesFreeMonsterAndBuyAllAsks() throws Exception {
		NewPhotoActivity a = open(saved());
		LinearLayout c = picker(a);
		String[] names = app.getResources().getStringArray(R.array.effects);
		// 24 entries, in the same order as the effects string array, each showing its lock exactly
		// when its effect is not free.
		assertEquals(24, c.getChildCount());
		for (int i = 0; i < 24; i++) {
			EffectView v = (EffectView) c.getChildAt(i);
			assertEquals(names[i], v.getEffect().getClass().getName());
			assertEquals(!v.getEffect().isFree(), shown(v, R.id.lock_image));
		}
		// Entry 1 starts selected because the saved folder holds the zombie.
		assertTrue(shown(c.getChildAt(1), R.id.selectionView));
		// Entry 6 is the free Vampire; the idle lets the selection and the save of the working
		// model finish.
		c.getChildAt(6).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(shown(c.getChildAt(6), R.id.selectionView));
		assertFalse(shown(c.getChildAt(1), R.id.selectionView));
		assertTrue(logs().contains("select_content") && logs().contains("Vampire"));
		// Reloading the working image shows the choice was written to disk, not just held in the
		// view.
		assertTrue(AppModelFactory.load(app, DataManager.getWorkingImagePath()).getEffect() instanceof Vampire);
		// The last entry opens the buy-all dialog rather than applying an effect.
		c.getChildAt(23).performClick();
		assertEquals(app.getString(R.string.buyall_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void editMovesNearestFacePointAndTooSmallEditCancels() throws Exception {
		File dir = saved();
		NewPhotoActivity a = open(dir);
		Model m = a.mEffectsFragment.getModel();
		View gl = a.findViewById(R.id.glTestView), controls = a.findViewById(R.id.edit_control_view);
		// Scale from photo pixels (400 wide) to view pixels, so drags can be given in photo
		// coordinates.
		float s = gl.getWidth() / 400f;
		// Entry 22 puts the model in edit mode and shows the edit controls.
		picker(a).getChildAt(22).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// The touch at (125,145) is 5 pixels from the left eye (120,150), nearer than the other
		// points, so the eye is picked; it ends at the touch's end point (155,175), not at the eye
		// shifted by 30.
		drag(gl, 125 * s, 145 * s, 30 * s);
		a.findViewById(R.id.edit_apply_button).performClick();
		assertEquals(new Point(155, 175), leftEye(dir));
		// Edit mode ends only once the engine draws a frame after Apply.
		frame(m);
		assertFalse(m.isEditMode());
		assertEquals(View.GONE, controls.getVisibility());

		picker(a).getChildAt(22).performClick();
		shadowOf(getMainLooper()).idle();
		// A 2-pixel drag from the mouth is below the edit threshold, so Apply cancels: the
		// controls hide and the face file keeps the earlier eye.
		drag(gl, 200 * s, 300 * s, 2 * s);
		a.findViewById(R.id.edit_apply_button).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, controls.getVisibility());
		assertFalse(m.isEditMode());
		assertEquals(new Point(155, 175), leftEye(dir));
	}

	@Test
	public void saveTakesSnapshotWritesJpegAndSharesIt() throws Exception {
		addShareApps();
		NewPhotoActivity a = open(saved());
		Model m = a.mEffectsFragment.getModel();
		// Saving waits for the next drawn frame to read its pixels, so frame() produces the JPEG
		// and then the share list.
		share(a, R.id.action_save);
		frame(m);
		Intent sent = shareList(a, null, R.string.action_share_image);
		File jpeg = new File(DataManager.getExportPath(), m.currentJpegName);
		assertEquals(200, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
		assertEquals(Uri.parse("file://" + jpeg.getPath()), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// With the Facebook app installed, its row also offers the photo as the profile picture.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		// With this package installed, tapping the Facebook row again shares as before and also
		// offers a second dialog.
		shadowOf(app.getPackageManager()).installPackage(facebook);
		shadowOf((ListView) shadowOf(list).getView()).performItemClick(0);
		// That share intent is consumed so the next read gets the profile-picture one.
		shadowOf(a).getNextStartedActivity();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent profile = shadowOf(a).getNextStartedActivity();
		// The profile-picture intent targets the Facebook package and carries the same file.
		assertEquals("com.facebook.katana", profile.getPackage());
		assertEquals(sent.getParcelableExtra(Intent.EXTRA_STREAM), profile.getParcelableExtra(Intent.EXTRA_STREAM));

		// The row below Facebook sends to the app it shows.
		shadowOf((ListView) shadowOf(list).getView()).performItemClick(1);
		// Row 1 holds Mail, since Vector got no row.
		assertEquals("app.Mail", shadowOf(a).getNextStartedActivity().getPackage());
	}

	@Test
	public void shareAsVideoThenGifRecordsTheActionAndSharesTheFile() throws Exception {
		addShareApps();
		NewPhotoActivity a = open(saved());
		Model m = a.mEffectsFragment.getModel();
		share(a, R.id.action_share_video);
		// Choosing video starts recording at once, before any frame is drawn.
		assertTrue(m.isSavingVideo && m.getEngine().getGl2jniLib().isRecording());
		// The chosen action is one of five allowed values.
		assertTrue(Arrays.asList(56, 57, 58, 60, 64).contains(m.currentVideoAction));
		frame(m);
		// Drawing one frame finishes the capture and clears the flag.
		assertFalse(m.isSavingVideo);
		Intent sent = shareList(a, null, R.string.action_share_video);
		// The video lands in the export folder under the model's current video name.
		String mp4 = "file://" + DataManager.getExportPath() + "/" + m.currentVideoName;
		assertEquals(Uri.parse(mp4), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// The video's share list is kept so the wait below accepts only the GIF's list.
		AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
		share(a, R.id.action_share_gif);
		// GIF export reuses the video path, so both flags are set.
		assertTrue(m.isExportingGif && m.isSavingVideo);
		frame(m);
		sent = shareList(a, old, R.string.action_share_gif);
		// The GIF name is the video name with ".mp4" changed to ".gif".
		String gif = "file://" + DataManager.getExportPath() + "/" + m.currentVideoName.replace(".mp4", ".gif");
		assertEquals(Uri.parse(gif), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/gif", sent.getType());
	}

	@Test
	public void backSavesNewOrChangedMonsterAndJustClosesUnchanged() throws Exception {
		File older = saved();
		// Built with no intent, so there's no folder yet; the bitmap, face and fragment are
		// supplied directly, as when coming from the eyes and mouth screen.
		NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();
		a.setCurrentBitmap(photo());
		a.setCurrentFaceVectors(face());
		EffectsFragment f = new EffectsFragment();
		a.setEffectsFragment(f);
		a.getFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
		shadowOf(getMainLooper()).idle();
		// Back on a new monster saves it before the activity finishes.
		a.onBackPressed();
		until(a::isFinishing);
		File[] dirs = DataManager.getAllImageDirs();
		assertEquals(3, dirs.length);
		assertNotEquals(older, dirs[1]);
		// Each of the four files must exist and be non-empty.
		for (String name : new String[] {"photo.jpg", "face", "effect", "thumbnail.jpg"}) {
			assertTrue(name, new File(dirs[1], name).length() > 0);
		}

		File dir = dirs[1];
		// The effect file's bytes, taken before the effect is changed.
		byte[] effect = Files.readAllBytes(new File(dir, "effect").toPath());
		NewPhotoActivity b = open(dir);
		// Picking the Vampire changes the model, so Back must rewrite the effect file in the same
		// folder without adding one.
		picker(b).getChildAt(6).performClick();
		b.onBackPressed();
		until(b::isFinishing);
		assertFalse(Arrays.equals(effect, Files.readAllBytes(new File(dir, "effect").toPath())));
		assertEquals(3, DataManager.getAllImageDirs().length);

		NewPhotoActivity c = open(dir);
		// The reopened folder restores the Vampire and selects its picker entry.
		assertTrue(c.mEffectsFragment.getModel().getEffect() instanceof Vampire);
		assertTrue(shown(picker(c).getChildAt(6), R.id.selectionView));
		c.onBackPressed();
		assertTrue(c.isFinishing());
		// An unchanged monster just finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The wait gives any background save time to run, so the folder count shows none was
		// added.
		Ui.run(2000);
		assertEquals(3, DataManager.getAllImageDirs().length);
	}

	@Test
	public void deleteFromOptionsMenuRemovesTheFolder() throws Exception {
		File dir = saved();
		NewPhotoActivity a = open(dir);
		RoboMenu menu = new RoboMenu(a);
		// A RoboMenu is filled by the activity's own menu code, so the delete item can be looked
		// up by id.
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.findItem(R.id.action_delete));
		shadowOf(getMainLooper()).idle();
		// Delete asks first; only the positive button removes the folder and closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dir.exists());
		assertTrue(a.isFinishing());
		assertEquals(1, DataManager.getAllImageDirs().length);
	}
}
