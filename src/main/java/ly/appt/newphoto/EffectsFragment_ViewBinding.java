/*
 * Connects an EffectsFragment to its layout. It stores the GL view, a placeholder view, the share
 * and apply buttons, four scroll views and a tutorial image in the fragment's fields. The two
 * buttons get debounced listeners calling shareButtonClick and editApplyButtonClick. unbind clears
 * every field and both listeners.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.GLView;
import ly.appt.R;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

/**
 * The target is kept so unbind can null its fields; a null target means the binding has already
 * been cleared.
 */
public class EffectsFragment_ViewBinding<T extends EffectsFragment> implements Unbinder {
  protected T target;

  /**
   * Only the two clickable views are remembered, so unbind can remove their listeners.
   */
  private View view2131558559;

  private View view2131558569;

  @UiThread
  public EffectsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws while binding, so the layout must provide
    // every view bound here.
    target.mGlView = Utils.findRequiredViewAsType(source, R.id.glTestView, "field 'mGlView'", GLView.class);
    // The preview id is bound as an untyped View, so any view class is accepted there.
    target.mPlaceHolder = Utils.findRequiredView(source, R.id.preview, "field 'mPlaceHolder'");
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'shareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ImageButton.class);
    view2131558559 = view;
    // Clicks are debounced: later taps are ignored until a re-enable posted to the main thread
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_apply_button, "field 'editApplyButton' and method 'editApplyButtonClick'");
    target.editApplyButton = Utils.castView(view, R.id.edit_apply_button, "field 'editApplyButton'", ImageButton.class);
    view2131558569 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editApplyButtonClick();
      }
    });
    // The four scroll views share one class and differ only by id; swapping ids in the layout
    // would swap their roles without any error.
    target.mEffectsHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mDetailHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mMixHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mVideoHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mTapTutorialImageView = Utils.findRequiredViewAsType(source, R.id.tapTutorialImage, "field 'mTapTutorialImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws an IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGlView = null;
    target.mPlaceHolder = null;
    target.shareButton = null;
    target.editApplyButton = null;
    target.mEffectsHorizontalScrollView = null;
    target.mDetailHorizontalScrollView = null;
    target.mMixHorizontalScrollView = null;
    target.mVideoHorizontalScrollView = null;
    target.mTapTutorialImageView = null;

    // Listeners are removed so the buttons no longer refer to the fragment.
    view2131558559.setOnClickListener(null);
    view2131558559 = null;
    view2131558569.setOnClickListener(null);
    view2131558569 = null;

    this.target = null;
  }
}
