/*
 * Connects a CameraFragment to its inflated layout. The constructor finds each required view by id
 * and stores it in the fragment's fields. The four buttons get debounced listeners that call
 * takePicture, backClicked, flipCamera and galleryClicked. unbind undoes all of this.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

/**
 * Created by ButterKnife.bind in CameraFragment.onCreateView.
 */
public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  protected T target;

  /**
   * The four clickable views are kept here only so unbind can detach their listeners.
   */
  private View view2131558544;

  private View view2131558543;

  private View view2131558541;

  private View view2131558545;

  /**
   * The required-view lookups throw if an id is missing from the layout, and the casts throw if a
   * view has the wrong type, so the layout must contain all seven views.
   */
  @UiThread
  public CameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cameraFragment = Utils.findRequiredViewAsType(source, R.id.cameraFragment, "field 'cameraFragment'", FrameLayout.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", Preview.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture, "field 'mButtonPhotoCapture'", ImageButton.class);
    view2131558544 = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // has run, which keeps one tap from capturing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back, "field 'mBackButton'", ImageButton.class);
    view2131558543 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery, "field 'mButtonGallery'", ImageButton.class);
    view2131558545 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    // Bound as a plain View, with no type check.
    target.mPictureBox = Utils.findRequiredView(source, R.id.faceFrame, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraFragment = null;
    target.mPreview = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbinding.
    view2131558544.setOnClickListener(null);
    view2131558544 = null;
    view2131558543.setOnClickListener(null);
    view2131558543 = null;
    view2131558541.setOnClickListener(null);
    view2131558541 = null;
    view2131558545.setOnClickListener(null);
    view2131558545 = null;

    // Clearing the target marks this binding as used up for the check above.
    this.target = null;
  }
}
