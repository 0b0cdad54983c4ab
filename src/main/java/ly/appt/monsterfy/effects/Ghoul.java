/*
 * Describes the paid Ghoul effect as a PurchasableEffect. It uses the ghoul button image and
 * returns mode GHOUL for either isMale value. Its price is 0.99 and its SKU is monsterfy_ghoul,
 * and purchase tracking is inherited.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class Ghoul extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghoul_main_button;
    }

    @Override
    public String getTitle(){
        return "";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.GHOUL;
    }

    @Override
    public boolean isFree() {
        return false;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0.99;
    }

    @Override
    public String getSKU() {
        return "monsterfy_ghoul";
    }

}
