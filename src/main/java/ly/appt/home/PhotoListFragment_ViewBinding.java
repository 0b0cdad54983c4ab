/*
 * Connects PhotoListFragment's two view fields and its @OnClick methods to the fragment's inflated
 * layout. The constructor looks up each required view, assigns mListView and cameraButton, and
 * attaches a DebouncingOnClickListener that calls the matching fragment method. Each clicked view
 * is kept in its own field so unbind can detach its listener; unbind then clears the fragment
 * fields and the target.
 */
package ly.appt.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class PhotoListFragment_ViewBinding<T extends PhotoListFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null target marks the bindings as cleared.
   */
  protected T target;

  private View view2131558599;

  private View view2131558598;

  private View view2131558594;

  private View view2131558596;

  private View view2131558585;

  private View view2131558586;

  private View view2131558587;

  private View view2131558588;

  @UiThread
  public PhotoListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from source. The description string
    // names the field in that error.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_photos, "field 'mListView'", ListView.class);
    View view;
    // btn_camera is both a bound field and a click target, so it is looked up once and then cast
    // to ImageButton.
    view = Utils.findRequiredView(source, R.id.btn_camera, "field 'cameraButton' and method 'onCameraClicked'");
    target.cameraButton = Utils.castView(view, R.id.btn_camera, "field 'cameraButton'", ImageButton.class);
    view2131558599 = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsButton, "method 'onSettingsClicked'");
    view2131558598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_store, "method 'onStoreClicked'");
    view2131558594 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_promo, "method 'onPromoButtonClicked'");
    view2131558596 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPromoButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.moreAppsButton, "method 'onMoreAppsClicked'");
    view2131558585 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreAppsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.supportButton, "method 'onSupportClicked'");
    view2131558586 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tosButton, "method 'onToSClicked'");
    view2131558587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToSClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacyButton, "method 'onPrivacyClicked'");
    view2131558588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of dereferencing fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;
    target.cameraButton = null;

    // Removing each listener drops the view's reference back to the fragment through the anonymous
    // class.
    view2131558599.setOnClickListener(null);
    view2131558599 = null;
    view2131558598.setOnClickListener(null);
    view2131558598 = null;
    view2131558594.setOnClickListener(null);
    view2131558594 = null;
    view2131558596.setOnClickListener(null);
    view2131558596 = null;
    view2131558585.setOnClickListener(null);
    view2131558585 = null;
    view2131558586.setOnClickListener(null);
    view2131558586 = null;
    view2131558587.setOnClickListener(null);
    view2131558587 = null;
    view2131558588.setOnClickListener(null);
    view2131558588 = null;

    this.target = null;
  }
}
