/*
 * Persists a chosen Effect and an int monster effect code in one file using Java object
 * serialization. read rebuilds them in the same order, object then int. When the file is missing
 * or cannot be read, it writes and returns defaults instead.
 */
package ly.appt.monsterfy;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import ly.appt.blazar.EffectFile;
import ly.appt.model.Effect;

/**
 * Class to store and read parameters for a specific effect into a file.
 */
class MonsterfyEffectFile extends EffectFile {

	/**
	 * Effect code; defaults to MonsterfyModel.GHOST when no valid file exists.
	 */
	protected int monster_effect;

	MonsterfyEffectFile(Effect effect, int monster_effect){
		super(effect, true);

		this.monster_effect = monster_effect;
	}

	@Override
	public void writeFile(String f) {
		File file = new File(f);

		// Any old file is removed first, and the result of delete is ignored.
		if (file.exists()) {
			file.delete();
		}

		ObjectOutputStream output = null;
		try {

			output = new ObjectOutputStream(
					new FileOutputStream(file));

			output.writeObject(effect);
			output.writeInt(monster_effect);
			output.flush();
		} catch (Exception e) {
			// Failures are only logged, so the file may be left partial or missing.
			Log.e("MonsterfyEffectFile", "Could not record effect", e);
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception ex) {
				Log.e("MonsterfyEffectFile", "Could not close ObjectInputStream", ex);
			}
		}
	}

	private static MonsterfyEffectFile createDefaultEffectFile(String f) {
		Effect[] effects = MonsterfyEffectFactory.getEffects();
		// Needs at least one effect from the factory; the first one becomes the default.
		MonsterfyEffectFile effect_file = new MonsterfyEffectFile(effects[0], MonsterfyModel.GHOST);
		effect_file.writeFile(f);

		return effect_file;
	}

	public static MonsterfyEffectFile read(String f) {
		File file = new File(f);
		if(!file.exists()) {
			Log.i("MonsterfyEffectFile", "Could not find an effect file. Setting defaults.");
			// A missing file is created at once with default values, so later reads find it.
			return createDefaultEffectFile(f);
		}

		FileInputStream stream = null;
		ObjectInputStream input = null;
		try {

			stream = new FileInputStream(file);
			input = new ObjectInputStream(stream);

            Effect effect = (Effect) input.readObject();
            int monster_effect = input.readInt();

			return new MonsterfyEffectFile(effect, monster_effect);

		} catch (Exception e) {
			Log.e("MonsterfyEffectFile", "Could not read effect file", e);
			// Any read failure, such as a corrupt file or an incompatible class, overwrites the
			// file with defaults.
			return createDefaultEffectFile(f);
		} finally {
			try {
				// Closing the ObjectInputStream also closes the FileInputStream. The stream is
				// closed directly only when the ObjectInputStream was never built.
				if (input != null) {
					input.close();
				} else if (stream != null) {
					stream.close();
				}
			} catch (Exception ex) {
				Log.e("MonsterfyEffectFile", "Could not close ObjectInputStream", ex);
			}
		}
	}
}
