/*
 * Runs the photo effect screen. It builds or loads a Model for the working image, hands it to a
 * GLView renderer, and fills four horizontal effect strips whose taps come back through
 * onEffectClick. Paid effects go through a product interstitial or a purchase flow before
 * Model.setEffect is called. Save, share and back actions ask the model for a snapshot or a video,
 * wait for it on a background thread, then post to the shared Handler to finish the activity or
 * open a custom share sheet of the apps that accept an ACTION_SEND intent. onCreateView must run
 * first, because onViewCreated and onActivityCreated use the mModel and mEffects it sets.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.profileexpression.FacebookProfileMediaUtils;
import com.zaldatix.util.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.GLView;
import ly.appt.IAB.IABSupport;
import ly.appt.IAB.IABSupportCallback;
import ly.appt.R;
import ly.appt.blazar.AppModelFactory;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.home.BaseActivity;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

/**
 * Implements both the effect-strip click listener and the popup menu listener, so the four scroll
 * views and the share popup all call back into this one object. Most methods use mModel without a
 * null check, so they rely on onCreateView having built it.
 */
public class EffectsFragment extends LargeViewFragment implements EffectsHorizontalScrollView.OnEffectClickListener, PopupMenu.OnMenuItemClickListener{
    private static final String TAG = EffectsFragment.class.getSimpleName();
    @BindView(R.id.effects_scroll_view) EffectsHorizontalScrollView mEffectsHorizontalScrollView;
    @BindView(R.id.detail_scroll_view) EffectsHorizontalScrollView mDetailHorizontalScrollView;
    @BindView(R.id.mix_scroll_view) EffectsHorizontalScrollView mMixHorizontalScrollView;
    @BindView(R.id.video_scroll_view) EffectsHorizontalScrollView mVideoHorizontalScrollView;
    @BindView(R.id.glTestView) GLView mGlView;
    @BindView(R.id.edit_apply_button) ImageButton editApplyButton;
    @BindView(R.id.buttonSave) Button buttonSave;
    @BindView(R.id.buttonDelete) ImageButton buttonDelete;
    @BindView(R.id.shareButton) ImageButton shareButton;
    @BindView(R.id.effectRadioButton) RadioButton effectRadioButton;
    @BindView(R.id.crossEffectRadioButton) RadioButton crossEffectRadioButton;
    @BindView(R.id.videoEffectRadioButton) RadioButton videoEffectRadioButton;
    @BindView(R.id.infoImageView) ImageView infoImageVidew;
    /**
     * Scaled in onActivityCreated with the same scaleBlazarView call that onCreateView applies to
     * the GL view.
     */
    @BindView(R.id.preview) public View mPlaceHolder;
    /**
     * Share-sheet state is kept in fields: launchShareMenu overwrites appInfo, shareIntent and
     * imgUri on each call, and the row and dialog callbacks read the fields later, so they see
     * whatever the latest call stored.
     */
    List<ResolveInfo> appInfo;
    AlertDialog shareDialog;
    Intent shareIntent;
    Uri imgUri;
    String shareSubject;
    String shareBody;
    /**
     * Filled from AppEffectFactory in onCreateView. It stays null if setup throws before that
     * line, and onActivityCreated then skips all strip setup.
     */
    private Effect[] mEffects;
    /**
     * Starts as the effect whose class matches the loaded model's effect or the default_effect
     * resource, or null if none matches. Each effect applied in onEffectClick replaces it.
     */
    private Effect mSelectedEffect;
    private Model mModel;
    /**
     * Path from the load_image extra. Null means a new face built from NewPhotoActivity's data,
     * and the save, edit and back branches test it to choose between saving back to this path and
     * the default save.
     */
    private String mPathFromIntent = null;
    /**
     * Set when the user starts a share target. The share dialog's Done button or its cancel clears
     * it and shows the review prompt, but only if it was set.
     */
    public boolean mShared = false;
    /**
     * Guards purchaseEffect so that only one store purchase flow opens at a time. enableShowingIAP
     * clears it 500 ms after a flow ends.
     */
    private boolean isShowingIAP = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. The waiting threads below use it to run view and activity calls back on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * Read only in onCreateView on the load_image path, where it is copied into the model. It must
     * be set before the view is created to have any effect.
     */
    public boolean shouldLaunchShareMenu = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected below are not called for
        // this fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_effects, container, false);
        // Binding must happen before any @BindView field is used. mGlView, infoImageVidew and the
        // other bound views are null until this call.
        ButterKnife.bind(this, view);

        scaleBlazarView(mGlView);

