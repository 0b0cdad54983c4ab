/*
 * Builds Effect instances by reflection from class names in a string array resource. Any name that
 * fails is skipped, and the last result is stored in a static field.
 */
package ly.appt.monsterfy;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ly.appt.ApptlyApplication;
import ly.appt.model.Effect;

public class MonsterfyEffectFactory {
	public static Effect[] getEffects() {
		String[] class_names = ApptlyApplication
				.context().getResources()
				.getStringArray(R.array.effects);

		List<Effect> effects = new ArrayList<>(10);

		for(String class_name : class_names){
			try {
				Class clazz = Class.forName(class_name);
				// Each class needs a public no-argument constructor. Any failure, including a
				// failed cast to Effect, is logged and that name is skipped, so the array may be
				// empty.
				Effect effect = (Effect) clazz.getConstructor().newInstance();
                effects.add(effect);
			} catch (Exception e) {
				Log.w("MonsterEffectFactory", "Implementation for Effect "+class_name+" not found or is not correct", e);
			}
		}

        MonsterfyEffectFactory.effects = new Effect[effects.size()];
        effects.toArray(MonsterfyEffectFactory.effects);

		return MonsterfyEffectFactory.effects;
	}

    private static Effect[] effects = null;

}
