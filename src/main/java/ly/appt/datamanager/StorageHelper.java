package ly.appt.datamanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies the engine data bundled under the assets folder "blazar/" into the engine data folder,
 * reporting its progress to the splash screen, and deletes folders.
 */
public class StorageHelper {

	private static final String TAG = StorageHelper.class.getSimpleName();
	static final String ASSET_FOLDER = "blazar";

	private static volatile int progress = 0;
	private static volatile boolean finishedCopying = false;

	/**
	 * Runs on the caller's thread, which must not be the UI thread: DataManager.initialize calls it
	 * from the splash screen's background task.
	 */
	static void copyBundledData(Context context, File target) {
		progress = 0;
		finishedCopying = false;
		AssetManager assets = context.getAssets();
		List<String> files = new ArrayList<String>();
		try {
			listAssets(assets, ASSET_FOLDER, files);
			for (int i = 0; i < files.size(); i++) {
				String name = files.get(i);
				File out = new File(target, name.substring(ASSET_FOLDER.length() + 1));
				out.getParentFile().mkdirs();
				InputStream in = assets.open(name);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				progress = (i + 1) * 100 / files.size();
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not copy the engine data", e);
		}
		progress = 100;
		finishedCopying = true;
	}

	private static void listAssets(AssetManager assets, String path, List<String> files) throws IOException {
		String[] children = assets.list(path);
		if (children == null || children.length == 0) {
			// An asset file lists no children; the top folder itself is never taken as a file.
			if (!path.equals(ASSET_FOLDER)) {
				files.add(path);
			}
			return;
		}
		for (String child : children) {
			listAssets(assets, path + "/" + child, files);
		}
	}

	static void copy(InputStream in, File out) throws IOException {
		OutputStream os = new FileOutputStream(out);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} finally {
			os.close();
		}
	}

	/**
	 * 0 to 100.
	 */
	public static int getProgress() {
		return progress;
	}

	public static boolean getFinishedCopying() {
		return finishedCopying;
	}

	public static void deleteRecursive(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}
}
