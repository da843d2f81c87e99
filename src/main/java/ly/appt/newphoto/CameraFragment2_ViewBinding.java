/*
 * Ties CameraFragment2's views to its fields by id and sends clicks on the capture, back, flip and
 * gallery buttons to its methods; unbind reverses every assignment and listener. The constructor
 * fails with an exception if a required view is missing or has the wrong type.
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

public class CameraFragment2_ViewBinding<T extends ly.appt.newphoto.CameraFragment2> implements Unbinder {
  /**
   * The fragment whose fields are filled; null after unbind, which makes a second unbind throw.
   */
  protected T target;

  /**
   * The capture button, kept so unbind can detach its listener.
   */
  private View view2131558529;

  /**
   * The back button, kept for unbind.
   */
  private View view2131558528;

  /**
   * The flip button, kept for unbind.
   */
  private View view2131558526;

  /**
   * The gallery button, kept for unbind.
   */
  private View view2131558530;

  @UiThread
  public CameraFragment2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cameraFragment2 = Utils.findRequiredViewAsType(source, R.id.cameraFragment2, "field 'cameraFragment2'", FrameLayout.class);
    // This view is looked up once and serves both as the field value and as the click source for
    // takePicture.
    view = Utils.findRequiredView(source, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture' and method 'takePicture'");
    target.mButtonPhotoCapture = Utils.castView(view, R.id.btn_photo_capture2, "field 'mButtonPhotoCapture'", ImageButton.class);
    view2131558529 = view;
    // The debouncing listener ignores clicks that arrive until the main thread's next turn, so a
    // fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back2, "field 'mBackButton' and method 'backClicked'");
    target.mBackButton = Utils.castView(view, R.id.btn_back2, "field 'mBackButton'", ImageButton.class);
    view2131558528 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera' and method 'flipCamera'");
    target.mButtonFlipCamera = Utils.castView(view, R.id.btn_photo_flip_camera2, "field 'mButtonFlipCamera'", ImageButton.class);
    view2131558526 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flipCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gallery2, "field 'mButtonGallery' and method 'galleryClicked'");
    target.mButtonGallery = Utils.castView(view, R.id.btn_gallery2, "field 'mButtonGallery'", ImageButton.class);
    view2131558530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.galleryClicked();
      }
    });
    // mPictureBox is bound as a plain View and gets no click handler.
    target.mPictureBox = Utils.findRequiredView(source, R.id.view_window2, "field 'mPictureBox'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views after they are gone.
    target.cameraFragment2 = null;
    target.mButtonPhotoCapture = null;
    target.mBackButton = null;
    target.mButtonFlipCamera = null;
    target.mButtonGallery = null;
    target.mPictureBox = null;

    // Listeners are removed so the views no longer reach the fragment through the click callbacks.
    view2131558529.setOnClickListener(null);
    view2131558529 = null;
    view2131558528.setOnClickListener(null);
    view2131558528 = null;
    view2131558526.setOnClickListener(null);
    view2131558526 = null;
    view2131558530.setOnClickListener(null);
    view2131558530 = null;

    this.target = null;
  }
}
