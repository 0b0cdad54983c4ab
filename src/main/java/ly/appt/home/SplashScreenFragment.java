/*
 * Shows a splash screen while DataManager.initialize runs on a pool thread, then replaces it with
 * PhotoListFragment. onViewCreated starts a thread that polls StorageHelper and copies its
 * progress into the progress bar until copying finishes. onActivityCreated runs the initialization
 * task; 3000 ms after it finishes, showNextView decides whether to also start NewPhotoActivity for
 * a first photo. setPhotoListFragment swaps in the list 1000 ms later.
 */
package ly.appt.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;

import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.newphoto.NewPhotoActivity;

public class SplashScreenFragment extends Fragment {


    //region Attributes
    private static final String TAG = SplashScreenFragment.class.getSimpleName();

    // Activity Request Codes
    public static final int REQUEST_CODE_NO_PHOTOS = 5;

    // Alert dialogs
    AlertDialog alertDialog;

    /**
     * Kept so onActivityCreated and the runnable posted from the background task can find child
     * views.
     */
    View view;
    //endregion

    //region Lifecycle Methods

    // UI thread handler
    private final Handler mHandler = new Handler();

    /*
     *  Fragment lifecycle methods
     */

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_splash_screen, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#e20002"), PorterDuff.Mode.SRC_IN);
    
        // Checks every 100 ms and stops only when StorageHelper reports that copying has finished.
        // Each pass copies getProgress() into a bar whose maximum is 100.
        new Thread() {
            public void run() {
                while (StorageHelper.getFinishedCopying() != true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                    }
                    progressBar.setProgress(StorageHelper.getProgress());
                }
            }
        }.start();
    
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.splash_linearlayout);
        ll.setBackgroundColor(Color.parseColor("#ff1d1b1b"));
        (new AsyncTask<Void, Void, File[]>() {
        
            @Override
            protected void onPreExecute() {
            }
        
            @Override
            protected File[] doInBackground(final Void... Voids) {
                // Initialization is skipped when the fragment is detached, but the directory list
                // is still read afterwards.
                if (isAdded()) {
                    DataManager.initialize(getActivity());
                }
                // Posting to mHandler moves the visibility change onto the main thread. If copying
                // is still running at that moment, the bar stays visible.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                            // Hide the progress bar once copying has finished
                            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                            if (StorageHelper.getFinishedCopying())
                             progressBar.setVisibility(View.GONE);   
                        }
                });

                return (DataManager.getAllImageDirs());
            }
        
            @Override
            protected void onPostExecute(final File[] files) {
                if (isAdded()) {
                    // Only a fragment still attached when the task ends moves on, after a 3000 ms
                    // pause.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            
                            showNextView();
                        }
                    }, 3000);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    void setPhotoListFragment() {
        // The replace runs after this delay in milliseconds. commitAllowingStateLoss lets the
        // transaction commit even after the activity's state has been saved.
        int timeout = 1000;
        
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show main view
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new PhotoListFragment(), "PhotoListFragment")
                            .commitAllowingStateLoss();
                }
            }
        }, timeout);
    }
    
    void showNextView() {
        // If there are no photos yet, launch the camera right away
        File[] files = DataManager.getAllImageDirs();
        // Null or at most one directory means there are no photos. For example, one directory
        // launches the camera and two skip it.
        boolean shouldLaunchCamera = ((files == null) || (files != null && files.length <= 1));
        final MainActivity mainActivity = (MainActivity) getActivity();
        
        // The static MainActivity.shouldLaunchCamera flag is cleared here, so the camera is not
        // started again until that flag is set to true.
        if (shouldLaunchCamera && MainActivity.shouldLaunchCamera && mainActivity != null) {
            // Launch the camera only once
            MainActivity.shouldLaunchCamera = false;
            Intent intent = new Intent(mainActivity, NewPhotoActivity.class);
    
            PreferenceManager.getDefaultSharedPreferences(ApptlyApplication.context());
      
            // Show the photo list behind the camera
            setPhotoListFragment();
            
            if (intent != null) {
                // Started from the activity with REQUEST_CODE_NO_PHOTOS, so cancelling the capture
                // can close the app.
                mainActivity.startActivityForResult(intent, REQUEST_CODE_NO_PHOTOS);
            } else {
                Log.e(TAG, "intent is null!");
            }
        } else {
            setPhotoListFragment();
        }
    }
    //endregion
}
