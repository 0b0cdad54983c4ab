/*
 * Robolectric tests for the first steps of making a monster: the home screen's camera/gallery
 * menu, the camera screen, the gallery pick, the eyes and mouth screen, and the square-crop
 * converter. Test JPEGs have a known red/blue layout, so c() can read which way a result was
 * turned from two probe pixels. Photos arrive either through the JpegCamera shadow, which hands a
 * test's bytes to the picture callback, or through pick(), which registers a content URI and calls
 * CameraFragment's onActivityResult. setUp clears the static flags and camera infos that these
 * screens read, and tearDown drains the looper so posted click handling doesn't cross tests.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;


import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.Ui;
import ly.appt.datamanager.DataManager;
import ly.appt.helper.ByteImageToSquareBitmapConverter;
import ly.appt.home.MainActivity;
import ly.appt.home.PhotoListFragment;
import ly.appt.model.FaceVectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8: the camera/gallery menu, the camera, the gallery, the eyes and mouth screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPhotoTest {

	/** The camera shadow, but a picture delivers the test's JPEG (Robolectric's gives no bytes). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Set by a test before the capture button is pressed; shared by every camera instance the
		 * shadow stands in for.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback cb) {
			// Only the JPEG callback is invoked; the shutter and raw callbacks are not called.
			cb.onPictureTaken(jpeg, null);
		}
	}

	/**
	 * Static and pre-incremented, so each pick in any test gets its own URI.
	 */
	private static int uris;

	/** ButterKnife takes the next click only once a runnable posted by the last one has run. */
	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		// These static flags steer the screens and would otherwise carry over from an earlier
		// test.
		ALAppController.shouldLaunchPhotoGallery = false;
		ALAppController.isImageCaptured = false;
		NewPhotoActivity.shouldGoHome = false;
		MainActivity.shouldLaunchCamera = false;
		// Each test declares its own cameras; with none added, the camera test's ids wouldn't
		// exist.
		ShadowCamera.clearCameraInfo();
		Application app = RuntimeEnvironment.getApplication();
		DataManager.initialize(app);
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
	}

	/** A JPEG: green, its centre square red on the left half and blue on the right. */
	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.GREEN);
		// The coloured square is the largest centred square. For 960x720, s is 720, x is 120 and y
		// is 0: red covers x 120-480, blue 480-840, and green is left at both sides.
		int s = Math.min(w, h), x = (w - s) / 2, y = (h - s) / 2;
		Paint p = new Paint();
		p.setColor(Color.RED);
		c.drawRect(x, y, x + s / 2, y + s, p);
		p.setColor(Color.BLUE);
		c.drawRect(x + s / 2, y, x + s, y + s, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** The strongest channel of a pixel: 'r', 'g' or 'b'. */
	static char c(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y), r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
		// Red needs to beat both other channels; otherwise green wins only if it beats blue, so a
		// grey pixel reads as 'b'.
		return r > g && r > bl ? 'r' : g > bl ? 'g' : 'b';
	}

	@SuppressWarnings("unchecked")
	static <T> T top(Activity a) {
		// The fragment shown in the content area, cast to whatever the caller expects.
		return (T) a.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static NewPhotoActivity start(Intent intent) throws Exception {
		NewPhotoActivity a = Robolectric.buildActivity(NewPhotoActivity.class, intent).setup().get();
		// Lets work posted during startup run, such as the camera opening or the gallery intent.
		Ui.run(600);
		return a;
	}

	/** The gallery returns a content URI of img; orientation < 0: no orientation row (the query gives no cursor). */
	static Bitmap pick(NewPhotoActivity a, byte[] img, final int orientation) throws Exception {
		Uri uri = Uri.parse("content://ly.appt.test/image/" + ++uris);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(img));
		// With no cursor registered, the orientation query returns none and the image is used
		// unturned.
		if (orientation >= 0) {
			shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
				public int getCount() { return 1; }
				public boolean moveToFirst() { return true; }
				// Every column reads as the given orientation.
				public int getInt(int column) { return orientation; }
				public void close() {}
			});
		}
		((CameraFragment) top(a)).onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
		Ui.run(600);
		// Null when the bytes are not an image.
		return a.getCurrentBitmap();
	}

	/** The eyes and mouth screen's Back (Robolectric's onBackPressed only finishes). */
	static void back(NewPhotoActivity a) throws Exception {
		((EyesAndMouthFragment) top(a)).getView().findViewById(R.id.btn_back).performClick();
		Ui.run(600);
	}

	/** Job 5: camera button menu; either item opens the camera screen, the gallery item the picker too. */
	@Test
	public void cameraButtonMenuOpensCameraOrGalleryPicker() throws Exception {
		// Two saved photos in the monsters folder, so the home screen shows its photo list.
		for (int i = 0; i < 2; i++) {
			File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "monsters/" + (1000 + i));
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, DataManager.PHOTO_FILE));
			out.write(jpeg(64, 64));
			out.close();
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Ui.run(5500);
		assertNotNull(main.getFragmentManager().findFragmentByTag(PhotoListFragment.TAG));
		for (int id : new int[] { R.id.action_camera, R.id.action_photo }) {
			main.findViewById(R.id.btn_camera).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			assertTrue(shadowOf(menu).isShowing());
			// The menu offers exactly two items: camera and gallery.
			assertEquals(2, menu.getMenu().size());
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(NewPhotoActivity.class.getName(), next.getComponent().getClassName());
			// The captured flag is set only when the camera item is picked.
			assertEquals(id == R.id.action_camera, ALAppController.isImageCaptured);
			NewPhotoActivity a = start(next);
			assertTrue(top(a) instanceof CameraFragment);
			// The gallery flag is cleared once the camera screen has started the picker.
			assertFalse(ALAppController.shouldLaunchPhotoGallery);
			Intent picker = shadowOf(a).getNextStartedActivity();
			if (id == R.id.action_camera) {
				assertNull(picker);
			} else {
				assertEquals(Intent.ACTION_PICK, picker.getAction());
				assertEquals("image/*", picker.getType());
			}
		}
	}

	/** Job 6: front camera first, flip, capture -> square photo turned 270 (front) / 90 (back); back closes. */
	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraTakesSquarePhotosFromFrontAndBack() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 faces back and camera 1 faces front.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		JpegCamera.jpeg = jpeg(960, 720);
		NewPhotoActivity a = start(null);
		CameraFragment camera = top(a);
		// The front camera opens first.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, camera.mButtonFlipCamera.getVisibility());

		camera.mButtonPhotoCapture.performClick();
		Ui.run(600);
		assertTrue(ALAppController.isImageCaptured);
		assertTrue(top(a) instanceof EyesAndMouthFragment);
		Bitmap b = a.getCurrentBitmap();
		assertEquals(b.getWidth(), b.getHeight());
		// Front capture: the left red half ends at the bottom and blue at the top, a 270 turn.
		assertEquals('b', c(b, b.getWidth() / 2, 5));
		assertEquals('r', c(b, b.getWidth() / 2, b.getHeight() - 5));

		back(a);
		// Back on the eyes and mouth screen returns to the same camera fragment.
		assertSame(camera, top(a));
		camera.mButtonFlipCamera.performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Ui.run(600);
		camera.mButtonPhotoCapture.performClick();
		Ui.run(600);
		b = a.getCurrentBitmap();
		assertEquals(b.getWidth(), b.getHeight());
		// Back capture: red on top and blue at the bottom, a 90 turn.
		assertEquals('r', c(b, b.getWidth() / 2, 5));
		assertEquals('b', c(b, b.getWidth() / 2, b.getHeight() - 5));

		back(a);
		// The camera screen's own back button closes the activity.
		camera.mBackButton.performClick();
		assertTrue(a.isFinishing());
		Ui.run(100);
	}

	/** Job 7: a picked image -> exact square, unturned when the orientation is unknown, turned 90 when known. */
	@Test
	public void galleryPhotoIsSquareTurnedByItsOrientation() throws Exception {
		NewPhotoActivity a = start(null);
		byte[] img = jpeg(960, 720);
		// The expected side comes from the converter itself.
		int side = ByteImageToSquareBitmapConverter.scaleAndCropBytes(img).getWidth();

		Bitmap b = pick(a, img, -1);
		assertEquals(side, b.getWidth());
		assertEquals(side, b.getHeight());
		// Orientation unknown: the image stays unturned, red on the left and blue on the right.
		assertEquals('r', c(b, 5, side / 2));
		assertEquals('b', c(b, side - 5, side / 2));
		assertFalse(ALAppController.isImageCaptured);
		assertTrue(top(a) instanceof EyesAndMouthFragment);

		back(a);
		b = pick(a, img, 90);
		assertEquals(side, b.getWidth());
		assertEquals(side, b.getHeight());
		// Orientation 90: red moves to the top and blue to the bottom.
		assertEquals('r', c(b, side / 2, 5));
		assertEquals('b', c(b, side / 2, side - 5));

		// Not an image: the eyes and mouth screen asks for a retake and returns to the camera.
		back(a);
		// Bytes that don't decode give no bitmap, and the flow goes back to the camera screen.
		assertNull(pick(a, new byte[] { 1, 2, 3 }, -1));
		assertTrue(top(a) instanceof CameraFragment);
	}

	/** Job 8: Back returns to the camera; Next logs, scales the markers to the photo, opens the effects, which take touches once drawn. */
	@Test
	public void eyesAndMouthNextScalesPointsAndOpensEffects() throws Exception {
		NewPhotoActivity a = start(null);
		pick(a, jpeg(960, 720), -1);
		EyesAndMouthFragment e = top(a);
		e.getView().findViewById(R.id.btn_back).performClick();
		Ui.run(600);
		assertTrue(top(a) instanceof CameraFragment);

		// The picked photo's side is taken from its height.
		int photo = pick(a, jpeg(960, 720), -1).getHeight();
		e = top(a);
		EyesAndMouthView v = e.mEyesAndMouthTouchView;
		int h = v.getHeight();
		// The marker view is as tall as the screen is wide, and its size differs from the photo's,
		// so the scaling on Next shows in the result.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, h);
		assertNotEquals(photo, h);
		// Copies, so the values recorded here are not the view's own Point objects.
		Point[] marks = { new Point(v.getLeftEyePoint()), new Point(v.getRightEyePoint()), new Point(v.getMouthPoint()) };
		for (Point p : marks) {
			assertTrue(p.x > 0 && p.x < v.getWidth() && p.y > 0 && p.y < h);
		}

		e.getView().findViewById(R.id.btn_next).performClick();
		Ui.run(1000);
		int touch = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		// After Next the window ignores touches until the effects engine has drawn.
		assertEquals(touch, a.getWindow().getAttributes().flags & touch);
		// One drawn frame clears the flag.
		EffectsTest.frame(a.mEffectsFragment.getModel());
		assertEquals(0, a.getWindow().getAttributes().flags & touch);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ALAppController")) {
			logged |= item.msg.contains("effect_creation") && item.msg.contains("upload_image");
		}
		assertTrue(logged);
		FaceVectors f = a.getCurrentFaceVectors();
		Point[] got = { f.leftEye, f.rightEye, f.mouth };
		for (int i = 0; i < 3; i++) {
			// Each point is scaled by photo/h, multiplying before the integer division: with h 480
			// and photo 720, x 300 becomes 300 * 720 / 480 = 450.
			assertEquals(new Point(marks[i].x * photo / h, marks[i].y * photo / h), got[i]);
		}
		// Ears stay null because they are not enabled on this screen.
		assertNull(f.leftEar);
		assertTrue(top(a) instanceof EffectsFragment);
		assertSame(a.mEffectsFragment, top(a));
	}

	/** The square rule: landscape and portrait give the same side, the centre is kept, rotation applied. */
	@Test
	public void squareConversionKeepsCentreAndRotates() {
		Bitmap land = ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(2000, 1400));
		Bitmap port = ByteImageToSquareBitmapConverter.scaleAndCropBytes(jpeg(600, 1000));
		int s = land.getWidth();
		for (Bitmap b : new Bitmap[] { land, port }) {
			assertEquals(s, b.getWidth());
			assertEquals(s, b.getHeight());
			// Top-left red and bottom-right blue show the green margins were cropped away for both
			// landscape and portrait input.
			assertEquals('r', c(b, 3, 3));
			assertEquals('b', c(b, s - 4, s - 4));
		}
		Bitmap turned = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(90, jpeg(2000, 1400));
		assertEquals(s, turned.getWidth());
		// A 90 turn puts red at the top right and blue at the bottom left.
		assertEquals('r', c(turned, s - 4, 3));
		assertEquals('b', c(turned, 3, s - 4));
		assertNull(ByteImageToSquareBitmapConverter.scaleAndCropBytes(new byte[] { 1, 2, 3 }));
	}

	static void touch(View v, int action, int x, int y) {
		// Times are zero; the view sees only the action and position.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Marker dragging: the nearest marker follows until up; ears are null and not dragged while off. */
	@Test
	public void dragMovesNearestMarker() {
		EyesAndMouthView v = new EyesAndMouthView(RuntimeEnvironment.getApplication());
		v.layout(0, 0, 400, 400);
		v.setEarsEnabled(false);
		assertNull(v.getLeftEarPoint());
		assertNull(v.getRightEarPoint());
		Point eye = new Point(v.getLeftEyePoint()), mouth = v.getMouthPoint();
		// The touch is 10 pixels from the mouth, so the mouth follows the move to (250,350).
		touch(v, MotionEvent.ACTION_DOWN, mouth.x + 10, mouth.y - 10);
		touch(v, MotionEvent.ACTION_MOVE, 250, 350);
		touch(v, MotionEvent.ACTION_UP, 250, 350);
		// A move after the up is ignored, and the eye is untouched.
		touch(v, MotionEvent.ACTION_MOVE, 10, 10);
		assertEquals(new Point(250, 350), v.getMouthPoint());
		assertEquals(eye, v.getLeftEyePoint());

		v.setEarsEnabled(true);
		Point ear = new Point(v.getLeftEarPoint());
		v.setEarsEnabled(false);
		// With ears off, a touch at the old ear position drags the nearest enabled marker, the
		// left eye, instead.
		touch(v, MotionEvent.ACTION_DOWN, ear.x, ear.y);
		touch(v, MotionEvent.ACTION_MOVE, 30, 100);
		assertEquals(new Point(30, 100), v.getLeftEyePoint());
		v.setEarsEnabled(true);
		// Turning ears back on restores the ear where it was.
		assertEquals(ear, v.getLeftEarPoint());
	}
}
