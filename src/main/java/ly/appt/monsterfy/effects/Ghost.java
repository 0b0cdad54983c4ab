/*
 * Describes the free Ghost effect: a fixed ghost button image, mode GHOST for either isMale value,
 * a price of 0 and an empty SKU. Asking for or setting its purchase state throws
 * FreeEffectException, so callers must check isFree first.
 */
package ly.appt.monsterfy.effects;

import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;
import ly.appt.monsterfy.MonsterfyModel;
import ly.appt.monsterfy.R;

public class Ghost implements Effect {

    @Override
    public int getImageResource() {
        return R.drawable.monsterfy_effect_ghost_main_button;
    }

    @Override
    public String getTitle(){
        return "";
    }

    @Override
    public int getEffectMode(boolean isMale) {
        return MonsterfyModel.GHOST;
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public double getPrice() throws FreeEffectException {
        return 0;
    }

    @Override
    public String getSKU() {
        return "";
    }

    /**
     * Throws on every call; no purchased flag is stored for this effect.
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
