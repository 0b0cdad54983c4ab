package ly.appt.model;

import ly.appt.monsterfy.MonsterfyEffectFactory;

/**
 * Gives the library the effects of the app it is built into.
 */
public class AppEffectFactory {

	/**
	 * The app's effects in picker order; a new instance of each on every call.
	 */
	public static Effect[] getEffects() {
		return MonsterfyEffectFactory.getEffects();
	}
}
