/*
 * Second step of making a photo. It shows the bitmap that CameraFragment left on NewPhotoActivity
 * and lets the user place eye and mouth points on an EyesAndMouthView, with ears disabled. Once
 * shown, it lifts the touch block set by CameraFragment.disableUI. On Next it logs an event tagged
 * by where the photo came from. It then builds FaceVectors from the touch points, scaled between
 * the view height and the bitmap height, and stores them and a new EffectsFragment on the
 * activity. Finally it replaces the content with EffectsFragment.
 */
package ly.appt.newphoto;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

public class EyesAndMouthFragment extends LargeViewFragment {
    private final static String TAG = EyesAndMouthFragment.class.getSimpleName();

    /**
     * Pixel height of the shown bitmap, recorded in onViewCreated; it stays 0 when no usable
     * bitmap was found.
     */
    private int bitmapHeight;

    @BindView(R.id.preview_image) ImageView previewImageView;
    @BindView(R.id.eyes_and_mouth_touch_view) EyesAndMouthView mEyesAndMouthTouchView;

    public EyesAndMouthFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);

        ButterKnife.bind(this, view);

        if (ALAppController.isImageCaptured) {
        }

        return view;
    }

    /**
     * On means semi-transparent black, off means fully transparent; invalidate forces the redraw.
     */
    public void highlightImageButton(Button ib, boolean on) {
        if (on) {
            ib.setBackgroundColor(0x77000000);
            ib.invalidate();
        } else {
            ib.setBackgroundColor(0x00000000);
            ib.invalidate();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bitmap currentBitmap = ((NewPhotoActivity)getActivity()).getCurrentBitmap();

        // A missing or recycled bitmap cannot be shown, so the user is sent back to the camera
        // screen.
        if (currentBitmap == null || currentBitmap.isRecycled()) {
            Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();

            getActivity().getFragmentManager().popBackStack();
        } else {
            bitmapHeight = currentBitmap.getHeight();

            // Ears are disabled here, but nextStep still reads both ear points from the view.
            mEyesAndMouthTouchView.setEarsEnabled(false);

            mEyesAndMouthTouchView.setPreviewImageBitmap(currentBitmap);

            scaleLargeView(mEyesAndMouthTouchView);

            scaleLargeView(previewImageView);
        }

        // Posted rather than run inline; the null check covers the fragment being detached before
        // the runnable runs.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        });
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        // CameraFragment was left underneath when this fragment was added, so popping returns to
        // the live preview.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        String sourceType;
        // The flag was set by CameraFragment: true on capture, false on a gallery pick.
        if (ALAppController.isImageCaptured) {
            sourceType = "capture_image";
        } else {
            sourceType = "upload_image";
        }

        // The analytics setup runs only while ALAppController reports it has not been done.
        if (!ALAppController.didInitTapstream) {
            ALAppController.initTapstream(getActivity().getApplication());
        }

        Bundle bundle = new Bundle();
        bundle.putString("content_format", sourceType);
        ALAppController.logEvent(getActivity(),"effect_creation", bundle);

        // Next always passes false.
        nextStep(false);
    }

    // Takes the user to effects screen
    private void nextStep(boolean isMale) {
        // Touches are blocked before the fragment switch so no second tap can start another
        // transition.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ((NewPhotoActivity)getActivity()).setIsMale(isMale);

        FaceVectors currentFaceVectors =
                new FaceVectors(
                        mEyesAndMouthTouchView.getLeftEyePoint(),
                        mEyesAndMouthTouchView.getLeftEarPoint(),
                        mEyesAndMouthTouchView.getRightEyePoint(),
                        mEyesAndMouthTouchView.getRightEarPoint(),
                        mEyesAndMouthTouchView.getMouthPoint()
                );

        // Points taken in touch-view coordinates are scaled using the view's height and the bitmap
        // height from onViewCreated.
        currentFaceVectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);

        ((NewPhotoActivity)getActivity()).setCurrentFaceVectors(currentFaceVectors);

        EffectsFragment effectFragment = new EffectsFragment();

        ((NewPhotoActivity)getActivity()).setEffectsFragment(effectFragment);

        // Replace removes the fragments currently in android.R.id.content; the back-stack entry
        // lets Back bring them back.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, effectFragment)
                .addToBackStack(null).commit();
    }
}
