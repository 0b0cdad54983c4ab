package ly.appt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo and lets the user drag markers onto the eyes, the mouth and (when enabled) the
 * ears. The points are in view pixels; the getters return the Points themselves, so whoever scales
 * them changes them in place.
 */
public class EyesAndMouthView extends ImageView {

    /**
     * Radius of a marker in dp.
     */
    private final static float MARKER_RADIUS_DP = 10;

    private final Point mLeftEye = new Point();
    private final Point mRightEye = new Point();
    private final Point mMouth = new Point();
    private final Point mLeftEar = new Point();
    private final Point mRightEar = new Point();

    private final Paint mLeftEyePaint = createPaint(Color.BLUE);
    private final Paint mRightEyePaint = createPaint(Color.GREEN);
    private final Paint mMouthPaint = createPaint(Color.RED);
    private final Paint mLeftEarPaint = createPaint(Color.YELLOW);
    private final Paint mRightEarPaint = createPaint(Color.MAGENTA);

    private boolean mEarsEnabled = true;

    /**
     * The marker being dragged, or null between touches.
     */
    private Point mDraggedPoint;

    public EyesAndMouthView(Context context) {
        super(context);
    }

    public EyesAndMouthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Shows the square photo stretched over the whole view, so view pixels map straight onto
     * photo pixels.
     */
    public void setPreviewImageBitmap(Bitmap bitmap) {
        setScaleType(ScaleType.FIT_XY);
        setImageBitmap(bitmap);
    }

    public void setEarsEnabled(boolean enabled) {
        mEarsEnabled = enabled;
        invalidate();
    }

    public Point getLeftEyePoint() {
        return mLeftEye;
    }

    public Point getRightEyePoint() {
        return mRightEye;
    }

    public Point getMouthPoint() {
        return mMouth;
    }

    /**
     * @return the left ear, or null while ears are off
     */
    public Point getLeftEarPoint() {
        return mEarsEnabled ? mLeftEar : null;
    }

    /**
     * @return the right ear, or null while ears are off
     */
    public Point getRightEarPoint() {
        return mEarsEnabled ? mRightEar : null;
    }

    /**
     * The first size places the markers where a face usually is; a later size moves them along
     * with it.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (oldw == 0 || oldh == 0) {
            mLeftEye.set(w * 35 / 100, h * 40 / 100);
            mRightEye.set(w * 65 / 100, h * 40 / 100);
            mMouth.set(w * 50 / 100, h * 70 / 100);
            mLeftEar.set(w * 15 / 100, h * 45 / 100);
            mRightEar.set(w * 85 / 100, h * 45 / 100);
        } else {
            for (Point point : new Point[] { mLeftEye, mRightEye, mMouth, mLeftEar, mRightEar }) {
                point.set(point.x * w / oldw, point.y * h / oldh);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = Math.max(0, Math.min(getWidth(), (int) event.getX()));
        int y = Math.max(0, Math.min(getHeight(), (int) event.getY()));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDraggedPoint = nearestPoint(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDraggedPoint != null) {
                    mDraggedPoint.set(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggedPoint = null;
                return true;
        }

        return super.onTouchEvent(event);
    }

    private Point nearestPoint(int x, int y) {
        Point[] points = mEarsEnabled
                ? new Point[] { mLeftEye, mRightEye, mMouth, mLeftEar, mRightEar }
                : new Point[] { mLeftEye, mRightEye, mMouth };

        Point nearest = null;
        long nearestDistance = Long.MAX_VALUE;

        for (Point point : points) {
            long dx = point.x - x;
            long dy = point.y - y;
            long distance = dx * dx + dy * dy;

            if (distance < nearestDistance) {
                nearest = point;
                nearestDistance = distance;
            }
        }

        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;

        canvas.drawCircle(mLeftEye.x, mLeftEye.y, radius, mLeftEyePaint);
        canvas.drawCircle(mRightEye.x, mRightEye.y, radius, mRightEyePaint);
        canvas.drawCircle(mMouth.x, mMouth.y, radius, mMouthPaint);

        if (mEarsEnabled) {
            canvas.drawCircle(mLeftEar.x, mLeftEar.y, radius, mLeftEarPaint);
            canvas.drawCircle(mRightEar.x, mRightEar.y, radius, mRightEarPaint);
        }
    }
}
