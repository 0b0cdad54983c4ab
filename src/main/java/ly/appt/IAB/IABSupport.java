package ly.appt.IAB;

import android.app.Activity;

import com.android.vending.billing.BillingService;

import java.util.HashSet;
import java.util.Set;

import ly.appt.model.Effect;

/**
 * In-app purchases of effects through the store's billing service. The owned SKUs are asked from
 * the store each time getInstance is called.
 */
public class IABSupport {
	
	private static IABSupport sInstance;
	
	private volatile Set<String> mOwnedSkus = new HashSet<String>();
	
	private IABSupport()
	{
		super();
	}
	
	public static synchronized IABSupport getInstance()
	{
		if (sInstance == null) {
			sInstance = new IABSupport();
		}
		sInstance.mOwnedSkus = new HashSet<String>(BillingService.getPurchases());
		return sInstance;
	}
	
	/**
	 * True when the store reports the effect's SKU as owned.
	 */
	public boolean isPurchased(Effect effect)
	{
		return mOwnedSkus.contains(effect.getSKU());
	}
	
	/**
	 * True when anything at all was bought.
	 */
	public boolean hasPurchases()
	{
		return !mOwnedSkus.isEmpty();
	}
	
	/**
	 * Asks the store to sell the effect's SKU. Bought: callback.success(); owned before:
	 * callback.restore(); cancelled or not paid: callback.error().
	 */
	public void purchaseEffect(Activity activity, Effect effect, IABSupportCallback callback)
	{
		String sku = effect.getSKU();
		int response = BillingService.purchase(activity, sku);
		if (response == BillingService.RESULT_OK) {
			addOwnedSku(sku);
			callback.success();
		} else if (response == BillingService.RESULT_ITEM_ALREADY_OWNED) {
			addOwnedSku(sku);
			callback.restore();
		} else {
			callback.error();
		}
	}
	
	private void addOwnedSku(String sku)
	{
		Set<String> owned = new HashSet<String>(mOwnedSkus);
		owned.add(sku);
		mOwnedSkus = owned;
	}

}
