/*
 * Describes the paid Alien effect as a PurchasableEffect. It supplies a button image, mode ALIEN,
 * a price of 0.99 and a store SKU. isPurchased and setPurchased are not overridden here, so
 * purchase state comes from PurchasableEffect.
 */
package ly.appt.monsterfy.effects;

import ly.appt.IAB.PurchasableEffect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class Alien extends PurchasableEffect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_alien_main_button;
    }

    @Override
    public String getTitle(){
        return "";
    }

    /**
     * isMale is ignored, so both values yield ALIEN.
     */
    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.ALIEN;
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
        return "monsterfy_alien";
    }

}
