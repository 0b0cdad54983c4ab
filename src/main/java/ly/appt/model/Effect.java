package ly.appt.model;

import java.io.Serializable;

/**
 * One entry of the effect picker: a monster the engine can apply, or a special entry (Edit, Buy
 * all). Serializable because the effect file of a monster's folder stores the chosen effect.
 */
public interface Effect extends Serializable {

	int getImageResource();

	String getTitle();

	/**
	 * The engine's effect code for this entry.
	 */
	int getEffectMode(boolean isMale);

	boolean isFree();

	/**
	 * Free effects have no price and throw.
	 */
	double getPrice() throws FreeEffectException;

	String getSKU();

	/**
	 * Free effects keep no purchase state and throw.
	 */
	boolean isPurchased() throws FreeEffectException;

	void setPurchased(boolean isPurchased) throws FreeEffectException;
}
