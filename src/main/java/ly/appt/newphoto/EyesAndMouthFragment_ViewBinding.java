/*
 * Wires EyesAndMouthFragment's annotated field and click methods to an inflated layout when
 * ButterKnife.bind(this, view) is called. The constructor fetches the touch view and four buttons
 * by id; each lookup throws if the view is absent or of the wrong type, with the quoted text
 * naming the field or method. unbind undoes every link and clears target, so it may run only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.EyesAndMouthView;
import ly.appt.R;

public class EyesAndMouthFragment_ViewBinding<T extends EyesAndMouthFragment> implements Unbinder {
  protected T target;

  /**
   * Each button is kept so unbind can detach its listener; these four fields map to back, he-wolf,
   * she-wolf and Next, in that order of assignment.
   */
  private View view2131558519;

  private View view2131558564;

  private View view2131558563;

  private View view2131558565;

  @UiThread
  public EyesAndMouthFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mEyesAndMouthTouchView = Utils.findRequiredViewAsType(source, R.id.eyes_and_mouth_touch_view, "field 'mEyesAndMouthTouchView'", EyesAndMouthView.class);
    view2131558519 = Utils.findRequiredView(source, R.id.btn_back, "method 'backClicked'");
    // The debouncing listener ignores further clicks until the main thread runs a later pass, so a
    // double tap cannot trigger a handler twice.
    view2131558519.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClicked();
      }
    });
    view2131558564 = Utils.findRequiredView(source, R.id.btn_he_wolf, "method 'onHeWolfClick'");
    view2131558564.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeWolfClick();
      }
    });
    view2131558563 = Utils.findRequiredView(source, R.id.btn_she_wolf, "method 'onSheWolfClick'");
    view2131558563.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSheWolfClick();
      }
    });
    view2131558565 = Utils.findRequiredView(source, R.id.btn_next, "method 'onNextClick'");
    // Next and she-wolf both end in nextStep(false) on the fragment.
    view2131558565.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEyesAndMouthTouchView = null;

    view2131558519.setOnClickListener(null);
    view2131558519 = null;
    view2131558564.setOnClickListener(null);
    view2131558564 = null;
    view2131558563.setOnClickListener(null);
    view2131558563 = null;
    view2131558565.setOnClickListener(null);
    view2131558565 = null;

    // Dropping the target releases the fragment and marks the bindings as cleared for the check
    // above.
    this.target = null;
  }
}
