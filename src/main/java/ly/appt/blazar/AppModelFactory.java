package ly.appt.blazar;

import android.content.Context;
import android.graphics.Bitmap;

import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.monsterfy.MonsterfyModel;

/**
 * Builds the app's Model for the effects screen.
 */
public class AppModelFactory {

	/**
	 * A model for a new photo: the folder at path is emptied and receives the photo, its face
	 * points, the effect file and a thumbnail.
	 */
	public static Model create(Context context, String path, Bitmap bitmap, FaceVectors face,
			Effect effect, boolean isMale) {
		Model model = new MonsterfyModel(context, path, bitmap, face, effect, isMale);
		model.writeFiles();
		return model;
	}

	/**
	 * A model for the monster saved in the folder at path.
	 */
	public static Model load(Context context, String path) {
		return new MonsterfyModel(context, path);
	}
}
