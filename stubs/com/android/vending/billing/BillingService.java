/*
 * Stand-in for the store's in-app billing service, which cannot be had here. It answers as a store
 * whose user never pays: a purchase request is answered "user cancelled" unless the SKU is already
 * owned, and nothing is owned unless a test's own call to markPurchased says so.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingService {
	/** The purchase went through. */
	public static final int RESULT_OK = 0;
	/** The user cancelled the purchase or did not pay. */
	public static final int RESULT_USER_CANCELED = 1;
	/** The SKU was bought before. */
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> sOwnedSkus = new HashSet<String>();

	/**
	 * SKUs the user owns.
	 */
	public static synchronized List<String> getPurchases() {
		return new ArrayList<String>(sOwnedSkus);
	}

	/**
	 * Asks the store to sell sku; the store's buy screen would run over activity. Nobody pays
	 * here, so the answer is RESULT_ITEM_ALREADY_OWNED for an owned SKU and RESULT_USER_CANCELED
	 * otherwise.
	 */
	public static synchronized int purchase(Activity activity, String sku) {
		if (sOwnedSkus.contains(sku)) {
			return RESULT_ITEM_ALREADY_OWNED;
		}
		return RESULT_USER_CANCELED;
	}

	/**
	 * For tests only: records sku as bought.
	 */
	public static synchronized void markPurchased(String sku) {
		sOwnedSkus.add(sku);
	}

	/**
	 * For tests only: forgets every purchase.
	 */
	public static synchronized void reset() {
		sOwnedSkus.clear();
	}
}
