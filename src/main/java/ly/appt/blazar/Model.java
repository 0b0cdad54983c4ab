package ly.appt.blazar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.microedition.khronos.opengles.GL10;

import ly.appt.R;
import ly.appt.datamanager.DataManager;
import ly.appt.datamanager.StorageHelper;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;

/**
 * The effects screen's state for one monster, whose files are in the folder imageDirPath: its
 * photo, its face points, its effect file and a thumbnail (names in DataManager). The app
 * subclasses it for its effects; its Engine renders it. mContext is the NewPhotoActivity showing it.
 */
public abstract class Model {

	private static final String TAG = "Model";
	/** Names of exported photos and videos start with it, then the time in milliseconds. */
	private static final String EXPORT_PREFIX = "monsterfy_";
	/** Width of the thumbnail written with the photo, in pixels. */
	private static final int THUMBNAIL_WIDTH = 256;
	/** A face point has to move further than this, in photo pixels, for an edit to count. */
	private static final int MIN_EDIT_DISTANCE = 5;

	protected Context mContext;
	protected String imageDirPath;
	protected Engine engine;
	protected Effect effect;

	/** Set for a new monster: its effect's events start afresh. */
	protected boolean shouldResetEvent;
	/** Set for a monster made from a new photo, clear for one loaded from its folder. */
	protected boolean isSetUp;
	/** Set by setLoaded for a monster loaded from its folder. */
	protected boolean isLoaded = false;
	/** The engine is still busy with the face or a newly chosen effect. */
	protected boolean isProcessing;
	/** One-shot: the effect's reveal plays (handleRevealActions) with the next frame. */
	protected volatile boolean shouldDoAction = false;
	/** One-shot: the tap tutorial shows with the next frame. */
	protected volatile boolean shouldShowTapTutorial = false;

	/** The face points were edited and saved. */
	public boolean didEdit = false;
	/** Set once an edit is applied: the next frame leaves edit mode (exitEditMode, postEdit). */
	public volatile boolean shouldExitEditMode = false;
	/** The share menu opens once this loaded monster is shown. */
	public boolean shouldLaunchShareMenu = false;

	public int currentVideoAction;
	/** Length and start delay of the video to record, in milliseconds. */
	protected int currentVideoLength;
	protected int currentVideoDelay;
	/** saveVideo makes a GIF instead of an MP4. */
	public boolean isExportingGif = false;
	/** Set while the engine records the video saveVideo asked for. */
	public volatile boolean isSavingVideo = false;
	/** Name of the last exported video (always ending in .mp4; a GIF has the same name in .gif). */
	public String currentVideoName;
	/** Name of the last exported photo. */
	public String currentJpegName;

	private volatile boolean mSnapshotRequested = false;
	private volatile Bitmap mSnapshot;

	private volatile boolean mIsEditMode = false;
	/** Edit mode: the face points as edited, as they were when it began, the point being moved. */
	private FaceVectors mEditFace;
	private FaceVectors mEditStartFace;
	private Point mEditPoint;
	private int mPhotoWidth;
	private int mPhotoHeight;

	protected Model(Context context, String path) {
		mContext = context;
		imageDirPath = path;
		engine = new Engine(this);
	}

	public Engine getEngine() {
		return engine;
	}

	public Effect getEffect() {
		return effect;
	}

	/**
	 * Marks the monster as loaded from its folder.
	 */
	protected void setLoaded() {
		isLoaded = true;
	}

	// --- Files of the monster's folder ---

