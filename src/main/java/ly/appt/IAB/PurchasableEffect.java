/*
 * Base for effects that track purchase state in memory and cache their subclass-supplied SKU at
 * construction.
 */
package ly.appt.IAB;

import ly.appt.model.Effect;

public abstract class PurchasableEffect implements Effect{
	
	protected boolean mIsPurchased = false;
	protected String mSKU = "";
	
	protected PurchasableEffect()
	{
		super();
		// This calls the subclass override before that subclass's own fields are initialized, so
		// getSKU must not depend on them.
		mSKU = getSKU();
	}
	
	@Override
	public boolean isPurchased()
	{
		return mIsPurchased;
	}
	
	@Override
	public void setPurchased(boolean purchased)
	{
		mIsPurchased = purchased;
	}
	
	@Override
	abstract public String getSKU();



}
