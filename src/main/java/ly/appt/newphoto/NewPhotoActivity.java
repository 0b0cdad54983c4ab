/*
 * Hosts the photo flow in one activity whose content area holds one fragment at a time. With a
 * load_image extra it opens the effects fragment at once and takes the share-menu and show_store
 * flags from the intent; without it, it starts on the camera fragment. Back presses and menu items
 * go to the effects fragment whenever it is visible. The activity also keeps the current bitmap,
 * face vectors and gender flag in fields with getters and setters, and can add one shared progress
 * bar over the content.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ly.appt.ALAppController;
import ly.appt.R;
import ly.appt.home.BaseActivity;
import ly.appt.model.FaceVectors;

/**
 * Makes a new monster (camera, eyes and mouth, effects) or, with the extra "load_image", shows a
 * saved one on the effects screen.
 */
public class NewPhotoActivity extends BaseActivity {

	/** Extra: open the share menu once the saved monster has loaded. */
	public static final String EXTRA_LAUNCH_SHARE_MENU = "launch_share_menu";

	public static boolean shouldGoHome = false;

	/**
	 * Public so that code outside the activity can reach the effects model through it; it stays
	 * null on the camera path until setEffectsFragment is called.
	 */
	public EffectsFragment mEffectsFragment;
	private CameraFragment mCameraFragment;
	private Bitmap mCurrentBitmap;
	private FaceVectors mCurrentFaceVectors;
	private boolean mIsMale;
	/**
	 * Set only on the load_image path and cleared after one scroll, so the store opens once per
	 * activity.
	 */
	private boolean shouldShowStore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Only the key's presence matters here; the saved folder's path in that extra is not read
		// in this method.
		if (extras != null && extras.containsKey("load_image")) {
			mEffectsFragment = new EffectsFragment();
			mEffectsFragment.shouldLaunchShareMenu = extras.getBoolean(EXTRA_LAUNCH_SHARE_MENU, false);
			shouldShowStore = extras.getBoolean("show_store", false);
			// replace on android.R.id.content puts the fragment straight into the window's content
			// frame, so no layout is inflated here.
			getFragmentManager().beginTransaction().replace(android.R.id.content, mEffectsFragment).commit();
			// getActionBar() can be null under themes without an action bar, so the up arrow is
			// only set when one exists.
			if (getActionBar() != null) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} else {
			mCameraFragment = new CameraFragment();
			getFragmentManager().beginTransaction().replace(android.R.id.content, mCameraFragment).commit();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// mEffectsFragment cannot be null here, because shouldShowStore is only true on the path
		// that creates it; the model can still be null before the fragment has loaded, and then
		// the check runs again at the next resume.
		if (shouldShowStore && mEffectsFragment.getModel() != null) {
			shouldShowStore = false;
			mEffectsFragment.getModel().scrollToStore();
		}
		// A static flag in ALAppController, cleared before use so the gallery opens only once; it
		// is ignored when the camera fragment was never created.
		if (ALAppController.shouldLaunchPhotoGallery && mCameraFragment != null) {
			ALAppController.shouldLaunchPhotoGallery = false;
			mCameraFragment.galleryClicked();
		}
	}

	@Override
	public void onBackPressed() {
		if (mEffectsFragment != null && mEffectsFragment.isVisible()) {
			mEffectsFragment.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu appears only for a saved monster, matching the path that shows the
		// effects fragment.
		if (getIntent().hasExtra("load_image")) {
			getMenuInflater().inflate(R.menu.photo_options, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mEffectsFragment != null && mEffectsFragment.isVisible()) {
			return mEffectsFragment.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * An indeterminate bar over the content, hidden until the model shows it.
	 */
	public void createProgressBar() {
		// Guards against a second bar when this is called more than once; the id makes it
		// findable.
		if (findViewById(R.id.progressBar) != null) {
			return;
		}
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		progressBar.setId(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		((ViewGroup) findViewById(android.R.id.content)).addView(progressBar,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public Bitmap getCurrentBitmap() {
		return mCurrentBitmap;
	}

	public void setCurrentBitmap(Bitmap bitmap) {
		mCurrentBitmap = bitmap;
	}

	public FaceVectors getCurrentFaceVectors() {
		return mCurrentFaceVectors;
	}

	public void setCurrentFaceVectors(FaceVectors faceVectors) {
		mCurrentFaceVectors = faceVectors;
	}

	public boolean isMale() {
		return mIsMale;
	}

	public void setIsMale(boolean isMale) {
		mIsMale = isMale;
	}

	/**
	 * Replacing this reference also changes where onBackPressed, onOptionsItemSelected and
	 * onPostResume send their work.
	 */
	public void setEffectsFragment(EffectsFragment effectsFragment) {
		mEffectsFragment = effectsFragment;
	}
}