	/**
	 * Starts a new monster made from bitmap: the folder is emptied (or made). writeFiles stores the
	 * photo. The engine's first frame answers a request, so effectProcessed lets the screen take
	 * touches again.
	 */
	protected void initializeCreate(Bitmap bitmap) {
		engine.getGl2jniLib().makeFatReq();
		File dir = new File(imageDirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				StorageHelper.deleteRecursive(file);
			}
		}
		dir.mkdirs();
	}

	/**
	 * Writes the monster's files into its folder.
	 */
	public abstract void writeFiles();

	/**
	 * Writes the photo, its face points and a small copy of the photo as the thumbnail (the engine
	 * replaces it with a rendered one on updateThumbnail).
	 */
	protected void writeFiles(Bitmap bitmap, FaceVectors face) {
		writeJpeg(bitmap, 100, new File(imageDirPath, DataManager.PHOTO_FILE));
		writeFaceFile(face);
		Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, THUMBNAIL_WIDTH,
				THUMBNAIL_WIDTH * bitmap.getHeight() / bitmap.getWidth(), true);
		writeJpeg(thumbnail, 90, new File(imageDirPath, DataManager.THUMBNAIL_FILE));
	}

	/**
	 * The face points of the folder; null when they cannot be read.
	 */
	FaceVectors readFaceFile() {
		ObjectInputStream input = null;
		try {
			input = new ObjectInputStream(new FileInputStream(new File(imageDirPath, DataManager.FACE_FILE)));
			return (FaceVectors) input.readObject();
		} catch (Exception e) {
			Log.e(TAG, "Could not read face points", e);
			return null;
		} finally {
			close(input);
		}
	}

	private void writeFaceFile(FaceVectors face) {
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(new File(imageDirPath, DataManager.FACE_FILE)));
			output.writeObject(face);
			output.flush();
		} catch (IOException e) {
			Log.e(TAG, "Could not write face points", e);
		} finally {
			close(output);
		}
	}

	private static boolean writeJpeg(Bitmap bitmap, int quality, File file) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + file, e);
			return false;
		} finally {
			close(output);
		}
	}

	private static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not close stream", e);
		}
	}

	// --- Effect ---

	/**
	 * Keeps the effect and saves it in the folder's effect file.
	 */
	public void setEffect(Effect effect) {
		this.effect = effect;
		saveEffect(effect);
	}

	protected abstract void readEffectFile();

	protected abstract void saveEffect(Effect effect);

	/**
	 * True when the monster changed since it was loaded (so it must be saved).
	 */
	public abstract boolean didChangeEffect();

	/**
	 * Renders a new thumbnail if needed; true when one is being made.
	 */
	public abstract boolean updateThumbnailIfNeeded();

	/**
	 * Marks a bought effect as purchased and refreshes the picker.
	 */
	public void unlockEffect(Effect effect) {
		try {
			effect.setPurchased(true);
		} catch (FreeEffectException e) {
			// A free effect needs no unlocking.
		}
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateEffectsHorizontalScrollView();
			}
		});
	}

	/**
	 * A tap on an effect button: a snapshot of the old effect is of no use any more.
	 */
	public void effectRadioButtonTapped() {
		resetSnapshot();
	}

	/**
	 * Leaving the effect: the engine's running events stop.
	 */
	public void prepareToGoBackToScrollView() {
		engine.getGl2jniLib().stopAllEvents();
	}

	/**
	 * The engine has drawn a new face or a newly chosen effect: the screen takes touches again.
	 */
	void effectProcessed() {
		isProcessing = false;
		((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	// --- Screen ---

	public abstract void onViewCreated();

	public abstract void setSelectedEffect();

	public abstract void scrollToStore();

	public abstract void updateEffectsHorizontalScrollView();

	/**
	 * Called on the main thread once the engine has loaded the face.
	 */
	public abstract void postLoadingFace();

	/**
	 * Plays the reveal of a newly chosen effect if shouldDoAction is set (and clears it).
	 */
	public abstract void handleRevealActions();

	public void showProgressBar() {
		setViewVisibility(R.id.progressBar, View.VISIBLE);
	}

	public void hideProgressBar() {
		setViewVisibility(R.id.progressBar, View.GONE);
	}

	/**
	 * On the UI thread; a view the activity does not show (yet) is left alone.
	 */
	private void setViewVisibility(final int id, final int visibility) {
		final Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setVisibility(visibility);
				}
			}
		});
	}

	/**
	 * Shows the tap tutorial if shouldShowTapTutorial is set (and clears it); handleActionDown
	 * hides it.
	 */
	void showTapTutorial() {
		if (!shouldShowTapTutorial) {
			return;
		}
		shouldShowTapTutorial = false;
		final Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = activity.findViewById(R.id.tapTutorialImage);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
					view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
				}
			}
		});
	}

	/**
	 * Opens the share menu once, for a loaded monster that asked for it, once it is shown.
	 */
	void launchShareMenuIfNeeded() {
		if (!isLoaded || !shouldLaunchShareMenu) {
			return;
		}
		shouldLaunchShareMenu = false;
		final NewPhotoActivity activity = (NewPhotoActivity) mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.mEffectsFragment.shareButtonClick();
			}
		});
	}

	// --- Touches ---

	public abstract void handleActionDown();

	public abstract void handlePanGesture(MotionEvent event);

	public abstract void handleRotationGesture(MotionEvent event);

	public abstract void handleScaleGesture(MotionEvent event);

	// --- Edit mode ---

	/**
	 * Shows the edit controls and starts editing the folder's face points.
	 */
	public void prepareEditMode() {
		mEditFace = readFaceFile();
		mEditStartFace = readFaceFile();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageDirPath + "/" + DataManager.PHOTO_FILE, options);
		mPhotoWidth = options.outWidth;
		mPhotoHeight = options.outHeight;
		mEditPoint = null;
		mIsEditMode = true;
		setViewVisibility(R.id.edit_control_view, View.VISIBLE);
	}

	public boolean isEditMode() {
		return mIsEditMode;
	}

	/**
	 * A touch on the GL view (viewWidth x viewHeight pixels) in edit mode: down takes the face
	 * point nearest to it, a move drags that point, up lets it go.
	 */
	public void editFacePoint(MotionEvent event, int viewWidth, int viewHeight) {
		if (mEditFace == null) {
			return;
		}
		int x = Math.round(event.getX() * mPhotoWidth / viewWidth);
		int y = Math.round(event.getY() * mPhotoHeight / viewHeight);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mEditPoint = nearestFacePoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEditPoint != null) {
				mEditPoint.set(x, y);
				engine.getGl2jniLib().editFacePoints(Engine.facePoints(mEditFace));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mEditPoint = null;
			break;
		}
	}

	/**
	 * A point at 0, 0 is an absent ear (the face file writes them so).
	 */
	private Point nearestFacePoint(int x, int y) {
		Point nearest = null;
		long nearestDistance = Long.MAX_VALUE;
		for (Point point : points(mEditFace)) {
			if (point == null || (point.x == 0 && point.y == 0)) {
				continue;
			}
			long dx = point.x - x;
			long dy = point.y - y;
			if (dx * dx + dy * dy < nearestDistance) {
				nearestDistance = dx * dx + dy * dy;
				nearest = point;
			}
		}
		return nearest;
	}

	private static Point[] points(FaceVectors face) {
		return new Point[] {face.leftEye, face.leftEar, face.rightEye, face.rightEar, face.mouth};
	}

	/**
	 * True once a face point moved further than a few photo pixels in this edit.
	 */
	public boolean didEditEnough() {
		if (mEditFace == null || mEditStartFace == null) {
			return false;
		}
		Point[] start = points(mEditStartFace);
		Point[] edited = points(mEditFace);
		for (int i = 0; i < start.length; i++) {
			if (start[i] == null || edited[i] == null) {
				continue;
			}
			long dx = edited[i].x - start[i].x;
			long dy = edited[i].y - start[i].y;
			if (dx * dx + dy * dy > MIN_EDIT_DISTANCE * MIN_EDIT_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the edited face points to the folder's face file and hands them to the engine.
	 */
	public void saveFeaturePoints() {
		writeFaceFile(mEditFace);
		engine.getGl2jniLib().editFacePoints(Engine.facePoints(mEditFace));
	}

	/**
	 * Hides the edit controls, leaves edit mode and lets touches through again.
	 */
	public void exitEditMode() {
		mIsEditMode = false;
		mEditPoint = null;
		final Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View controls = activity.findViewById(R.id.edit_control_view);
				if (controls != null) {
					controls.setVisibility(View.GONE);
				}
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});
	}

	/**
	 * Called on the main thread after edit mode ended with an applied edit.
	 */
	public abstract void postEdit();

	// --- Snapshot and export ---

	/**
	 * Asks for a snapshot of the next frame; hasTakenSnapshot tells when it is there.
	 */
	public void takeSnapshotForShare() {
		mSnapshot = null;
		mSnapshotRequested = true;
		engine.getGl2jniLib().prepareSnapshot();
	}

	public boolean hasTakenSnapshot() {
		return mSnapshot != null;
	}

	public void resetSnapshot() {
		mSnapshotRequested = false;
		mSnapshot = null;
	}

	boolean isSnapshotRequested() {
		return mSnapshotRequested;
	}

	void setSnapshot(Bitmap snapshot) {
		mSnapshotRequested = false;
		mSnapshot = snapshot;
	}

	/**
	 * The pixels of the frame being drawn, as the snapshot to share (called on the GL thread).
	 */
	public abstract Bitmap getPixels(int x, int y, int w, int h, GL10 gl);

	/**
	 * Writes the snapshot as the JPEG currentJpegName in the export folder and has the media
	 * scanner add it to the gallery.
	 */
	public void saveImageToGallery() {
		currentJpegName = EXPORT_PREFIX + System.currentTimeMillis() + ".jpg";
		File dir = new File(DataManager.getExportPath());
		dir.mkdirs();
		File file = new File(dir, currentJpegName);
		if (writeJpeg(mSnapshot, 90, file)) {
			MediaScannerConnection.scanFile(mContext, new String[] {file.getAbsolutePath()},
					new String[] {"image/jpeg"}, null);
		}
	}

	/**
	 * Has the engine record currentVideoAction into the export folder as currentVideoName, or as
	 * the GIF of the same name when isExportingGif; isSavingVideo is set until it is done.
	 */
	public void saveVideo() {
		setCurrentVideoParameters(currentVideoAction);
		currentVideoName = EXPORT_PREFIX + System.currentTimeMillis() + ".mp4";
		String exportPath = DataManager.getExportPath();
		new File(exportPath).mkdirs();
		// The share menu finds the GIF by the same replacement.
		String fileName = isExportingGif ? currentVideoName.replace("mp4", "gif") : currentVideoName;
		engine.getGl2jniLib().recordVideo(currentVideoAction, currentVideoLength, currentVideoDelay,
				getVideoSoundPath(currentVideoAction), exportPath + "/" + fileName, isExportingGif);
		// Set after the request, so a frame drawn in between cannot take the recording as ended.
		isSavingVideo = true;
	}

	public abstract int getRandomVideoAction();

	/**
	 * Sets currentVideoLength and currentVideoDelay for the action.
	 */
	protected abstract void setCurrentVideoParameters(int action);

	protected abstract String getVideoSoundPath(int action);
}
