/*
 * Binds EyesAndMouthFragment's views with Butter Knife. The constructor finds the photo and marker
 * views by id, stores them in the target's fields, and sends taps on the back and next buttons to
 * backClicked and onNextClick. unbind undoes all of this, and it can run only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.EyesAndMouthView;
import ly.appt.R;

/**
 * Binds EyesAndMouthFragment's photo, its marker view and its back and next buttons.
 */
public class EyesAndMouthFragment_ViewBinding<T extends EyesAndMouthFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the back button's listener.
   */
  private View view2131558543;

  private View view2131558573;

  @UiThread
  public EyesAndMouthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field or method in the error raised when the id has no view.
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImageView'", ImageView.class);
    target.mEyesAndMouthTouchView = Utils.findRequiredViewAsType(source, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'", EyesAndMouthView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backClicked'");
    view2131558543 = view;
    // A debouncing listener ignores taps that arrive before the last one has been handled, so a
    // double tap calls backClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    view2131558573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.previewImageView = null;
    target.mEyesAndMouthTouchView = null;

    // Removing the listeners drops their references to target, so the views no longer hold the
    // fragment.
    view2131558543.setOnClickListener(null);
    view2131558543 = null;
    view2131558573.setOnClickListener(null);
    view2131558573 = null;

    this.target = null;
  }
}