        // Stretches the info image to the full display width in pixels. Display.getSize fills p
        // with the reported size, so on a 1080 by 1920 display the width becomes 1080 and the
        // height is left as it was.
        ViewGroup.LayoutParams params = infoImageVidew.getLayoutParams();
        Point p  = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        params.width = p.x;
        infoImageVidew.setLayoutParams(params);
        try {
            // Stays null when no effect should be preselected, which leaves mSelectedEffect null
            // below.
            Class effectClass = null;

            // An opened face: the load_image extra names a saved path. That path is loaded as the
            // working image and then into a model through AppModelFactory.load, and the class of
            // the model's current effect is used to preselect the strip.
            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("load_image")) {
                mPathFromIntent = getActivity().getIntent().getExtras().getString("load_image");
                DataManager.loadWorkingImage(mPathFromIntent);
                mModel = AppModelFactory.load(getActivity(), DataManager.getWorkingImagePath());
                if (mModel.getEffect() != null) {
                    effectClass = mModel.getEffect().getClass();
                }
                mModel.shouldLaunchShareMenu = shouldLaunchShareMenu;
            } else {
                // A new face starts with the effect class named in the default_effect string
                // resource. A blank resource skips the lookup. An unknown class name throws
                // ClassNotFoundException, which the catch below handles.
                String classname = getResources().getString(R.string.default_effect);
                if (!classname.equals("")) {
                    effectClass = Class.forName(classname);
                }
            }
            mEffects = AppEffectFactory.getEffects();

            mSelectedEffect = null;
            // Matching is by exact runtime class, and the first effect in the array with that
            // class wins. A subclass of the wanted class does not match.
            if (effectClass != null) {
                for (Effect effect : mEffects)
                    if (effect.getClass().equals(effectClass)) {
                        mSelectedEffect = effect;
                        break;
                    }
            }
            if (mSelectedEffect == null) {
            }

            // Only a new face builds a model here, from the bitmap and face vectors held by
            // NewPhotoActivity. This needs the host to be that activity, which also learns of a
            // fragment restored after a turn or after the app was ended.
            if (mPathFromIntent == null) {
                NewPhotoActivity photoActivity = (NewPhotoActivity) getActivity();
                photoActivity.setEffectsFragment(this);
                mModel = AppModelFactory.create(getActivity(), DataManager.getWorkingImagePath(),
                        photoActivity.getCurrentBitmap(), photoActivity.getCurrentFaceVectors(),
                        mSelectedEffect, photoActivity.isMale());
            }

