/*
 * Describes the paid Medusa effect as a PurchasableEffect. It returns mode MEDUSA for either
 * isMale value, and its SKU is monsterfy_medusa. Purchase state is inherited from
 * PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class Medusa extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_medusa_main_button;
    }

    @Override
    public String getTitle(){
        return "";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.MEDUSA;
    }

    @Override
    public boolean isFree() {
        return false;
    }

    /**
     * At 1.99 this is above the 0.99 used by the other single paid effects.
     */
    @Override
    public double getPrice() throws FreeEffectException {
        return 1.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_medusa";
    }

}
