/*
 * Wires ProductInterstitialFragment's title, description and image scroller fields and its two
 * answer buttons to an inflated layout when ButterKnife.bind runs. The constructor fetches each
 * view by id, throwing if one is absent or of the wrong type, and routes the no and yes buttons to
 * onNoClick and onYesClick. unbind detaches the listeners, clears the fields and the target, and
 * may run only once.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.R;

public class ProductInterstitialFragment_ViewBinding<T extends ProductInterstitialFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the button listeners: the first is the no button, the second the yes
   * button.
   */
  private View view2131558580;

  private View view2131558581;

  @UiThread
  public ProductInterstitialFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    // The fragment reads this scroller in its touch listener and auto-scroll, which expect it set
    // until unbind nulls it.
    target.productImageScrollView = Utils.findRequiredViewAsType(source, R.id.productImageScrollView, "field 'productImageScrollView'", HorizontalScrollView.class);
    view2131558580 = Utils.findRequiredView(source, R.id.nobutton, "method 'onNoClick'");
    // Debouncing ignores repeat clicks until a later main-thread pass, so one answer is reported
    // to the listener per tap.
    view2131558580.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
    view2131558581 = Utils.findRequiredView(source, R.id.yesbutton, "method 'onYesClick'");
    view2131558581.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYesClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleTextView = null;
    target.descriptionTextView = null;
    target.productImageScrollView = null;

    view2131558580.setOnClickListener(null);
    view2131558580 = null;
    view2131558581.setOnClickListener(null);
    view2131558581 = null;

    this.target = null;
  }
}
