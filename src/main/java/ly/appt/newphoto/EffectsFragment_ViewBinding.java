/*
 * Ties EffectsFragment's GL view, placeholder, buttons, scroll views, radio buttons and info image
 * to its fields by id. Clicks on the save, delete, share and apply buttons are sent to their
 * handler methods. unbind nulls all 14 fields, detaches the 4 listeners and clears target. The
 * radio buttons and scroll views are only assigned here; any listeners on them must be set
 * elsewhere.
 */
package ly.appt.newphoto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ly.appt.GLView;
import ly.appt.R;
import ly.appt.effectpicker.EffectsHorizontalScrollView;

public class EffectsFragment_ViewBinding<T extends EffectsFragment> implements Unbinder {
  /**
   * The fragment being filled; null after unbind.
   */
  protected T target;

  /**
   * The save button, kept so unbind can remove its listener.
   */
  private View view2131558539;

  /**
   * The delete button, kept for unbind.
   */
  private View view2131558538;

  /**
   * The share button, kept for unbind.
   */
  private View view2131558536;

  /**
   * The apply button, kept for unbind.
   */
  private View view2131558548;

  @UiThread
  public EffectsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // mGlView must be a GLView, or the lookup throws.
    target.mGlView = Utils.findRequiredViewAsType(source, R.id.glTestView, "field 'mGlView'", GLView.class);
    // mPlaceHolder is the view with id preview, bound as a plain View with no type check.
    target.mPlaceHolder = Utils.findRequiredView(source, R.id.preview, "field 'mPlaceHolder'");
    // buttonSave is a Button, while the other three click targets are ImageButtons; a view of the
    // wrong type under an id makes castView throw.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'buttonSaveClick'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    view2131558539 = view;
    // The debouncing listener turns a rapid double tap into one buttonSaveClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'buttonDeleteClick'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", ImageButton.class);
    view2131558538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDeleteClick();
      }
    });
    // shareButtonClick runs on a click of the shareButton view.
    view = Utils.findRequiredView(source, R.id.shareButton, "field 'shareButton' and method 'shareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.shareButton, "field 'shareButton'", ImageButton.class);
    view2131558536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareButtonClick();
      }
    });
    // editApplyButtonClick runs on a click of the edit_apply_button view.
    view = Utils.findRequiredView(source, R.id.edit_apply_button, "field 'editApplyButton' and method 'editApplyButtonClick'");
    target.editApplyButton = Utils.castView(view, R.id.edit_apply_button, "field 'editApplyButton'", ImageButton.class);
    view2131558548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editApplyButtonClick();
      }
    });
    // All four scroll views share the type EffectsHorizontalScrollView and differ only by id.
    target.mEffectsHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.effects_scroll_view, "field 'mEffectsHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mDetailHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.detail_scroll_view, "field 'mDetailHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mMixHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.mix_scroll_view, "field 'mMixHorizontalScrollView'", EffectsHorizontalScrollView.class);
    target.mVideoHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.video_scroll_view, "field 'mVideoHorizontalScrollView'", EffectsHorizontalScrollView.class);
    // The radio buttons get no listeners here.
    target.effectRadioButton = Utils.findRequiredViewAsType(source, R.id.effectRadioButton, "field 'effectRadioButton'", RadioButton.class);
    target.crossEffectRadioButton = Utils.findRequiredViewAsType(source, R.id.crossEffectRadioButton, "field 'crossEffectRadioButton'", RadioButton.class);
    target.videoEffectRadioButton = Utils.findRequiredViewAsType(source, R.id.videoEffectRadioButton, "field 'videoEffectRadioButton'", RadioButton.class);
    // The field name infoImageVidew must match the fragment's field as spelled, and it is bound
    // from the infoImageView id.
    target.infoImageVidew = Utils.findRequiredViewAsType(source, R.id.infoImageView, "field 'infoImageVidew'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // All 14 fields are nulled, so code in the fragment running after unbind must not use them.
    target.mGlView = null;
    target.mPlaceHolder = null;
    target.buttonSave = null;
    target.buttonDelete = null;
    target.shareButton = null;
    target.editApplyButton = null;
    target.mEffectsHorizontalScrollView = null;
    target.mDetailHorizontalScrollView = null;
    target.mMixHorizontalScrollView = null;
    target.mVideoHorizontalScrollView = null;
    target.effectRadioButton = null;
    target.crossEffectRadioButton = null;
    target.videoEffectRadioButton = null;
    target.infoImageVidew = null;

    // Each listener is removed before its view reference is dropped, so none of the four buttons
    // keeps a callback into the fragment.
    view2131558539.setOnClickListener(null);
    view2131558539 = null;
    view2131558538.setOnClickListener(null);
    view2131558538 = null;
    view2131558536.setOnClickListener(null);
    view2131558536 = null;
    view2131558548.setOnClickListener(null);
    view2131558548 = null;

    // Clearing target last makes any further unbind call throw.
    this.target = null;
  }
}
