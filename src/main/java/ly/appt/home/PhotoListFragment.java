/*
 * Lists the saved photos and handles the home screen's buttons. LoadPhotoListTask reads
 * DataManager.getAllImageDirs() on a pool thread and fills the list, creating the adapter on its
 * first result; reloadListView starts it from onActivityCreated and from every onResume. Tapping a
 * photo opens NewPhotoActivity for editing, and the camera button's popup sets ALAppController
 * flags before starting it. Several handlers read the x of the activity's mainLayoutParent: a
 * negative x means the settings panel is open, so they slide it back instead of acting.
 * MainActivity.shouldScrollToTop is set before a capture and consumed by the task.
 */
package ly.appt.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.helper.IntentHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class PhotoListFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = PhotoListFragment.class.getSimpleName();


    @BindView(R.id.listview_photos)
    ListView mListView;
    @BindView(R.id.btn_camera)
    ImageButton cameraButton;

    /**
     * Stays null until the first LoadPhotoListTask result arrives, so handleStoreButton checks it
     * before use.
     */
    PhotoListAdapter mAdapter;
    Handler handler = new Handler();
    /**
     * Sent with every editor launch from this fragment. onActivityResult matches it with RESULT_OK
     * to tell MainActivity that images changed.
     */
    static final int EDIT_IMAGE_REQUEST = 1;


    /**
     * Shared by all instances, so a recreated fragment returns the same View object until
     * onDestroy clears it.
     */
    private static View view;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The view is static and reused until the fragment is destroyed. A view can have only one
        // parent, so it is detached from its old container first. Otherwise returning it to the new
        // container would throw.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // ButterKnife.bind runs only after a successful inflate. If inflation throws, the fields
        // stay bound to the earlier view.
        try {
            // Inflate the layout for this fragment
            view = layoutInflater.inflate( R.layout.fragment_photo_list, viewGroup, false);
            // binding
            ButterKnife.bind(this, view);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up list view
        if (mListView != null) {
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
            mListView.setDividerHeight(0);
            reloadListView();
        }

        // handle list view touch while settings view is opened
        final MainActivity ma = (MainActivity) getActivity();
        // mainLayoutParent belongs to the activity, not to this fragment's view. The listener
        // returns true for every event, so each touch on it is consumed whether or not it slides
        // the view back.
        final View mainView = ma.findViewById(R.id.mainLayoutParent);
        mainView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Slide the main view back into place
                if (mainView.getX() > 0) {
                    mainView.animate().translationX(0);
                }

                return true;
            }
        });

        ma.updateBannerAd();

    }

    /*
	 *  List View methods
	 */

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        mAdapter.handleLongClick(view, position);
        return true;
    }

    // Clicking a photo launches the editor
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        if (getActivity() != null) {
            // Check Settings View
            View mainView = getActivity().findViewById(R.id.mainLayoutParent);
            // A negative x means the main view has been slid left by onSettingsClicked. The tap
            // only closes the panel and does not open the editor.
            if (mainView.getX() < 0) {
                mainView.animate().translationX(0);
            } else {
                Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
                // The item's string form is passed as "load_image".
                intent.putExtra("load_image", mAdapter.getItem(position).toString());
                startActivityForResult(intent, EDIT_IMAGE_REQUEST);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An edit confirmed with RESULT_OK marks the images as changed. The list then rebuilds on
        // its next load even if the photo count is the same.
        if (requestCode == EDIT_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Image was edited
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.imagesChanged();
        } else if (requestCode == SplashScreenFragment.REQUEST_CODE_NO_PHOTOS && resultCode != Activity.RESULT_OK) {
            // If user cancels camera while there are no photos, close the app
            getActivity().finish();
            return;
        }

        // If there are still no photos, launch the camera again, unless MainActivity.onPostResume
        // does so once copying has finished.
        if ( ((DataManager.getAllImageDirs() == null) || (DataManager.getAllImageDirs().length <= 1))
                && !StorageHelper.getFinishedCopying()) {
            // Makes the next list load scroll to the newest photo once the capture returns.
            MainActivity.shouldScrollToTop = true;
            startActivityForResult(new Intent(getActivity(), NewPhotoActivity.class),
                    SplashScreenFragment.REQUEST_CODE_NO_PHOTOS);
        }
        // Runs for every result except the cancelled no-photos case, which has already returned.
        getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Reloads on each return to the screen, which is how photos taken through onMenuItemClick
     * (started without a result) appear.
     */
    public void onResume() {
        super.onResume();
        if (mListView != null)
            reloadListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static view holds the activity's context, so it goes with the fragment.
        view = null;
    }

    /*
     *  Setting view methods
     */

    @OnClick(R.id.btn_camera)
    public void onCameraClicked() {

        // getActivity() is null while the fragment is detached, and then the click does nothing.
        if (getActivity() != null) {

            View mainView = getActivity().findViewById(R.id.mainLayoutParent);

            // If settings panel is opened, close it then return.
            if (mainView.getX() < 0) {
                mainView.animate().translationX(0);
                return;
            }

            showCameraGalleryMenu();
        }
    }

    /**
     * The popup is anchored to the camera button, and the selected item is delivered to
     * onMenuItemClick.
     */
    void showCameraGalleryMenu() {

        PopupMenu popup = new PopupMenu(getActivity(), cameraButton);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.actions_camera_gallery, popup.getMenu());

        // show icon
        try {
            // Reflection reaches PopupMenu's private "mPopup" helper and calls
            // setForceShowIcon(true) so the menu items show their icons. If any step throws, the
            // stack trace is printed and the menu still opens without forced icons.
            Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            Object menuPopupHelper = mPopup.get(popup);
            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {

        // Each action sets the two ALAppController flags to opposite values, then both start the
        // same activity. An unknown item returns false and starts nothing.
        switch (menuItem.getItemId()) {
            case R.id.action_camera:
                ALAppController.shouldLaunchPhotoGallery = false;
                ALAppController.isImageCaptured = true;
                break;
            case R.id.action_photo:
                ALAppController.shouldLaunchPhotoGallery = true;
                ALAppController.isImageCaptured = false;
                break;
            default:
                return false;
        }

        MainActivity.shouldScrollToTop = true;
        // This is a plain startActivity, so onActivityResult never sees it. The new photo reaches
        // the list through onResume.
        startActivity(new Intent(getActivity(), NewPhotoActivity.class));
        return true;
    }

    @OnClick(R.id.settingsButton)
    public void onSettingsClicked() {
        if (getActivity() != null) {
            // The screen width in pixels decides how far the main view slides.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            View mainView = getActivity().findViewById(R.id.mainLayoutParent);
            if (mainView.getX() < 0) {
                mainView.animate().translationX(0);
            } else {
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                float scale = displayMetrics.density;
                // The offset is minus the width plus 40 dp. At 1080 px and density 3 this is -1080
                // + 120 = -960, leaving a 40 dp strip of the main view visible; the cast to int
                // truncates any fraction.
                mainView.animate().translationX((int) (-p.x + (40 * scale)));
            }
        }
    }

    @OnClick(R.id.btn_store)
    public void onStoreClicked() {
        handleStoreButton();
    }

    @OnClick(R.id.btn_promo)
    public void onPromoButtonClicked() {
        showMoreApps();
    }

    @OnClick(R.id.moreAppsButton)
    public void onMoreAppsClicked() {
        showMoreApps();
    }

    public void showMoreApps() {
        try {
            // The market: scheme opens a store app. When no activity handles it,
            // ActivityNotFoundException falls back to the same page over https.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=DEVELOPER_ID")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        }
    }

    @OnClick(R.id.supportButton)
    public void onSupportClicked() {
        MainActivity ma = ((MainActivity) getActivity());
        if (ma != null) {
            ma.openFeedbackEmail();
        }
    }

    @OnClick(R.id.tosButton)
    public void onToSClicked() {
        if (getActivity() != null) {
            // The redirect is logged before the URL opens, with -1 as the event value.
            ALAppController.logEvent("Redirect", "Terms", "Settings", -1);
            String url = ALAppController.getToSURL();
            IntentHelper.startIntentWithURL(getActivity(), url);
        }
    }

    @OnClick(R.id.privacyButton)
    public void onPrivacyClicked() {
        if (getActivity() != null) {
            ALAppController.logEvent("Redirect", "Privacy", "Settings", -1);
            String url = ALAppController.getPPURL();
            IntentHelper.startIntentWithURL(getActivity(), url);
        }
    }

    /**
     * Opens the editor on the adapter item at position 1, the position the list scrolls to for the
     * newest photo, with "show_store" set. Nothing happens before the first load has created the
     * adapter.
     */
    void handleStoreButton() {
        Intent intent = new Intent(getActivity(), NewPhotoActivity.class);
        if ((intent != null) && (mAdapter != null) && (mAdapter.getItem(1) != null)) {
            intent.putExtra("load_image", mAdapter.getItem(1).toString());
            intent.putExtra("show_store", true);
            startActivityForResult(intent, EDIT_IMAGE_REQUEST);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }

    /*
     *  Data methods
     */

    public void reloadListView() {
        // Each call starts a new task on the shared pool. Several reloads can overlap, and each
        // result is applied when that task finishes.
        new LoadPhotoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     *  Alert controls
     */
    void showCopiedLinkAlert() {
        // The strings come from the application context, while the dialog is built on the activity
        // so it can be shown in its window.
        Resources r = ApptlyApplication.context().getResources();
        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(r.getString(R.string.link_copied_title));
        builder.setMessage(r.getString(R.string.link_copied_message));
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // The OK button only dismisses the dialog.
                return;
            }
        });
        builder.create().show();
    }

    /*
     *  Asynctasks
     */

    private class LoadPhotoListTask extends AsyncTask<Void, Void, File[]> {

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
            }
        }

        @Override
        protected File[] doInBackground(final Void... voids) {
            // Returns null when the fragment is detached. onPostExecute then leaves the adapter's
            // data unchanged.
            return (isAdded() ? DataManager.getAllImageDirs() : null);
        }

        @Override
        protected void onPostExecute(final File[] files) {

            // Checked again because the fragment can detach or lose its view while the load runs.
            if (mListView != null && isAdded()) {

                MainActivity mainActivity = (MainActivity) getActivity();

                if (mainActivity != null) {
                    // lazy init list adapter
                    if (mAdapter == null) {
                        mAdapter = new PhotoListAdapter(mainActivity);
                        mListView.setAdapter(mAdapter);
                    }

                    if (files != null) {
                        // The data is swapped only when the row count differs from the directory
                        // count or MainActivity reports changed images. With 5 rows, 5 directories
                        // and no change, the list is left as is and photoListUpdated is not
                        // called.
                        if ((mAdapter.getCount() != files.length) || (mainActivity.haveImagesChanged())) {
                            mAdapter.swapData(files);
                            mainActivity.photoListUpdated();
                        }
                    }

                    // Scroll to the newest photo when requested
                    if (MainActivity.shouldScrollToTop) {
                        // Cleared before posting so one request produces one scroll. The scroll
                        // runs 1000 ms later on the main-thread handler and puts position 1 at the
                        // top edge.
                        MainActivity.shouldScrollToTop = false;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                mListView.smoothScrollToPositionFromTop(1, 0);
                            }
                        }, 1000);
                    }
                }
            }
        }
    }
}
