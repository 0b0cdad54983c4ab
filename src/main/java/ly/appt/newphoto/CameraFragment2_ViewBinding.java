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
 * Binds CameraFragment2's views and click handlers. Unlike CameraFragment's binding, it binds no
 * preview.
 */
public class CameraFragment2_ViewBinding<T extends CameraFragment2> implements Unbinder {
  protected T target;

  private View view2131558553;

  private View view2131558552;

  private View view2131558550;

  private View view2131558554;

  @UiThread
  public CameraFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id makes findRequiredView throw IllegalStateException, naming the field in the
    // message.
    target.cameraFragment2 = Utils.findRequiredViewAsType(source, R.id.cameraFragment2, "field 'cameraFragment2'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture'", ImageButton.class);
    // The view is kept so unbind can remove its listener.
    view2131558553 = view;
    // The debouncing listener drops a second click that arrives before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back2, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back2, "field 'mBackButton'", ImageButton.class);
    view2131558552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558550 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery2, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery2, "field 'mButtonGallery'", ImageButton.class);
    view2131558554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    target.mPictureBox = Utils.findRequiredView(source, R.id.faceFrame2, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the fragment's references to the inflated views.
    target.cameraFragment2 = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Removing the listeners drops the views' references back to the fragment.
    view2131558553.setOnClickListener(null);
    view2131558553 = null;
    view2131558552.setOnClickListener(null);
    view2131558552 = null;
    view2131558550.setOnClickListener(null);
    view2131558550 = null;
    view2131558554.setOnClickListener(null);
    view2131558554 = null;

    this.target = null;
  }
}
