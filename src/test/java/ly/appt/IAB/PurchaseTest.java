/*
 * Checks how paid monsters unlock on the effects screen and how a purchase hides the home banner.
 * Each test writes a saved monster folder, opens NewPhotoActivity on it with the load_image extra
 * and works the effect picker through its views, marking SKUs as bought with BillingService
 * between steps. setUp resets the billing state and static app flags first, because they outlive
 * each test. The helpers find a picker entry by its effect class and read the lock icon, the
 * selection view and the model's current effect.
 */
package ly.appt.IAB;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.BillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.Ui;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.home.MainActivity;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.effects.BuyAll;
import ly.appt.monsterfy.effects.Devil;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9's paid monsters and job 17's banner, with the store stand-in answering unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

	@Before
	public void setUp() {
		DataManager.initialize(RuntimeEnvironment.getApplication());
		// Clears purchases from earlier tests, so each test starts with nothing bought.
		BillingService.reset();
		ALAppController.numOfHorde = 1;
		// Static flags outlive a test, so they are set back before each one.
		MainActivity.shouldLaunchCamera = false;
	}

	/** A saved monster folder as the app writes it (the effect file is left to its default). */
	private static String saveMonster(long millis) throws Exception {
		// The folder is named after the given millis under files/monsters, so different values
		// give different saved monsters.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "monsters/" + millis);
		dir.mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		for (String name : new String[] {"photo.jpg", "thumbnail.jpg"}) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		ObjectOutputStream face = new ObjectOutputStream(new FileOutputStream(new File(dir, "face")));
		// Three points within the 64 by 64 photo, written with Java serialization as the face
		// file.
		face.writeObject(new FaceVectors(new Point(20, 25), new Point(44, 25), new Point(32, 48)));
		face.close();
		// The returned path is what openEffects puts in the load_image extra.
		return dir.getPath();
	}

	private static NewPhotoActivity openEffects() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPhotoActivity.class)
				.putExtra("load_image", saveMonster(1000));
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
		// Runs the main-looper work posted during setup, so the picker is filled before a test
		// reads it.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private static LinearLayout picker(NewPhotoActivity activity) {
		return ((EffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view)).getContainer();
	}

	/**
	 * Matches on the exact class, not subclasses, and fails the test when no picker entry holds
	 * that effect.
	 */
	private static EffectView entry(NewPhotoActivity activity, Class<?> type) {
		LinearLayout container = picker(activity);
		for (int i = 0; i < container.getChildCount(); i++) {
			EffectView view = (EffectView) container.getChildAt(i);
			if (view.getEffect().getClass() == type) {
				return view;
			}
		}
		throw new AssertionError("no entry " + type);
	}

	private static void tap(View view) {
		view.performClick();
		shadowOf(getMainLooper()).idle();
	}

	private static boolean locked(View entry) {
		return entry.findViewById(R.id.lock_image).getVisibility() == View.VISIBLE;
	}

	private static Object effect(NewPhotoActivity activity) {
		return activity.mEffectsFragment.getModel().getEffect().getClass();
	}

	/** Starts MainActivity to its photo list and returns the banner container. */
	private static LinearLayout banner() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// About five and a half seconds of looper and background work, enough for the splash to
		// end and the banner to be set up.
		Ui.run(5500);
		return (LinearLayout) main.findViewById(R.id.banner_container);
	}

	@Test
	public void paidMonsterStaysLockedUntilItsSkuIsBought() throws Exception {
		NewPhotoActivity activity = openEffects();
		EffectView devil = entry(activity, Devil.class);
		assertTrue(locked(devil));

		tap(devil);
		// A tap on a locked entry neither switches the effect nor selects the entry, and shows no
		// toast.
		assertNotEquals(Devil.class, effect(activity));
		assertTrue(locked(devil));
		assertEquals(View.GONE, devil.findViewById(R.id.selectionView).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		// Once the SKU counts as bought, the same tap selects the effect.
		BillingService.markPurchased("monsterfy_devil");
		tap(devil);
		assertEquals(Devil.class, effect(activity));
		assertEquals(View.VISIBLE, devil.findViewById(R.id.selectionView).getVisibility());
	}

	@Test
	public void buyAllOpensEveryMonsterAndRemovesTheBanner() throws Exception {
		// Two more saved monsters give MainActivity, started later by banner(), saved photos to
		// list.
		saveMonster(2000);
		saveMonster(3000);
		// Marked before the screen opens, so the picker is built with buy-all already owned.
		BillingService.markPurchased("monsterfy_buyall");
		NewPhotoActivity activity = openEffects();
		LinearLayout container = picker(activity);
		for (int i = 0; i < container.getChildCount(); i++) {
			assertFalse(locked(container.getChildAt(i)));
		}
		// With everything bought the buy-all entry itself is hidden.
		assertEquals(View.GONE, entry(activity, BuyAll.class).getVisibility());
		tap(entry(activity, Devil.class));
		assertEquals(Devil.class, effect(activity));

		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void buyAllOwnedElsewhereIsRestoredFromTheDialog() throws Exception {
		NewPhotoActivity activity = openEffects();
		EffectView buyAll = entry(activity, BuyAll.class);
		// Marked after the screen opened, so the buy-all entry is still shown and its dialog is
		// reached.
		BillingService.markPurchased("monsterfy_buyall");

		tap(buyAll);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming buys an owned product; the app answers with the toast below and unlocks
		// everything without a reload.
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("You've already purchased this product.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, buyAll.getVisibility());
		assertFalse(locked(entry(activity, Devil.class)));
	}
}
