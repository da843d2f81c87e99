/*
 * Ties CameraFragment's views, including the Preview, to its fields by id and sends clicks on the
 * capture, back, flip and gallery buttons to takePicture, backClicked, flipCamera and
 * galleryClicked. unbind reverses each assignment and listener, and a second unbind throws.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class CameraFragment_ViewBinding<T extends CameraFragment> implements Unbinder {
  /**
   * The fragment being filled; unbind sets it to null.
   */
  protected T target;

  /**
   * The capture button, kept only so unbind can remove its listener.
   */
  private View view2131558520;

  /**
   * The back button, kept for unbind.
   */
  private View view2131558519;

  /**
   * The flip button, kept for unbind.
   */
  private View view2131558517;

  /**
   * The gallery button, kept for unbind.
   */
  private View view2131558521;

  @UiThread
  public CameraFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cameraFragment = Utils.findRequiredViewAsType(source, R.id.cameraFragment, "field 'cameraFragment'", RelativeLayout.class);
    // mPreview must be a Preview; a view of another type under this id makes the lookup throw.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", Preview.class);
    // The same view becomes the field and the click source, so the field and the listener always
    // refer to one button.
    view = Utils.findRequiredView(source, R.id.btn_photo_capture, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture, "field 'mButtonPhotoCapture'", ImageButton.class);
    view2131558520 = view;
    // The debouncing listener collapses rapid repeat taps into a single takePicture call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back, "field 'mBackButton'", ImageButton.class);
    view2131558519 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery, "field 'mButtonGallery'", ImageButton.class);
    view2131558521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    // mPictureBox is bound as a plain View with no click handler.
    target.mPictureBox = Utils.findRequiredView(source, R.id.view_window, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, the fragment's view fields are all null, so code running after unbind must not
    // touch them.
    target.cameraFragment = null;
    target.mPreview = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Each listener is detached before the stored view reference is dropped.
    view2131558520.setOnClickListener(null);
    view2131558520 = null;
    view2131558519.setOnClickListener(null);
    view2131558519 = null;
    view2131558517.setOnClickListener(null);
    view2131558517 = null;
    view2131558521.setOnClickListener(null);
    view2131558521 = null;

    this.target = null;
  }
}
