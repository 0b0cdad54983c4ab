/*
 * Shows a live camera preview and turns either a captured shot or a gallery pick into a square
 * bitmap. That bitmap goes to NewPhotoActivity, and EyesAndMouthFragment is added on top. The
 * camera is opened 100 ms after onResume and released in onPause. flipCamera releases it and
 * reopens the one facing the other way. mActiveCameraId is shared by the preview, the capture
 * callback and the flip. ALAppController.isImageCaptured records which source produced the
 * picture: true after a capture request, false after a gallery result. The static handler runs the
 * delayed UI work and the touch-blocking work.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;
import ly.appt.R;
import ly.appt.helper.ByteImageToSquareBitmapConverter;

public class CameraFragment extends LargeViewFragment
{
    /**
     * Request code for both gallery intents; onActivityResult acts only on results carrying it.
     */
    private final static int SELECT_IMAGE = 1;

    private final static String TAG = CameraFragment.class.getSimpleName();

    /**
     * Static and shared by every instance; the no-argument constructor binds it to the looper of
     * the thread that first loads this class.
     */
    private static final Handler handler = new Handler();

    /**
     * Chosen in onCreateView and changed only by flipCamera; onResume reopens this id, so a flip
     * survives pause and resume.
     */
    private int mActiveCameraId;

    @BindView(R.id.btn_photo_capture) ImageButton mButtonPhotoCapture;
    @BindView(R.id.btn_back) ImageButton mBackButton;
    @BindView(R.id.btn_photo_flip_camera) ImageButton mButtonFlipCamera;
    @BindView(R.id.btn_gallery) ImageButton mButtonGallery;
    @BindView(R.id.faceFrame) View mPictureBox;
    @BindView(R.id.preview) Preview mPreview;
    @BindView(R.id.cameraFragment) FrameLayout cameraFragment;

    public CameraFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        ButterKnife.bind(this, view);

        // Starts on the front-facing camera as resolved by Preview.getCameraId.
        mActiveCameraId = mPreview.getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);

        // With at most one camera there is nothing to switch to, so the flip button is removed
        // from layout.
        mButtonFlipCamera.setVisibility(Camera.getNumberOfCameras() <= 1 ? View.GONE : View.VISIBLE);

        mPictureBox.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fallback button height in dp, used when the laid-out height is under 100 px. That
        // includes the negative WRAP_CONTENT and MATCH_PARENT constants; at density 2.0 it gives
        // 240 px.
        int layoutHeight = 120;

        float pictureButtonLayoutHeight = mButtonPhotoCapture.getLayoutParams().height;

        if (pictureButtonLayoutHeight < 100) {
            pictureButtonLayoutHeight = layoutHeight * getResources().getDisplayMetrics().density;
        }

        // Leaves room for the button row: a 1920 px tall screen with a 240 px row caps the preview
        // at 1680 px.
        int maxPreviewHeight = getResources().getDisplayMetrics().heightPixels - (int) pictureButtonLayoutHeight;

        mPreview.setMaxHeight(maxPreviewHeight);

        PackageManager pm = ApptlyApplication.context().getPackageManager();
        boolean hasFrontCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

        // With neither camera feature reported, capture and flip are hidden and the picker opens
        // at once, so a photo can still be supplied.
        if (!(hasFrontCamera || hasCamera)) {
            mButtonPhotoCapture.setVisibility(View.INVISIBLE);

            mButtonFlipCamera.setVisibility(View.INVISIBLE);

            galleryClicked();
        }
        cameraFragment.setBackgroundColor(Color.parseColor("#ff1d1b1b"));

        // The face frame was made INVISIBLE in onCreateView and only appears half a second after
        // the view exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPictureBox.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Opening is delayed by 100 ms; any failure is only printed, leaving the preview empty
        // instead of crashing the screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPreview.setCameraId(mActiveCameraId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, 100);

        // The flag is cleared before finishing so it takes effect on a single resume only.
        if (NewPhotoActivity.shouldGoHome) {
            NewPhotoActivity.shouldGoHome = false;
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the reopen in onResume, so the camera is held only while this fragment is
        // resumed.
        mPreview.releaseCamera();
    }

    /**
     * Handed to Preview.takePicture; receives the encoded image bytes and the camera that took
     * them.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] bytes, Camera camera) {
            // Front camera images are rotated by 270 degrees, rear camera images by 90.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mActiveCameraId, info);
            float rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;

            // The converter squares, scales and rotates the bytes; the result goes straight to the
            // next step.
            Bitmap originalCameraImageSquare = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(rotation, bytes);

            addNextFragment(originalCameraImageSquare);
        }
    };

    @OnClick(R.id.btn_gallery)
    public void galleryClicked() {
        try {
            // Tries the MediaStore image picker directly first.
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            i.setType("image/*");

            startActivityForResult(i, SELECT_IMAGE);
        } catch (ActivityNotFoundException t) {
            Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);

            getImageFromGalleryIntent.setType("image/*");

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            photoPickerIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getImageFromGalleryIntent, ApptlyApplication.context().getString(R.string.select_source));

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoPickerIntent});

            startActivityForResult(chooserIntent, SELECT_IMAGE);
        }
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // Makes EyesAndMouthFragment report this photo as an upload rather than a capture.
                ALAppController.isImageCaptured = false;

                // Throws FileNotFoundException when the URI cannot be opened; that case is only
                // logged below and the screen stays as it is.
                InputStream imageStream = getActivity().getContentResolver().openInputStream(i.getData());

                // The whole file is read into memory before decoding.
                byte[] buffer = ByteImageToSquareBitmapConverter.readBytesFromInputStream(imageStream);

                Bitmap selectedImageSquare = ByteImageToSquareBitmapConverter.scaleAndCropBytes(buffer);

                // getOrientation gives -1 when the provider does not return exactly one row; an
                // unknown orientation leaves the photo unturned.
                int rotation = Math.max(0, CameraFragment.getOrientation(getActivity(), i.getData()));

                // A stored orientation of 90 turns the square by 90 degrees; a result of 0 leaves
                // it unchanged.
                Bitmap rotatedImage = rotateBitmap(selectedImageSquare, rotation);

                addNextFragment(rotatedImage);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not find file at URI: " + i.getData(), e);
            }
        }
    }

    /**
     * Rotates a bitmap.
     * @param source the bitmap to be rotated
     * @param angle The amount to rotate the image
     * @return the rotated bitmap
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle) {
        Bitmap rotatedBitmap = null;

        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            // The bounds cover the full source and filtering is on; for a square input a 90 degree
            // turn keeps the same size.
            rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
            // When memory runs out, the unrotated source is returned instead.
            rotatedBitmap = source;
        } catch (Exception ex) {
            /**
             * Other failures are ignored and null is returned.
             */
        }

        return rotatedBitmap;
    }

    /**
     * Gets the orientation of an image in degrees
     * @param context The context
     * @param photoUri The URI of the photo to check
     * @return the orientation of the requested photo, or -1 if unable to determine
     */
    private static int getOrientation(Context context, Uri photoUri) {
        // Asks the provider for the orientation column only.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

        int orientation = -1;

        // Exactly one row is required; zero or several rows leave -1. The cursor is closed in
        // every case where one was returned.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return orientation;
    }

    /**
     * Stores the bitmap on the activity, where EyesAndMouthFragment reads it back. The next screen
     * is added, not replaced, so this fragment stays underneath and popping the named back-stack
     * entry returns here.
     */
    private void addNextFragment(Bitmap bitmap) {
        ((NewPhotoActivity)getActivity()).setCurrentBitmap(bitmap);

        getFragmentManager().beginTransaction().add(android.R.id.content, new EyesAndMouthFragment())
                .addToBackStack(CameraFragment.class.getName()).commit();
    }

    @OnClick(R.id.btn_photo_capture)
    public void takePicture() {
        try {
            // Blocks touches so a second capture cannot start. They are re-enabled by enableUI on
            // failure, or by EyesAndMouthFragment once it is shown.
            disableUI();

            mPreview.takePicture(mPicture);

            // Set as soon as capture is requested, before the callback delivers the image.
            ALAppController.isImageCaptured = true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera is inaccessible. If the problem persists, restart your device.", Toast.LENGTH_LONG).show();

            enableUI();
        }
    }

    @OnClick(R.id.btn_photo_flip_camera)
    public void flipCamera() {
        try {
            // The current camera is released before the opposite one is opened.
            mPreview.releaseCamera();

            Camera.CameraInfo info = new Camera.CameraInfo();

            Camera.getCameraInfo(mActiveCameraId, info);

            // Picks the facing opposite to the active camera.
            int targetFacing = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;

            mActiveCameraId = mPreview.getCameraId(targetFacing, mActiveCameraId);

            mPreview.setCameraId(mActiveCameraId);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Unable to flip the camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window drop all touch input until it is cleared; the change is
     * posted to the handler rather than applied inline.
     */
    void disableUI() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Reverses disableUI through the same handler, so the two changes run in the order they were
     * posted.
     */
    void enableUI() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }
}
