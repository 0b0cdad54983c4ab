/*
 * Describes a paid cyclops variant as a PurchasableEffect. It shows the cyclops_02 button image
 * and returns mode CYCLOPS1 for either isMale value. Its price is 0.99 and its SKU is
 * monsterfy_cyclops, and purchase state is inherited from PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class Cyclops1 extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_cyclops_02_main_button;
    }

    @Override
    public String getTitle(){
        return "";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.CYCLOPS1;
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
        return "monsterfy_cyclops";
    }

}
