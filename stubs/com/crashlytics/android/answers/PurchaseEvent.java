// Stand-in for the Crashlytics Answers analytics SDK (com.crashlytics.android.answers), which
// cannot be had here: a purchase event as Answers.logPurchase takes it.
package com.crashlytics.android.answers;

/**
 * A purchase, with no further details.
 */
public class PurchaseEvent {

	@Override
	public String toString() {
		return "PurchaseEvent";
	}
}
