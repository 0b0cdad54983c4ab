package ly.appt.newphoto;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live picture of one camera (the old android.hardware.Camera API) and takes photos
 * with it. The preview is shown on this view's surface, again each time the surface is created.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = Preview.class.getSimpleName();

    private Camera mCamera;

    private int mMaxHeight = Integer.MAX_VALUE;

    public Preview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Returns the id of the first camera facing the given way, or fallback when there is none.
     */
    public int getCameraId(int facing, int fallback) {
        Camera.CameraInfo info = new Camera.CameraInfo();

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);

            if (info.facing == facing) {
                return i;
            }
        }

        return fallback;
    }

    /**
     * Releases the open camera, opens the given one and starts its preview.
     */
    public void setCameraId(int cameraId) throws IOException {
        releaseCamera();

        mCamera = Camera.open(cameraId);

        // The app runs in portrait, the camera sensors in landscape.
        mCamera.setDisplayOrientation(90);

        startPreview();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Takes a JPEG picture with the open camera. Throws IllegalStateException when none is open.
     */
    public void takePicture(final Camera.PictureCallback callback) {
        if (mCamera == null) {
            throw new IllegalStateException("No camera is open");
        }

        // A picture stops the preview; it starts again so that the camera can take the next one.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                callback.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * The preview never measures higher than this, so it leaves room for the buttons below.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() > mMaxHeight) {
            setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }

    private void startPreview() throws IOException {
        mCamera.setPreviewDisplay(getHolder());
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A camera opened before the surface existed previews without a display until now.
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                startPreview();
            } catch (IOException e) {
                Log.e(TAG, "Could not start the camera preview", e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
