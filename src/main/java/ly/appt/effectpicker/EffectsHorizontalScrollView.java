package ly.appt.effectpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import ly.appt.ALAppController;
import ly.appt.IAB.IABSupport;
import ly.appt.model.Effect;

/**
 * Horizontal row of EffectViews, one per effect, in the LinearLayout returned by getContainer().
 * A tap goes to the OnEffectClickListener; when it returns true the tapped effect becomes the
 * selected one.
 */
public class EffectsHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Told about taps on the entries. Returns true when the effect was taken, which selects it.
	 */
	public interface OnEffectClickListener {
		boolean onEffectClick(Effect effect, EffectView effectView);
	}

	private LinearLayout mContainer;
	private OnEffectClickListener mListener;

	public EffectsHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public EffectsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new HorizontalScrollView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public LinearLayout getContainer() {
		return mContainer;
	}

	public void setOnEffectClickListener(OnEffectClickListener listener) {
		mListener = listener;
	}

	/**
	 * Appends an EffectView for each effect, in order, with its lock mark set.
	 */
	public void addEffects(Effect[] effects) {
		for (final Effect effect : effects) {
			final EffectView effectView = new EffectView(getContext(), effect);
			effectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null && mListener.onEffectClick(effect, effectView)) {
						setSelectedEffect(effect);
					}
				}
			});
			mContainer.addView(effectView);
		}
		update();
	}

	/**
	 * Shows the selection frame of the entry whose effect is of the same class as effect, hides
	 * the others' and scrolls that entry into sight. With null no entry is selected.
	 */
	public void setSelectedEffect(Effect effect) {
		EffectView selected = null;
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			EffectView effectView = (EffectView) mContainer.getChildAt(i);
			boolean isSelected = selected == null && effect != null
					&& effectView.getEffect().getClass().equals(effect.getClass());
			effectView.showSelection(isSelected);
			if (isSelected) {
				selected = effectView;
			}
		}
		if (selected != null) {
			final EffectView target = selected;
			// Posted so that it runs once the entries have been laid out.
			post(new Runnable() {
				public void run() {
					scrollIntoSight(target);
				}
			});
		}
	}

	private void scrollIntoSight(EffectView effectView) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) effectView.getLayoutParams();
		int left = effectView.getLeft() - params.leftMargin;
		int right = effectView.getRight() + params.rightMargin;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int scrollX = getScrollX();
		if (left < scrollX) {
			scrollTo(left, getScrollY());
		} else if (right > scrollX + width) {
			scrollTo(right - width, getScrollY());
		}
	}

	/**
	 * Refreshes the lock marks: a paid effect is locked unless its SKU or the buy-all bundle was
	 * bought.
	 */
	public void update() {
		IABSupport iabSupport = IABSupport.getInstance();
		boolean didPurchaseAll = ALAppController.didPurchaseAll();
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			EffectView effectView = (EffectView) mContainer.getChildAt(i);
			Effect effect = effectView.getEffect();
			boolean locked = !effect.isFree() && !iabSupport.isPurchased(effect) && !didPurchaseAll;
			effectView.setLocked(locked);
		}
	}
}
