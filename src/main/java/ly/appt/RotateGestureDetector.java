package ly.appt;

import android.view.MotionEvent;

/**
 * Detects two-finger rotation. Each move of two pointers reports the change of the angle of the
 * line between them, in degrees (positive is clockwise on screen). Touches only give the Z axis,
 * so Y and X are always 0.
 */
public class RotateGestureDetector {

    public interface OnRotateListener {
        /**
         * @return true if the listener handled the rotation
         */
        boolean onRotate(float dDegreeZ, float dDegreeY, float dDegreeX);
    }

    /**
     * A listener that ignores rotation; extend it and override onRotate.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateListener {
        @Override
        public boolean onRotate(float dDegreeZ, float dDegreeY, float dDegreeX) {
            return false;
        }
    }

    private final OnRotateListener mListener;

    /**
     * Angle of the line from the first to the second pointer at the last event, valid while
     * mRotating is set.
     */
    private float mPreviousAngle;

    private boolean mRotating;

    public RotateGestureDetector(OnRotateListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger starts the measure again from the current two pointers.
                if (event.getPointerCount() >= 2) {
                    mPreviousAngle = angle(event);
                    mRotating = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    return false;
                }

                float angle = angle(event);

                if (!mRotating) {
                    mPreviousAngle = angle;
                    mRotating = true;
                    return true;
                }

                float delta = angle - mPreviousAngle;

                // The shortest way round, so crossing +-180 degrees does not jump by a full turn.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }

                mPreviousAngle = angle;

                return mListener.onRotate(delta, 0, 0);
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pair of pointers changes, so the next move starts a new measure.
                mRotating = false;
                return false;
        }

        return false;
    }

    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);

        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
