/*
 * Supplies the photo list's rows from the folder array given to swapData, which replaces the whole
 * array and redraws the list. Row 0 always gets a one-pixel-high blank view with a view type of
 * its own. Each later row is an ImageView showing that folder's thumbnail, or its photo when none
 * exists. A long press opens the folder in NewPhotoActivity and asks it to launch its share menu.
 */
package ly.appt.home;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * The photo list's rows: row 0 is the working folder and shows as an empty spacer, the rows after
 * it show each saved monster's thumbnail, or its photo until a thumbnail exists.
 */
public class PhotoListAdapter extends BaseAdapter {

	private static final int TYPE_SPACER = 0;
	private static final int TYPE_MONSTER = 1;

	private final MainActivity mActivity;
	/**
	 * Starts empty so that getCount is 0 until swapData is first called.
	 */
	private File[] mFiles = new File[0];

	public PhotoListAdapter(MainActivity activity) {
		mActivity = activity;
	}

	public void swapData(File[] files) {
		mFiles = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFiles.length;
	}

	@Override
	public File getItem(int position) {
		return position < mFiles.length ? mFiles[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A separate type for row 0 keeps the list from recycling the spacer into a photo row, or
		// a photo row into row 0.
		return position == 0 ? TYPE_SPACER : TYPE_MONSTER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = new View(mActivity);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			}
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.photo_list_row, parent, false);
		}
		File thumbnail = new File(mFiles[position], DataManager.THUMBNAIL_FILE);
		// A folder without thumbnail.jpg shows photo.jpg instead; if that fails to decode,
		// decodeFile returns null and the row's image is cleared.
		if (!thumbnail.exists()) {
			thumbnail = new File(mFiles[position], DataManager.PHOTO_FILE);
		}
		((ImageView) convertView).setImageBitmap(BitmapFactory.decodeFile(thumbnail.getPath()));
		return convertView;
	}

	/**
	 * Opens the monster like a tap does, and has its share menu launched once it has loaded.
	 */
	public void handleLongClick(View view, int position) {
		if (position == 0) {
			return;
		}
		Intent intent = new Intent(mActivity, NewPhotoActivity.class);
		intent.putExtra("load_image", getItem(position).toString());
		intent.putExtra(NewPhotoActivity.EXTRA_LAUNCH_SHARE_MENU, true);
		// Starting the request from the fragment tagged "PhotoListFragment" sends its
		// EDIT_IMAGE_REQUEST result to that fragment.
		Fragment photoListFragment = mActivity.getFragmentManager().findFragmentByTag("PhotoListFragment");
		photoListFragment.startActivityForResult(intent, PhotoListFragment.EDIT_IMAGE_REQUEST);
		mActivity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
}
