package ly.appt.model;

/**
 * Thrown by the purchase accessors of an Effect that is free, so has no price or purchase state.
 */
public class FreeEffectException extends Exception {

	public FreeEffectException() {
		super("The effect is free");
	}
}
