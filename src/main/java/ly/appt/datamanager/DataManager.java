package ly.appt.datamanager;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import ly.appt.ALAppController;
import ly.appt.ApptlyApplication;

/**
 * Keeps the monsters on disk. Each monster is a folder in the monsters folder, named by the time it
 * was saved; the folder "working" beside them holds the monster being made or edited.
 */
public class DataManager {

	private static final String TAG = DataManager.class.getSimpleName();

	/** The files of a monster's folder. */
	public static final String PHOTO_FILE = "photo.jpg";
	public static final String FACE_FILE = "face";
	public static final String EFFECT_FILE = "effect";
	public static final String THUMBNAIL_FILE = "thumbnail.jpg";

	static final String WORKING_FOLDER = "working";

	private static boolean initialized = false;

	/**
	 * Makes the folders and copies the bundled engine data. Called off the UI thread.
	 */
	public static void initialize(Context context) {
		getMonstersDir().mkdirs();
		new File(getWorkingImagePath()).mkdirs();
		new File(getExportPath()).mkdirs();
		File blazar = new File(getBlazarPath());
		blazar.mkdirs();
		initialized = true;
		StorageHelper.copyBundledData(context, blazar);
	}

	private static File getMonstersDir() {
		return new File(ApptlyApplication.context().getFilesDir(), "monsters");
	}

	/**
	 * Null before initialize; else the working folder, then the saved monsters, newest first.
	 */
	public static File[] getAllImageDirs() {
		if (!initialized) {
			return null;
		}
		File[] saved = getMonstersDir().listFiles();
		if (saved == null) {
			saved = new File[0];
		}
		Arrays.sort(saved, Collections.reverseOrder());
		File[] dirs = new File[saved.length + 1];
		dirs[0] = new File(getWorkingImagePath());
		int i = 1;
		for (File dir : saved) {
			if (dir.isDirectory() && !dir.getName().equals(WORKING_FOLDER)) {
				dirs[i++] = dir;
			}
		}
		return Arrays.copyOf(dirs, i);
	}

	public static String getWorkingImagePath() {
		return new File(getMonstersDir(), WORKING_FOLDER).getPath();
	}

	/**
	 * Where shared photos, videos and GIFs are written.
	 */
	public static String getExportPath() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				ALAppController.getAppName()).getPath();
	}

	/**
	 * The engine data folder, ending in "/".
	 */
	public static String getBlazarPath() {
		return new File(ApptlyApplication.context().getFilesDir(), "blazar").getPath() + "/";
	}

	/**
	 * Makes the working folder a copy of the saved monster at path.
	 */
	public static void loadWorkingImage(String path) {
		File working = new File(getWorkingImagePath());
		StorageHelper.deleteRecursive(working);
		working.mkdirs();
		copyFiles(new File(path), working);
	}

	/**
	 * Saves the working folder as a new monster.
	 */
	public static void saveWorkingImage() {
		File dir = new File(getMonstersDir(), String.valueOf(System.currentTimeMillis()));
		dir.mkdirs();
		copyFiles(new File(getWorkingImagePath()), dir);
	}

	/**
	 * Writes the working folder's files over the saved monster in dir.
	 */
	public static void saveWorkingImage(File dir) {
		copyFiles(new File(getWorkingImagePath()), dir);
	}

	/**
	 * Writes only the working face points over those of the saved monster in dir.
	 */
	public static void saveWorkingFeaturePoints(File dir) {
		copyFile(new File(getWorkingImagePath(), FACE_FILE), new File(dir, FACE_FILE));
	}

	private static void copyFiles(File from, File to) {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				copyFile(file, new File(to, file.getName()));
			}
		}
	}

	private static void copyFile(File from, File to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				StorageHelper.copy(in, to);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not copy " + from, e);
		}
	}
}
