package ly.appt.effectpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ly.appt.R;
import ly.appt.model.Effect;

/**
 * One entry of an EffectsHorizontalScrollView: the effect's image, a text over it, a lock mark
 * for effects not bought and the selection frame (child R.id.selectionView, GONE unless
 * selected). With its 2dp margins on each side an entry spans 68dp.
 */
public class EffectView extends FrameLayout {
	private final Effect mEffect;
	private final ImageView mImageView;
	private final TextView mCenterTextView;
	private final ImageView mLockImageView;
	private final View mSelectionView;

	public EffectView(Context context, Effect effect) {
		super(context);
		mEffect = effect;
		LayoutInflater.from(context).inflate(R.layout.effect_view, this, true);
		mImageView = (ImageView) findViewById(R.id.effect_image);
		mCenterTextView = (TextView) findViewById(R.id.center_text);
		mLockImageView = (ImageView) findViewById(R.id.lock_image);
		mSelectionView = findViewById(R.id.selectionView);

		mImageView.setImageResource(effect.getImageResource());

		int margin = Math.round(2 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin;
		params.rightMargin = margin;
		setLayoutParams(params);
	}

	public Effect getEffect() {
		return mEffect;
	}

	public void setCenterText(String text) {
		mCenterTextView.setText(text);
	}

	/**
	 * Shows or hides the lock mark.
	 */
	void setLocked(boolean locked) {
		mLockImageView.setVisibility(locked ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the selection frame.
	 */
	void showSelection(boolean selected) {
		mSelectionView.setVisibility(selected ? View.VISIBLE : View.GONE);
	}
}
