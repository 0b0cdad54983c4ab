package ly.appt.blazar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.apptly.glJni.GL2JNILib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.datamanager.DataManager;
import ly.appt.model.FaceVectors;

/**
 * Renderer of the effects screen: drives the native engine (GL2JNILib) for one Model. The GL host
 * calls the Renderer methods on its GL thread; the model's screen callbacks are posted to the main
 * looper.
 */
public class Engine implements GLSurfaceView.Renderer {

	private final Model mModel;
	private final GL2JNILib mGl2jniLib = new GL2JNILib();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private int mWidth;
	private int mHeight;
	/** The engine holds the folder's photo and face points. */
	private boolean mFaceLoaded = false;
	/** postLoadingFace has been posted (once per model). */
	private boolean mDidPostLoadingFace = false;
	private volatile boolean mRevealPosted = false;
	private volatile boolean mTapTutorialPosted = false;

	public Engine(Model model) {
		mModel = model;
	}

	public GL2JNILib getGl2jniLib() {
		return mGl2jniLib;
	}

	/**
	 * A new surface (and GL context): the engine starts again and loads the face with the next
	 * frame.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mGl2jniLib.init(DataManager.getBlazarPath());
		mFaceLoaded = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mWidth = width;
		mHeight = height;
		mGl2jniLib.resize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mFaceLoaded) {
			loadFace();
			mFaceLoaded = true;
			if (!mDidPostLoadingFace) {
				mDidPostLoadingFace = true;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						mModel.postLoadingFace();
						mModel.handleRevealActions();
						mModel.launchShareMenuIfNeeded();
					}
				});
			}
		}

		mGl2jniLib.render();

		if (mGl2jniLib.takeRequestDone()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mModel.effectProcessed();
				}
			});
		}

		if (mModel.isSnapshotRequested()) {
			mModel.setSnapshot(mModel.getPixels(0, 0, mWidth, mHeight, gl));
		}

		if (mModel.isSavingVideo && !mGl2jniLib.isRecording()) {
			mModel.isSavingVideo = false;
		}

		if (mModel.shouldExitEditMode) {
			mModel.shouldExitEditMode = false;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mModel.exitEditMode();
					mModel.postEdit();
				}
			});
		}

		// The reveal of a newly chosen effect (setEffect sets shouldDoAction).
		if (mModel.shouldDoAction && !mRevealPosted) {
			mRevealPosted = true;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mRevealPosted = false;
					mModel.handleRevealActions();
				}
			});
		}

		if (mModel.shouldShowTapTutorial && !mTapTutorialPosted) {
			mTapTutorialPosted = true;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mTapTutorialPosted = false;
					mModel.showTapTutorial();
				}
			});
		}
	}

	/**
	 * Hands the folder's photo and face points to the engine.
	 */
	private void loadFace() {
		Bitmap photo = BitmapFactory.decodeFile(mModel.imageDirPath + "/" + DataManager.PHOTO_FILE);
		FaceVectors face = mModel.readFaceFile();
		mGl2jniLib.loadFace(photo, facePoints(face));
	}

	/**
	 * The points as the engine takes them: leftEye, leftEar, rightEye, rightEar, mouth, each x
	 * then y; an absent ear is 0, 0 (as in the face file).
	 */
	static int[] facePoints(FaceVectors face) {
		if (face == null) {
			return null;
		}
		return new int[] {
				face.leftEye.x, face.leftEye.y,
				face.leftEar != null ? face.leftEar.x : 0, face.leftEar != null ? face.leftEar.y : 0,
				face.rightEye.x, face.rightEye.y,
				face.rightEar != null ? face.rightEar.x : 0, face.rightEar != null ? face.rightEar.y : 0,
				face.mouth.x, face.mouth.y
		};
	}
}
