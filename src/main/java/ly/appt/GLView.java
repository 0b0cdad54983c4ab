package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ly.appt.blazar.Model;

/**
 * The GL surface of the effects screen: its Model's Engine renders into it, and touches go to the
 * Model.
 */
public class GLView extends GLSurfaceView {

	private Model mModel;

	public GLView(Context context) {
		super(context);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * OpenGL ES 2 with the model's Engine as renderer; call once.
	 */
	public void initRenderer(Model model) {
		mModel = model;
		setEGLContextClientVersion(2);
		setRenderer(model.getEngine());
	}

	/**
	 * In edit mode a touch moves a face point; otherwise a down goes to handleActionDown and every
	 * event to the pan, rotation and scale gestures.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mModel == null) {
			return false;
		}
		if (mModel.isEditMode()) {
			mModel.editFacePoint(event, getWidth(), getHeight());
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mModel.handleActionDown();
		}
		mModel.handlePanGesture(event);
		mModel.handleRotationGesture(event);
		mModel.handleScaleGesture(event);
		return true;
	}
}