            // Reached only if every step above succeeded. Any exception jumps to the catch and
            // leaves the renderer without a model.
            mGlView.initRenderer(mModel);

        } catch (Exception ex) {
            // A failure is logged and shown in a toast, and the view is still returned, so the
            // screen opens without a working effect. mModel may then be null.
            Log.e(TAG, "Could not initialize Blazar rendering", ex);
            Toast.makeText(getActivity(), "An error occurred setting up the animation effect", Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Null when onCreateView failed before the model was built.
        if (mModel != null) {
            mModel.onViewCreated();
        }

        ((NewPhotoActivity) getActivity()).createProgressBar();
        // In these gen modes the share and delete icons are recolored with color filters. Other
        // modes keep the drawables' own colors.
        if( ALAppController.getGenMode() == 13 || ALAppController.getGenMode() == 10 || ALAppController.getGenMode() == 15 || ALAppController.getGenMode() == 5 || ALAppController.getGenMode() == 17 ) {
            shareButton.setColorFilter(Color.WHITE);
            buttonDelete.setColorFilter(Color.RED);
        }

        // Each tab's checked listener gives its own tab the tab_bg background, clears the other
        // two tabs, and then tells the model which strip to show. The isChecked test ignores the
        // event fired by the tab being unchecked. The listeners use mModel without a null check.
        effectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    crossEffectRadioButton.setBackgroundResource(0);
                    videoEffectRadioButton.setBackgroundResource(0);
                    mModel.effectRadioButtonTapped();
                }
            }
        });

        crossEffectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(0);
                    crossEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    videoEffectRadioButton.setBackgroundResource(0);
                    mModel.crossEffectRadioButtonTapped();
                }
            }
        });

        videoEffectRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    effectRadioButton.setBackgroundResource(0);
                    crossEffectRadioButton.setBackgroundResource(0);
                    videoEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    mModel.videoEffectRadioButtonTapped();
                }
            }
        });

        // Touch feedback for the effect and cross-effect tabs only. ACTION_DOWN shows a fixed
        // pressed color. ACTION_UP or ACTION_CANCEL then sets tab_bg if the tab is checked, or
        // transparent if it is not. Returning false in every case leaves the event to RadioButton,
        // so the click still checks the tab.
        effectRadioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // PRESSED
                    effectRadioButton.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // RELEASED
                    if (effectRadioButton.isChecked()) {
                        effectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    } else {
                        effectRadioButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
                return false;
            }
        });

        // The same touch feedback as the effect tab, applied to the cross-effect tab. The video
        // tab has no touch listener.
        crossEffectRadioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // PRESSED
                    crossEffectRadioButton.setBackgroundColor(Color.parseColor("#ff33b5e5"));
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // RELEASED
                    if (crossEffectRadioButton.isChecked()) {
                        crossEffectRadioButton.setBackgroundResource(R.drawable.tab_bg);
                    } else {
                        crossEffectRadioButton.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
                return false;
            }
        });

        // Checking the effect tab fires its listener above, which sets the backgrounds and calls
        // mModel.effectRadioButtonTapped, so this must come after the listeners are attached. If
        // the tab is already checked, no event fires and the model is not told.
        if (!effectRadioButton.isChecked()) {
            effectRadioButton.setChecked(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated before super is called. In gen mode 17 the more-apps item is then
        // hidden from the inflated menu.
        inflater.inflate(R.menu.actions_more_apps, menu);
        super.onCreateOptionsMenu(menu, inflater);

        if( ALAppController.getGenMode() == 17 ) {
            menu.findItem(R.id.action_more_apps).setVisible(false);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Home returns goBack's result, which is false when a save thread has been started
            // instead of leaving at once.
            case android.R.id.home:
                handled = goBack();
                break;

            case R.id.action_edit_face:
                mModel.prepareEditMode();
                handled = true;
                break;

            case R.id.action_delete:
                new ConfirmDialog().show(getFragmentManager(), "confirm_delete_dialog");
                handled = true;
                break;

            case R.id.action_more_apps:
                ((BaseActivity)getActivity()).showMoreApps();
                handled = true;
                break;

            // Share only shows the snapshot notice and returns false, so the item is reported as
            // not handled here.
            case R.id.action_share:
                Toast.makeText(getActivity(), R.string.notice_taking_snapshot,Toast.LENGTH_LONG).show();
                handled = false;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * True when no load_image path came with the intent, meaning the model was built from
     * NewPhotoActivity's bitmap and face vectors.
     */
    public boolean isNewFace() {
        return mPathFromIntent == null;
    }

    /**
     * Handles back in order of priority. An open detail strip is closed. Otherwise an edit view
     * that is showing is cancelled and edit mode left. Otherwise the screen is left, either at
     * once or after a save. Returns false only when a save thread was started; in that case
     * buttonSaveClick finishes the activity itself.
     */
    boolean goBack() {
        boolean goBack = true;
        final Activity activity = getActivity();
        if (mDetailHorizontalScrollView.getVisibility() == View.VISIBLE)
        {
            mModel.closeDetailView();
        }
        else if (activity != null && activity.findViewById(R.id.edit_control_view) != null && activity.findViewById(R.id.edit_control_view).getVisibility() == View.VISIBLE) {
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            mModel.exitEditMode();
        }
        else {
            // A changed effect forces a save even for an opened face. A new face always saves,
            // because the quick exit also needs mPathFromIntent.
            boolean shouldSave = false;
            if (mModel.didChangeEffect())
                shouldSave = true;
            mModel.prepareToGoBackToScrollView();

            if (activity != null) {
                // Example: an opened face whose effect did not change finishes with RESULT_OK and
                // a fade. An opened face with a new effect, or any new face, takes the save
                // branch.
                if (mPathFromIntent != null && !shouldSave) {
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                } else {
                    // Blocks touches on the window while the save runs. This path never clears the
                    // flag, because buttonSaveClick ends by finishing the activity.
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // A background thread pauses 50 ms, then posts buttonSaveClick to the handler,
                    // so the save starts on the handler's thread after this back event has
                    // returned.
                    Thread threadSaveImage  = new Thread() {
                        public void run() {

                            try {
                                sleep(50);
                            } catch (Exception e) {
                            }
                            handler.post(new Runnable(){
                                @Override
                                public void run() {
                                    buttonSaveClick();
                                }
                            });
                        }
                    };
                    threadSaveImage.start();
                    goBack = false;
                }
            }
        }
        return goBack;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The placeholder is scaled here with the same helper that onCreateView applies to the GL
        // view.
        scaleBlazarView(mPlaceHolder);

        if (mEffects != null) {
            // Only the main strip gets the effect list here, and all four strips report taps to
            // onEffectClick. The contents of the other three strips are not set in this method.
            mEffectsHorizontalScrollView.addEffects(mEffects);
            mEffectsHorizontalScrollView.setOnEffectClickListener(this);
            mDetailHorizontalScrollView.setOnEffectClickListener(this);
            mMixHorizontalScrollView.setOnEffectClickListener(this);
            mVideoHorizontalScrollView.setOnEffectClickListener(this);

            // setSelectedEffect is skipped for an empty array. mSelectedEffect may still be null
            // when no class matched in onCreateView.
            if (mEffects.length > 0) {
                mEffectsHorizontalScrollView.setSelectedEffect(mSelectedEffect);
            }
            //Initialize view since mEffects exists only right now
            mModel.updateEffectsHorizontalScrollView();
            mModel.setSelectedEffect();
        }
    }

    @Override
    public boolean onEffectClick(Effect effect, EffectView effectView) {
        IABSupport iabSupport = IABSupport.getInstance();
        NewPhotoActivity newPhotoActivity = (NewPhotoActivity)getActivity();

        if (!effect.isFree()) {

            // On the isAmazonApp build the activity's own onEffectClick decides whether the effect
            // is usable. A false result sends it down the interstitial or purchase path.
            if( ZaldatixApplication.isAmazonApp() ) {
                Log.i(TAG, "Amazon");
                try {
                    if( !newPhotoActivity.onEffectClick(effect, effectView) ) {
                        if (!mModel.isShowingProductInterstitial() && !mModel.showProductInterstitial(effect)) {
                            purchaseEffect(effect);
                        }
                        return false;
                    }
                } catch (Exception e) {
                }
            }
            else
                try {
                    // Otherwise IABSupport reports ownership. For an effect that is not owned, the
                    // interstitial is tried first, and purchaseEffect runs only when
                    // showProductInterstitial returns false. An exception from this check also
                    // returns false.
                    if (!iabSupport.isPurchased(effect)) {
                        if (!mModel.isShowingProductInterstitial() && !mModel.showProductInterstitial(effect)) {
                            purchaseEffect(effect);
                        }
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }

        }


        // To apply: remember the effect, hand it to the model, then run onResume, which calls
        // resetSnapshot on the model.
        mSelectedEffect = effect;
        mModel.setEffect(effect);
        onResume();

        return true;
    }

    /**
     * Starts a purchase according to the build. isAmazonApp builds pass the effect's SKU to the
     * activity, and a FreeEffectException from that try is only printed. Other builds go through
     * IABSupport with a callback.
     */
    void purchaseEffect(final Effect effect)
    {
        if( ZaldatixApplication.isAmazonApp() ) {
            NewPhotoActivity newPhotoActivity = (NewPhotoActivity) getActivity();
            try {
                newPhotoActivity.startAmazonPurchase(effect.getSKU());
            }
            catch (FreeEffectException e)
            {
                e.printStackTrace();
            }
        }
        else {

            // A second call while a flow is open, or within 500 ms after it ends, is ignored. The
            // effect demo starts before the store flow is requested.
            if (!isShowingIAP) {
                isShowingIAP = true;
                mModel.showEffectDemo(effect);
                final IABSupport iabSupport = IABSupport.getInstance();
                try {
                    iabSupport.purchaseEffect(getActivity(), effect, new IABSupportCallback() {
                        @Override
                        public void success() {
                            // On success the guard is released and the model unlocks the effect.
                            // An error, or an exception thrown while starting the flow, only
                            // releases the guard.
                            Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_LONG).show();
                            enableShowingIAP();
                            mModel.unlockEffect(effect);
                        }

                        @Override
                        public void error() {

                            enableShowingIAP();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    enableShowingIAP();
                }
            }
        }
    }

    /**
     * Clears isShowingIAP on the handler's thread after a 500 ms pause on a background thread, so
     * quick repeat taps right after a flow ends are dropped.
     */
    void enableShowingIAP()
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isShowingIAP = false;
                        }
                    });
                }
                catch (Exception e)
                {

                }

            }
        }).start();

    }

    /**
     * Shows the same confirmation as the delete menu item; ConfirmDialog does the deleting.
     */
    @OnClick(R.id.buttonDelete)
    public void buttonDeleteClick()
    {
        new ConfirmDialog().show(getFragmentManager(), "confirm_delete_dialog");
    }

    /**
     * When didEditEnough is true, the model saves its feature points and the engine applies the
     * result. For an opened face the points are also saved for the loaded path and didEdit is set.
     * The model is flagged with shouldExitEditMode rather than calling exitEditMode here.
     * Otherwise the edit is cancelled and FLAG_NOT_TOUCHABLE cleared, so the window takes touches
     * again.
     */
    @OnClick(R.id.edit_apply_button)
    public void editApplyButtonClick()
    {
        if (mModel.didEditEnough()) {
            mModel.showProgressBar();
            mModel.saveFeaturePoints();
            mModel.getEngine().getGl2jniLib().applyEditResult();
            if (mPathFromIntent != null) {
                DataManager.saveWorkingFeaturePoints(new File(mPathFromIntent));
                mModel.didEdit = true;
            }
            mModel.shouldExitEditMode = true;
            mModel.hideProgressBar();
        }
        else {
            mModel.exitEditMode();
            mModel.getEngine().getGl2jniLib().cancelEditResult();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Requests a snapshot, then a background thread polls hasTakenSnapshot every 50 ms. The image
     * save and the engine stop run on that thread, and only finishing the activity is posted back.
     */
    @OnClick(R.id.buttonSave)
    public void buttonSaveClick()
    {
        mModel.takeSnapshot();

        Thread threadSaveImage  = new Thread() {
            public void run() {
                try {
                    // An interrupt ends the wait, and the save goes ahead without the snapshot
                    // flag having been seen.
                    while (!mModel.hasTakenSnapshot()) {
                        sleep(50);
                    }
                } catch (Exception e) {
                }

                // An opened face is saved back to its load_image path; a new face goes to
                // DataManager's default location.
                if (mPathFromIntent != null) {
                    DataManager.saveWorkingImage(new File(mPathFromIntent));
                }
                else {
                    DataManager.saveWorkingImage();
                }
                mModel.getEngine().getGl2jniLib().stopWolfifyFullMoon();
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        // The fragment may be detached by the time this runs, so getActivity is
                        // checked before finishing with RESULT_OK.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK, new Intent());
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        }
                    }
                });
            }
        };

        threadSaveImage.start();
    }

    /**
     * Waits for takeSnapshotForShare the same way saving waits for its snapshot. Then gen mode 17
     * opens the photo share sheet directly, and other modes show a popup of share choices anchored
     * to the share button and handled in onMenuItemClick.
     */
    @OnClick(R.id.shareButton)
    public void shareButtonClick()
    {
        mModel.takeSnapshotForShare();

        Thread waitForSnapshotThread  = new Thread() {
            public void run() {
                try {
                    while (!mModel.hasTakenSnapshot()) {
                        sleep(50);
                    }
                } catch (Exception e) {
                }

                handler.post(new Runnable(){
                    @Override
                    public void run() {

                        if( ALAppController.getGenMode() == 17 ) {
                            launchShareMenu(ShareMode.PHOTO);
                        }
                        else {
                            final PopupMenu popup = new PopupMenu(getActivity(), shareButton);

                            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                                @Override
                                public void onDismiss(PopupMenu popupMenu) {

                                }
                            });

                            popup.setOnMenuItemClickListener(EffectsFragment.this);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.actions, popup.getMenu());


                            // Force the popup menu to show its item icons
                            try {
                                // Reads PopupMenu's private mPopup field and calls
                                // setForceShowIcon(true) on the helper it holds. Any lookup
                                // failure is printed, and the popup is still shown, without icons.
                                Field mPopup = Class.forName(popup.getClass().getName()).getDeclaredField("mPopup");
                                mPopup.setAccessible(true);
                                Object menuPopupHelper = mPopup.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            popup.show();
                        }

                    }
                });
            }
        };

        waitForSnapshotThread.start();
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        boolean result = true;

        switch (menuItem.getItemId()) {
            case R.id.action_share:
                launchShareMenu(ShareMode.PHOTO);
                break;
            case R.id.action_save:
                //Share
                saveImage();
                launchShareMenu(ShareMode.PHOTO);
                break;
            case R.id.action_share_video:

                //Share
                saveVideo();

                // Waits at least one second, then rechecks isSavingVideo once per second before
                // posting the video share sheet. For a save that takes 3.5 s, the sheet opens
                // after about four seconds. An interrupt ends the wait early, and the sheet still
                // opens.
                Thread waitForVideoThread  = new Thread() {
                    public void run() {
                        try {
                            sleep(1000);
                            while (mModel.isSavingVideo) {
                                sleep(1000);
                            }
                        } catch (Exception e) {
                        }

                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                launchShareMenu(ShareMode.VIDEO);
                            }
                        });
                    }
                };

                waitForVideoThread.start();

                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    void saveImage()
    {
        mModel.saveImageToGallery();
    }

    void saveVideo()
    {
        mModel.saveVideo();
    }

    /**
     * launchShareMenu switches on ordinal, so PHOTO, VIDEO and GIF must stay 0, 1 and 2 in this
     * order.
     */
    enum ShareMode {
        PHOTO,
        VIDEO,
        GIF,
    }

    /**
     * Builds a custom share sheet: a file URI for the exported media, an ACTION_SEND intent
     * carrying it, a list of the apps that accept that intent, and a dialog showing them. A tapped
     * row narrows the intent to that app's package and starts it, with a separate Facebook choice
     * when the profile-picture deep link is available. Does nothing if the fragment has no
     * activity.
     */
    public void launchShareMenu(ShareMode shareMode) {
        final Activity activity = getActivity();
        if (activity != null)
        {
            String fileName = "";
            String mediaType = "";
            final int modeIndex = shareMode.ordinal();
            switch (modeIndex) {
                case 0: {
                    fileName = mModel.currentJpegName;
                    mediaType = "image/*";
                    break;
                }
                case 1: {
                    fileName = mModel.currentVideoName;
                    mediaType = "video/*";
                    break;
                }
                case 2: {
                    fileName = mModel.currentVideoName.replace("mp4", "gif");
                    mediaType = "image/gif";
                    break;
                }
                default:break;
            }

            //Share
            String path = "file://" + DataManager.getExportPath() + "/" + fileName;
            imgUri = Uri.parse(path);

            final Resources r = ZaldatixApplication.context().getResources();
            final String finalMediaType = mediaType;
            // runOnUiThread runs the block at once when already on the UI thread, and queues it
            // otherwise. The block replaces shareIntent and appInfo, which later row taps read.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareIntent = new Intent(Intent.ACTION_SEND);

                    shareIntent.setType(finalMediaType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);

                    String appName = ALAppController.getAppName();
                    final String appnameTapStream = appName.toLowerCase();
                    shareSubject = appName + "!";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

                    final PackageManager pm = activity.getPackageManager();
                    // With flags 0 this lists the activities that accept an ACTION_SEND of this
                    // type; the list may be empty.
                    appInfo = pm.queryIntentActivities(shareIntent, 0);

                    final List<CustomData> appList = new ArrayList<CustomData>();
                    // The apps listed, in the list's order, so a tapped row finds its own app.
                    final List<ResolveInfo> listedInfo = new ArrayList<ResolveInfo>();

                    for (ResolveInfo ri : appInfo) {
                        CustomData data = new CustomData();
                        data.setTextData((String) ri.loadLabel(pm));
                        Drawable icon = ri.loadIcon(pm);
                        // Only apps whose icon is a BitmapDrawable get a row, because CustomData
                        // holds a Bitmap. Other apps are skipped in both lists, and if none remain
                        // the error toast shows instead of a sheet.
                        if (icon != null && icon instanceof BitmapDrawable)
                        {
                            BitmapDrawable b = (BitmapDrawable) icon;
                            data.setImageData(b.getBitmap());
                            appList.add(data);
                            listedInfo.add(ri);
                        }
                    }
                    if (appList.size() <= 0) {
                        Toast.makeText(getActivity(), "An error occurred setting up the share sheet", Toast.LENGTH_LONG).show();
                    }
                    else {
                        ListView lv = new ListView(activity);
                        CustomAdapter adapter = new CustomAdapter(activity, 0, appList);
                        lv.setAdapter(adapter);
                        lv.setScrollingCacheEnabled(false);

                        // A row tap sets the package on the shared shareIntent, so a later tap in
                        // the same sheet replaces the earlier target. Rows whose label or
                        // taskAffinity is null do nothing further.
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ResolveInfo ri = listedInfo.get(position);


                                shareIntent.setPackage(ri.activityInfo.packageName);

                                String serviceName = (String) ri.loadLabel(pm);
                                String taskAffinity = ri.activityInfo.taskAffinity;

                                if (serviceName != null && taskAffinity != null) {
                                    // For the Facebook row, when the profile-picture deep link is
                                    // available, a second dialog offers either using the image as
                                    // the profile picture through the deep link or a normal share
                                    // through startShareIntent. Cancel does nothing. This branch
                                    // adds no EXTRA_TEXT of its own.
                                    if (serviceName.equals("Facebook") && canDeepLinkIntoFacebookProfilePictureFlow(getActivity())) {
                                        // Use custom Facebook profile picture handling (deep link in)
                                        final Context context = getActivity();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                        builder.setTitle("");
                                        builder.setItems(new CharSequence[]{r.getString(R.string.use_as_profile_photo), r.getString(R.string.share_to_facebook)},
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        switch (which) {
                                                            case 0:
                                                                // 1st Choice
                                                                mShared = true;
                                                                ALAppController.shouldShowInterstitial = true;
                                                                deepLinkIntoFacebookProfilePictureFlow(getActivity(), imgUri);
                                                                break;
                                                            case 1:
                                                                // 2nd Choice
                                                                startShareIntent();

                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                });
                                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                                        builder.create().show();

                                    } else {

                                        // The share text depends on the gen mode. Mode 13 uses
                                        // share_text plus a link built with the WOM id. Mode 17
                                        // uses the model's custom text. Other modes use share_text
                                        // plus a link whose suffix depends on the picked app's
                                        // label, with -24 for any label not listed.
                                        int genMode = ALAppController.getGenMode();
                                        if( genMode == 13) {

                                            String link = "http://taps.io/zombify_a" + ALAppController.getWOMId();
                                            shareBody = ZaldatixApplication.context().getResources().getString(R.string.share_text) + "\n\n" + link;

                                        } else if( genMode == 17) {
                                            shareBody = mModel.getCustomShareText();
                                        }
                                        else {

                                            String link = "links.example/" + appnameTapStream + "";
                                            String label = (String) ri.loadLabel(pm);
                                            if (label.equals("Instagram")) {
                                                link += "-4";
                                            } else if (label.equals("Twitter")) {
                                                link += "-0";
                                            } else if (label.equals("Email") || label.equals("Gmail")) {
                                                link += "-12";
                                            } else {
                                                link += "-24";
                                            }

                                            shareBody = ZaldatixApplication.context().getResources().getString(R.string.share_text) + "\n\n" + link;

                                        }
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                        mShared = true;

                                        startShareIntent();
                                    }
                                }
                            }
                        });

                        // The title follows the same ordinal mapping as above; titleId would stay
                        // 0 only for an ordinal outside 0 to 2, which the enum cannot produce.
                        int titleId = 0;
                        switch (modeIndex) {
                            case 0: {
                                titleId = R.string.action_share_image;
                                break;
                            }
                            case 1: {
                                titleId = R.string.action_share_video;
                                break;
                            }
                            case 2: {
                                titleId = R.string.action_share_gif;
                                break;
                            }
                            default:break;
                        }


                        // Done and cancel run the same check: if a share target was started,
                        // mShared is cleared and the review prompt shown. The prompt therefore
                        // follows the sheet closing, not the share itself.
                        shareDialog = new AlertDialog.Builder(activity)
                                .setTitle(titleId)
                                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mShared) {
                                            mShared = false;
                                            showReviewPrompt();
                                        }
                                    }
                                })
                                .setView(lv)
                                .create();

                        shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (mShared) {
                                    mShared = false;
                                    showReviewPrompt();
                                }
                            }
                        });

                        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });

                        shareDialog.show();
                    }

                }
            });
        }
    }

    /**
     * Uses the shareIntent field, so it must run after launchShareMenu has built that intent and a
     * row tap has set its package. It also sets the interstitial flag before leaving for the other
     * app.
     */
    void startShareIntent()
    {
        mShared = true;
        ALAppController.shouldShowInterstitial = true;
        startActivity(shareIntent);
    }

    // Deep link into a Facebook flow to upload a profile picture using provided image uri
    public void deepLinkIntoFacebookProfilePictureFlow(Context context, Uri pictureUri)
    {
        FacebookProfileMediaUtils.setProfilePicture(context, "facebook_developer_application_id", context.getPackageName(), pictureUri);
    }

    // Deep link into a Facebook flow to upload a profile video using provided video uri
    public void deepLinkIntoFacebookProfileVideoFlow(Context context, Uri videoUri)
    {
        FacebookProfileMediaUtils.setProfileVideo(context, "facebook_developer_application_id", context.getPackageName(), videoUri);
    }

    // Returns true if can deep link into a Facebook flow to upload a profile picture, false otherwise.
    public boolean canDeepLinkIntoFacebookProfilePictureFlow(Context context)
    {
        int deepLinkStatus = FacebookProfileMediaUtils.canSetProfilePicture(context);
        return deepLinkStatus == 0;
    }

    // Returns true if can deep link into a Facebook flow to upload a profile video, false otherwise.
    public boolean canDeepLinkIntoFacebookProfileVideoFlow(Context context)
    {
        int deepLinkStatus = FacebookProfileMediaUtils.canSetProfileVideo(context);
        return deepLinkStatus == 0;
    }
    /**
     * May be null if onCreateView failed before building the model.
     */
    public Model getModel() {
        return mModel;
    }

    /**
     * One share-sheet row: the app's icon bitmap and its label, filled in launchShareMenu and read
     * by CustomAdapter.
     */
    public class CustomData {
        private Bitmap imageData_;
        private String textData_;

        public void setImageData(Bitmap image) { imageData_ = image; }
        public Bitmap getImageData() { return imageData_; }

        public void setTextData(String text) { textData_ = text; }
        public String getTextData() { return textData_; }
    }

    /**
     * Binds CustomData rows into image_list_view layouts. The resource id passed to ArrayAdapter
     * goes unused because getView is overridden. Recycled rows are reused, and only their image
     * and text are reset.
     */
    public class CustomAdapter extends ArrayAdapter<CustomData> {
        private LayoutInflater layoutInflater_;

        public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CustomData item = getItem(position);

            if(convertView == null){
                // Inflating with a null parent means the row root's layout_ attributes from XML
                // are not applied.
                convertView = layoutInflater_.inflate(R.layout.image_list_view, null);
            }

            ImageView imageView
                    = (ImageView)convertView.findViewById(R.id.image);
            imageView.setImageBitmap(item.getImageData());

            TextView textView = (TextView)convertView.findViewById(R.id.text);
            textView.setText(item.getTextData());

            return convertView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mModel != null) {
            mModel.resetSnapshot();
        }
    }

    /**
     * Asks at most once per preference key. The key is the app name, then versionName, then
     * _askedReview, so Foo and 2.1 give Foo2.1_askedReview, and each new version asks again. If
     * the package lookup fails, the key stays UPDATE. The flag is committed before the dialog
     * shows, so dismissing it still counts as asked.
     */
    public void showReviewPrompt()
    {
        String key = "UPDATE";
        Context context = ZaldatixApplication.context();
        try {
            key = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            key = ALAppController.getAppName() + key + "_askedReview";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final SharedPreferences app_preferences = ALAppController.getSharedPreference();
        boolean alreadyAskedReview = app_preferences.getBoolean(key, false);
        SharedPreferences.Editor editor = app_preferences.edit();
        if (!alreadyAskedReview)
        {
            editor.putBoolean(key, true);
            editor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("");
            builder.setMessage(ZaldatixApplication.context().getString(R.string.review_prompt_prefix) + " " + ALAppController.getAppName() + ZaldatixApplication.context().getString(R.string.review_prompt_sufix) + "?");

            // The positive answer leads to the rate dialog and the negative answer to the feedback
            // dialog. Each is a separate AlertDialog built on getActivity.
            builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.loveit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAskingReviewDialog();
                }
            });
            builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.hateit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAskingFeedbackDialog();
                }
            });

            builder.create().show();
        }

    }
    /**
     * Second step after a positive answer: confirming opens the app's page through
     * BaseActivity.showAppPage, and not-now does nothing.
     */
    void showAskingReviewDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ZaldatixApplication.context().getString(R.string.spread_love));
        builder.setMessage(ZaldatixApplication.context().getString(R.string.rate_us));

        builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)getActivity()).showAppPage();
            }
        });
        builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Second step after a negative answer: confirming opens a feedback email, and not-now does
     * nothing.
     */
    void showAskingFeedbackDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(ZaldatixApplication.context().getString(R.string.oh_no));
        builder.setMessage(ZaldatixApplication.context().getString(R.string.send_feedback));

        builder.setPositiveButton(ZaldatixApplication.context().getString(R.string.filter_purchase_confirm_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openFeedbackEmail();
            }
        });
        builder.setNegativeButton(ZaldatixApplication.context().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * ACTION_SENDTO with a bare mailto URI limits matches to email apps. The recipient, the
     * subject, and a body listing app version, OS release, manufacturer and model go in as extras.
     * The chooser starts only if some activity resolves, so on a device with no email app nothing
     * happens.
     */
    void openFeedbackEmail()
    {
        String[] addresses = {ALAppController.getFeedbackEmailAddress()};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, ALAppController.getAppName() + " feedback");
        Context context = ZaldatixApplication.context();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        String osVersion = android.os.Build.VERSION.RELEASE;
        String deviceManufacturer = android.os.Build.MANUFACTURER;
        String deviceBrand  = android.os.Build.BRAND;
        String deviceModel = android.os.Build.MODEL;

        intent.putExtra(Intent.EXTRA_TEXT, "Please describe issues or feedback in detail here:\n\n\n\n***\nThis information enables us to track down issues.\nVersion: " + version + "\nOS Version: " + osVersion + "\nManufacturer: " + deviceManufacturer + "\nDevice Name: " + deviceModel);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Send Email"));
        }

    }

    private Intent getDefaultShareIntent(){
        onResume();
        String snapshotImageName = getResources().getString(R.string.snapshot_image_name);
        Uri uri = getContentUri(DataManager.getWorkingImagePath() + "/" + snapshotImageName);
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(uri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, R.string.share_text);
        shareIntent.setType("image/jpeg");
        return shareIntent;
    }

    private Uri getContentUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * Static, so the framework can recreate the dialog after a configuration change without an
     * outer fragment instance. Delete removes the load_image path recursively when the intent has
     * extras, then finishes with RESULT_OK. Cancel only closes the dialog.
     */
    public static class ConfirmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.delete_title);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.delete_message);

            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity().getIntent().getExtras() != null) {
                        FileUtil.getInstance().deleteRecursive(new File(getActivity().getIntent().getExtras().get("load_image").toString()));
                    }
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK, new Intent());
                        getActivity().finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }
    }
}
