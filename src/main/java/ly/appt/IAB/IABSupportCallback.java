package ly.appt.IAB;

/**
 * Outcome of IABSupport.purchaseEffect.
 */
public interface IABSupportCallback {
	
	/** The effect was bought. */
	void success();
	
	/** The purchase was cancelled or not paid; the effect stays locked. */
	void error();
	
	/** The effect was already owned. */
	void restore();

}
