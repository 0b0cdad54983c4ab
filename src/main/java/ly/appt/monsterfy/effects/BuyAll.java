/*
 * Describes the bundle entry as a PurchasableEffect. It has the visible title "Buy all", mode
 * BUYALL, a price of 3.99 and its own SKU. Purchase state is inherited from PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class BuyAll extends PurchasableEffect {

    /**
     * Uses the same selection_circle drawable as Edit, not an effect-specific button.
     */
    @Override
    public int getImageResource() {
        return R.drawable.selection_circle;
    }

    @Override
    public String getTitle() {
        return "Buy all";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.BUYALL;
    }

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 3.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_buyall";
    }

}
