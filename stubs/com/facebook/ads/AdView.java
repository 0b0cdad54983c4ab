// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which cannot be had here:
// the banner view shows a plain placeholder instead of a served ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * A banner of the AdSize's height (as wide as its parent allows). Once loadAd is called it draws
 * a grey bar with the word "Ad"; after destroy it draws nothing.
 */
public class AdView extends View {

	private static final String TAG = "AdView";

	private final String placementId;
	private final AdSize adSize;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean loaded = false;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		this.adSize = adSize;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	public void loadAd() {
		Log.i(TAG, "loadAd: placeholder banner for placement " + placementId);
		loaded = true;
		setBackgroundColor(Color.LTGRAY);
		invalidate();
	}

	public void destroy() {
		Log.i(TAG, "destroy: placement " + placementId);
		loaded = false;
		setBackgroundColor(Color.TRANSPARENT);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (adSize.getWidth() * density + 0.5f);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = resolveSize((int) (adSize.getHeight() * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (loaded) {
			float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
		}
	}
}
