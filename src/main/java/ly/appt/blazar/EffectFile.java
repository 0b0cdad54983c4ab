package ly.appt.blazar;

import ly.appt.model.Effect;

/**
 * The file in a monster's folder that records which effect it wears. Subclasses add the
 * parameters their engine needs and write them after the effect.
 */
public abstract class EffectFile {

	public Effect effect;

	/**
	 * True when the file carries parameters of the app's own after the effect.
	 */
	protected boolean hasParameters;

	protected EffectFile(Effect effect, boolean hasParameters) {
		this.effect = effect;
		this.hasParameters = hasParameters;
	}

	/**
	 * Writes the effect, and the parameters if any, to the file at path f.
	 */
	public abstract void writeFile(String f);
}
