/*
 * Starts the app the way a launcher does and reports the screen it lands on. After MainActivity
 * runs through the splash, an activity it asked to start means no monster was saved, and that
 * NewPhotoActivity is built and shown; otherwise the main screen is reported with the number of
 * saved monsters. The shown window's view tree is then drawn into a bitmap and written as a PNG
 * screenshot.
 */
package ly.appt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import ly.appt.home.MainActivity;
import ly.appt.home.PhotoListFragment;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as Android launches it: `mvn -q test -Dtest=StartApp`. Prints the
 * screen shown once the splash is over and writes its screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Ui.run(5500);
		Activity shown = main;
		// Non-null only when MainActivity asked to start another activity, here the camera for a
		// first photo.
		Intent next = shadowOf(main).getNextStartedActivity();
		if (next != null) {
			// Robolectric does not start the next activity on its own, so it is built from the
			// recorded intent.
			shown = Robolectric.buildActivity(NewPhotoActivity.class, next).setup().get();
			Ui.run(500);
			System.out.println("Screen: " + shown.getClass().getSimpleName() + " on "
					+ shown.getFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName()
					+ " (no monster saved yet: the camera screen opened)");
		} else {
			PhotoListFragment list = (PhotoListFragment) main.getFragmentManager().findFragmentByTag("PhotoListFragment");
			// The count leaves out one entry because getAllImageDirs also lists the working
			// folder; with two saved monsters it returns 3 and 2 is printed.
			System.out.println("Screen: MainActivity on " + (list == null ? "SplashScreenFragment" : "PhotoListFragment")
					+ ", saved monsters: " + (DataManager.getAllImageDirs().length - 1));
		}
		View root = shown.getWindow().getDecorView();
		// Sized from the decor view after layout, so the image has the window's measured width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshot.png");
		FileOutputStream os = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
