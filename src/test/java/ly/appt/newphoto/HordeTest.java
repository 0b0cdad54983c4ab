/*
 * Robolectric tests for the horde counter, invite conversion logging and the invite-gated Ghost1
 * effect. Rewards and timelines are fed through the Tapstream instance created in setUp, and
 * MainActivity's resume and its minute-long recheck pick them up. Counts are read from
 * ALAppController.numOfHorde, from the NUM_OF_HORDE_KEY preference and from "event" messages
 * logged under the ALAppController tag. The ghost test builds a monster folder by hand and opens
 * NewPhotoActivity on it.
 */
package ly.appt.newphoto;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.vending.billing.BillingService;
import com.tapstream.sdk.Tapstream;
import com.tapstream.sdk.wordofmouth.Reward;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.datamanager.DataManager;
import ly.appt.home.MainActivity;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.effects.Ghost1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Horde rewards, invite conversion and the invite ghosts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HordeTest {

	private Application app;
	/**
	 * ALAppController's shared preferences, where the horde count and conversion flag persist.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		preferences = ALAppController.getSharedPreference();
		// Billing is reset so no purchase unlocks the ghost.
		BillingService.reset();
		ALAppController.numOfHorde = 1;
		Tapstream.create(app);
		// Marked as set up so the app uses the instance just created.
		ALAppController.didInitTapstream = true;
		// Cleared so events() counts only this test's logs.
		ShadowLog.clear();
	}

	private static int events(String name) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALAppController")) {
			// The trailing space keeps one event name from matching a longer one that starts with
			// it.
			if (item.msg.startsWith("event " + name + " ")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void eachRewardRaisesTheHordeOnceWhileTheAppIsInFront() {
		// A new process (numOfHorde 1) with a horde of 5 stored: the reward adds to the stored count.
		preferences.edit().putInt("NUM_OF_HORDE_KEY", 5).commit();
		Tapstream.getInstance().addReward(new Reward("r1"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// The reward adds 1 to the stored 5, giving 6 rather than 1 + 1, and the preference is
		// rewritten to match.
		assertEquals(6, ALAppController.numOfHorde);
		assertEquals(6, preferences.getInt("NUM_OF_HORDE_KEY", 1));
		assertEquals(1, events("invite_attributed"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title reports one new member.
		assertEquals(app.getString(R.string.joined_your_horde, 1), shadowOf(dialog).getTitle().toString());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification opens MainActivity.
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

		// A consumed reward gives nothing the next time.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, ALAppController.numOfHorde);

		// A new reward is found by the check a minute later.
		Tapstream.getInstance().addReward(new Reward("r2"));
		// Just over a minute on the looper runs the repeating check while resumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(7, ALAppController.numOfHorde);
		// Still one notification after the second reward.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// Paused, the checks stop; they start again on resume.
		controller.pause();
		Tapstream.getInstance().addReward(new Reward("r3"));
		// While paused nothing is checked, even across 20 minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
		assertEquals(7, ALAppController.numOfHorde);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, ALAppController.numOfHorde);
		assertEquals(8, preferences.getInt("NUM_OF_HORDE_KEY", 1));
		// One attribution event for each of r1, r2 and r3.
		assertEquals(3, events("invite_attributed"));

		// A reply that comes after the user has left is kept, with no dialog on the closed screen.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Tapstream.getInstance().addReward(new Reward("r4"));
		controller.pause().resume();
		controller.get().finish();
		// Finishing and destroying before the idle means the reward's reply arrives after the
		// screen has closed.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The stored count still rises to 9.
		assertEquals(9, preferences.getInt("NUM_OF_HORDE_KEY", 1));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void conversionIsLoggedOnceForAThirtySixCharacterSessionId() {
		// No timeline, an empty object, and a session id shorter than 36 characters must all log
		// nothing.
		String[] noConversion = {null, "{}", "{\"hits\":[{\"u2u_session_id\":\"short\"}]}"};
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		for (String timeline : noConversion) {
			Tapstream.getInstance().setTimeline(timeline);
			controller.pause().resume();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, events("invite_conversion"));
		assertFalse(preferences.getBoolean("didLogConversion", false));

		// Exactly 36 characters, the length that counts.
		Tapstream.getInstance().setTimeline("{\"hits\":[{\"u2u_session_id\":\"0123456789abcdef0123456789abcdef0123\"}]}");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A second resume with the same timeline must not log again; the preference flag is what
		// stops it.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events("invite_conversion"));
		assertTrue(preferences.getBoolean("didLogConversion", false));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void inviteGhostStaysLockedUntilTheHordeReachesTwo() throws Exception {
		// A folder written by hand: a 64x64 JPEG and a face whose points lie inside it.
		File dir = new File(app.getFilesDir(), "monsters/1000");
		dir.mkdirs();
		FileOutputStream photo = new FileOutputStream(new File(dir, DataManager.PHOTO_FILE));
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		photo.close();
		ObjectOutputStream face = new ObjectOutputStream(new FileOutputStream(new File(dir, DataManager.FACE_FILE)));
		face.writeObject(new FaceVectors(new Point(20, 25), new Point(44, 25), new Point(32, 45)));
		face.close();
		// Initialized after the files are written.
		DataManager.initialize(app);
		NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class,
				new Intent(app, NewPhotoActivity.class).putExtra("load_image", dir.getPath())).setup().get();
		EffectView ghost = null;
		int lastInvite = 0;
		EffectsHorizontalScrollView picker = (EffectsHorizontalScrollView) activity.findViewById(R.id.effects_scroll_view);
		for (int i = 0; i < picker.getContainer().getChildCount(); i++) {
			EffectView view = (EffectView) picker.getContainer().getChildAt(i);
			// The loop keeps the Ghost1 view and the index of the last entry titled "Invite...".
			if (view.getEffect() instanceof Ghost1) {
				ghost = view;
			}
			if (view.getEffect().getTitle().startsWith("Invite")) {
				lastInvite = i;
			}
		}

		// The badge marks the invite entries, placed in dp at the full density (1.5).
		View badge = activity.findViewById(R.id.invite_badge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge's left margin is (lastInvite * 68 - 22) dp at density 1.5: with lastInvite 10
		// that is 1.5 * 658 = 987 pixels.
		assertEquals((int) (1.5f * (lastInvite * 68 - 22)), ((FrameLayout.LayoutParams) badge.getLayoutParams()).leftMargin);

		// With a horde of 1 the ghost is locked: clicking shows the invite dialog and leaves the
		// effect unchanged.
		ghost.performClick();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.invite_title), shadowOf(invite).getTitle().toString());
		assertFalse(activity.mEffectsFragment.getModel().getEffect() instanceof Ghost1);
		// Accepting copies the invite link: the Tapstream prefix plus a 36-character id, the same
		// string getTapstreamWoMLink returns.
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		assertEquals(ALAppController.getTapstreamPrefix().length() + 36, link.length());
		assertEquals(link, ALAppController.getTapstreamWoMLink());

		// The share text ends with the same link.
		activity.mEffectsFragment.launchShareMenu(EffectsFragment.ShareMode.PHOTO);
		assertTrue(activity.mEffectsFragment.shareBody.endsWith("\n\n" + link));

		// A horde of 2 unlocks the ghost, so the same click now applies it.
		ALAppController.numOfHorde = 2;
		ghost.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.mEffectsFragment.getModel().getEffect() instanceof Ghost1);
	}
}
