/*
 * Supplies a free entry whose title is read at call time from the app string resource action_edit.
 * It has no price, no SKU and no purchase state.
 */
package ly.appt.monsterfy.effects;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

/**
 * Free entry. It shares the selection_circle image with BuyAll and returns mode EDIT for either
 * isMale value.
 */
public class Edit implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    /**
     * getString resolves against the current resources, so the title follows the device locale,
     * unlike the literal titles of the other effects. It needs ApptlyApplication.context() to be
     * available when this is called.
     */
    @Override
    public String getTitle() {
        return ApptlyApplication.context().getString(R.string.action_edit);
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.EDIT;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0.0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * Both purchase-state methods always throw FreeEffectException, so callers must check isFree
     * before calling either one.
     */
    @Override
    public boolean isPurchased() throws FreeEffectException {
        throw new FreeEffectException();
    }

    @Override
    public void setPurchased(boolean isPurchased) throws FreeEffectException {
        throw new FreeEffectException();
    }

}
