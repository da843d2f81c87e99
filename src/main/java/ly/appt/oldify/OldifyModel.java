/*
 * Drives an aging photo effect through the native GL2JNILib library. It maps integer effect modes
 * from the effect, mix and video strips onto native calls, and keeps the strip buttons'
 * highlighting and images in step. setEffect sorts by mode: mix modes toggle cross effects, 200
 * enters edit mode, 700 to 799 play a video action, 101 and 102 toggle beard growth and sweat, 103
 * opens a store page, and anything else becomes an age level of mode minus 300. The chosen level
 * and the enabled cross effects are written to an "effect" file in the image directory.
 * didChangeEffect compares them with the values last loaded from that file.
 */
package ly.appt.oldify;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatix.glJni.GL2JNILib;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.SoundEffects;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.model.FreeEffectException;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.newphoto.ProductInterstitialFragment;

public class OldifyModel extends Model{
    /**
     * Assigned in this class only by the second constructor; writeFiles passes both on as they
     * stand.
     */
    public FaceVectors face;
    public Bitmap bitmap;

    /**
     * Current age level, equal to the age mode minus OFFSET (YEAR_60, 302, gives 2); oldlevel_org
     * keeps the level read from the effect file so didChangeEffect can detect a change.
     */
    protected int oldlevel;
    protected int oldlevel_org;
    /**
     * Preference key set true by unlockEffect for YEAR_80_99 and read by
     * updateEffectsHorizontalScrollView to decide which age buttons to show.
     */
    String IAP_key = "purchased_ultraold";
    /**
     * Static and created when the class is initialized, so its posts run on the looper of
     * whichever thread first initializes OldifyModel.
     */
    private static final Handler handler = new Handler();

    /**
     * Age modes; subtracting OFFSET gives levels 0 to 4 for setOldMode and selectButtonAtIndex.
     */
    public static final int YEAR_20 = 300;
    public static final int YEAR_40 = 301;
    public static final int YEAR_60 = 302;
    public static final int YEAR_80 = 303;
    public static final int YEAR_99 = 304;

    /**
     * Modes that setEffect handles on their own branches instead of treating them as age levels;
     * YEAR_80_99 is the purchasable combined entry.
     */
    public static final int YEAR_80_99 = 100;
    public static final int BEARD = 101;
    public static final int SWEAT = 102;
    public static final int YEAR_200 = 103;

    /**
     * OFFSET turns an age mode into a level; EDIT is the mode that enters edit mode.
     */
    public static final int OFFSET = 300;
    public static final int EDIT = 200;

    /**
     * Video modes span VIDEO_BASE to VIDEO_BASE+99; subtracting VIDEO_BASE gives the action number
     * used by makeAction, setCurrentVideoParameters and getVideoSoundPath, e.g. VIDEO_SNEEZE 741
     * gives 41.
     */
    public static final int VIDEO_BASE = 700;
    public static final int VIDEO_SIGH = VIDEO_BASE+6;
    public static final int VIDEO_YAWN = VIDEO_BASE+7;
    public static final int VIDEO_FART = VIDEO_BASE+8;
    public static final int VIDEO_COUGH = VIDEO_BASE+9;
    public static final int VIDEO_CLEARTHROAT = VIDEO_BASE+10;
    public static final int VIDEO_BURP = VIDEO_BASE+5;
    public static final int VIDEO_SNEEZE = VIDEO_BASE+41;

    /**
     * Reopens a photo from its saved state: readEffectFile restores the level and cross effects
     * and already pushes them into the native library before setLoaded, initEffects and makeFatReq
     * run.
     */
    public OldifyModel(Context context, String imageDirPath) {
        super(context, imageDirPath);
        shouldResetEvent = false;
        isSetUp = false;

        readEffectFile();
        
        setLoaded();
        // Action 10 is VIDEO_CLEARTHROAT minus VIDEO_BASE, the same action
        // videoEffectRadioButtonTapped previews.
        currentVideoAction = 10;

        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        
        gl2jniLib.initEffects();
        gl2jniLib.makeFatReq();
    }

    /**
     * Sets up a new photo: the bitmap is handed to initializeCreate, and saveEffect at once writes
     * an effect file holding the given effect with whatever level and cross effects are current.
     * Unlike the other constructor, this one does not call makeFatReq.
     */
    public OldifyModel(Context context, String imageDirPath, Bitmap bitmap, FaceVectors face,
                       Effect effect, boolean isMale) {
        super(context, imageDirPath);
        this.isMale = isMale;
        
        initializeCreate(bitmap);

        saveEffect(effect);

        shouldResetEvent = true;
        isSetUp = true;

        this.face = face;
        this.bitmap = bitmap;
        currentVideoAction = 10;

        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        
        gl2jniLib.initEffects();
    }

    //**********************************************************************************************
    // APPLY EFFECT * APPLY EFFECT * APPLY EFFECT * APPLY EFFECT * APPLY EFFECT * APPLY EFFECT
    //**********************************************************************************************

    @Override
    public void setEffect(Effect effect) {
        // The mode is read once with getEffectMode(true), and the same call is used to match
        // buttons in every loop below.
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        int level = effect.getEffectMode(true);
        
        // The four cross-effect codes plus 10000, the "more apps" entry of the mix strip.
        if (level==6 || level==0 || level==1 || level==3 || level==10000) {
            handleMixEffects(level);
        } else if (level==EDIT) {
            prepareEditMode();
        } else if (VIDEO_BASE<=level && level<=VIDEO_BASE+99) {
            previewVideo(level);
        } else if (level==BEARD) {
            // mContext must be a NewPhotoActivity. The button image is chosen from isGrowingBeard
            // as read before applyRipVanWinkle runs. applyRipVanWinkle is only called when the
            // strip has children.
            EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view);
            LinearLayout mContainer = dsv.getContainer();
            if (mContainer != null && mContainer.getChildCount() > 0) {
                for (int x = 0; x < mContainer.getChildCount(); x++) {
                    EffectView effectView = (EffectView) mContainer.getChildAt(x);
                    if (effectView != null) {
                        Effect eff = effectView.getEffect();
                        if (eff.getEffectMode(true)==BEARD) {
                            if (gl2jniLib.isGrowingBeard()) {
                                effectView.setEffectButtonImage(R.drawable.oldify_beard_locked_i5);
                            } else {
                                effectView.setEffectButtonImage(R.drawable.oldify_beard_i5);
                            }
                        }
                    }
                }
                gl2jniLib.applyRipVanWinkle();
            }

        } else if (level==SWEAT) {
            // Same pattern as the beard branch: the image follows isSweating read before
            // toggleSweat, and nothing runs on an empty strip.
            EffectsHorizontalScrollView dsv2 = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view);
            LinearLayout mContainer = dsv2.getContainer();
            if (mContainer != null && mContainer.getChildCount() > 0) {
                for (int x = 0; x < mContainer.getChildCount(); x++) {
                    EffectView effectView = (EffectView) mContainer.getChildAt(x);
                    if (effectView != null) {
                        Effect eff = effectView.getEffect();
                        if (eff.getEffectMode(true) == SWEAT) {
                            if (gl2jniLib.isSweating()) {
                                effectView.setEffectButtonImage(R.drawable.oldify_sweat_off_i5);
                            } else {
                                effectView.setEffectButtonImage(R.drawable.oldify_sweat_on_i5);
                            }
                        }
                    }
                }
                gl2jniLib.toggleSweat();
            }
        } else if (level==YEAR_200) {
            // If no activity can handle the market URI, ActivityNotFoundException is swallowed and
            // the tap does nothing.
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=ly.appt.monsterfy")));
            } catch (ActivityNotFoundException anfe) {
                
            }
        } else {

            // Any mode not matched above lands here, e.g. YEAR_40 301 gives level 1. The level
            // goes to the native side and makeFatReq runs before the button highlight and
            // super.setEffect.
            oldlevel = level-OFFSET;
            showProgressBar();
            gl2jniLib.setOldMode(oldlevel);

            gl2jniLib.makeFatReq();

            selectButtonAtIndex(oldlevel);
            hideProgressBar();

            super.setEffect(effect);
        }
    }

    /**
     * Posts the highlight through the static handler, so it runs later and reads the child count
     * at that time. It resets every label, then bolds the last child whose mode minus OFFSET
     * equals type (type 2 matches 302). If none matches, index stays 0 and the first child is
     * bolded. Unlike selectVideoButtonAtIndex, it hides every selectionView and shows none.
     * Nothing is posted when the strip is empty.
     */
    void selectButtonAtIndex(final int type) {
        EffectsHorizontalScrollView dsv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.effects_scroll_view);
        final LinearLayout mContainer = dsv.getContainer();
        if (mContainer != null && mContainer.getChildCount() > 0) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    int index = 0;
                    for (int x = 0; x < mContainer.getChildCount(); x++) {
                        EffectView effectView = (EffectView) mContainer.getChildAt(x);
                        if (effectView != null) {
                            effectView.findViewById(R.id.selectionView).setVisibility(View.GONE);
                            TextView tv = (TextView) effectView.findViewById(R.id.effect_text);
                            tv.setTextColor(Color.BLACK);
                            tv.setTypeface(null, Typeface.NORMAL);
                            Effect eff = effectView.getEffect();
                            if ((eff.getEffectMode(true)-OFFSET)==type) {
                                index = x;
                            }
                        }
                    }
                    EffectView effectView = (EffectView) mContainer.getChildAt(index);
                    if (effectView != null) {
                        TextView tv = (TextView) effectView.findViewById(R.id.effect_text);
                        tv.setTextColor(Color.rgb(0, 121, 223));
                        tv.setTypeface(null, Typeface.BOLD);
                    }
                }
            });

        }
    }

    /**
     * Runs synchronously and compares the full mode, so callers pass e.g. 710 rather than an
     * offset level. It resets all labels and selection views, then marks the last match, or child
     * 0 when nothing matches.
     */
    void selectVideoButtonAtIndex(final int type) {
        EffectsHorizontalScrollView sv = (EffectsHorizontalScrollView) ((NewPhotoActivity) mContext).findViewById(R.id.video_scroll_view);
        final LinearLayout mContainer = sv.getContainer();
        if (mContainer != null && mContainer.getChildCount() > 0) {
            int index = 0;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                EffectView effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    effectView.findViewById(R.id.selectionView).setVisibility(View.GONE);
                    TextView tv = (TextView) effectView.findViewById(R.id.effect_text);
                    tv.setTextColor(Color.BLACK);
                    tv.setTypeface(null, Typeface.NORMAL);
                    Effect eff = effectView.getEffect();
                    if (eff.getEffectMode(true)==type) {
                        index = x;
                    }
                }
            }
            EffectView effectView = (EffectView) mContainer.getChildAt(index);
            if (effectView != null) {
                effectView.findViewById(R.id.selectionView).setVisibility(View.VISIBLE);
                TextView tv = (TextView) effectView.findViewById(R.id.effect_text);
                tv.setTextColor(Color.rgb(0, 121, 223));
                tv.setTypeface(null, Typeface.BOLD);
            }
        }
    }

    /**
     * Needs mContext to be a NewPhotoActivity, like the other view lookups here.
     */
    void showTapTutorial() {
        ((NewPhotoActivity)mContext).findViewById(R.id.tapTutorialImage).setVisibility(View.VISIBLE);
    }

    //update EffectsHorizontalScrollView, then the mix and video tabs
    @Override
    public void updateEffectsHorizontalScrollView() {
        EffectsHorizontalScrollView v = (EffectsHorizontalScrollView) ((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        // Repopulates the strip from AppEffectFactory first, so the removals below act on a fresh
        // set of children.
        v.addEffects(AppEffectFactory.getEffects());
        LinearLayout mContainer = v.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {

            // A purchase counts if any of three sources says so: the IAP_key preference, the
            // Amazon per-SKU preference, or the effect's own isPurchased.
            SharedPreferences app_preferences = ALAppController.getSharedPreference();
            boolean IAP_BOUGHT = app_preferences.getBoolean(IAP_key,false);
            // Stays null when no child has mode YEAR_80_99; the last such child wins.
            Effect OzificyEffect = null;
            EffectView effectView;
            Effect eff;
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    eff = effectView.getEffect();
                    if (eff.getEffectMode(true) == YEAR_80_99) {
                        OzificyEffect = eff;
                    }
                }
            }

            boolean IAP_BOUGHT_AMAZON = false;

            if (ZaldatixApplication.isAmazonApp()) {
                // If OzificyEffect is null or getSKU throws, the exception is swallowed and sku
                // keeps its initial value for the Amazon lookup.
                String sku = "";
                try {
                    sku = OzificyEffect.getSKU();
                } catch (Exception e) {

                }
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sp = ZaldatixApplication.context().getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(), 0);
                IAP_BOUGHT_AMAZON = sp.getBoolean(sku, false);
            }


            try {
                // Positions are fixed: once purchased, the combined entry expected at child 4 is
                // removed so 80 and 99 show on their own. Otherwise the single entries expected at
                // children 5 and 6 are removed. Each removal first checks the child's mode. Any
                // exception, such as a null child in the purchased branch, is swallowed and the
                // strip stays as populated.
                if (IAP_BOUGHT || IAP_BOUGHT_AMAZON || (OzificyEffect!=null && OzificyEffect.isPurchased())) {
                    effectView = (EffectView) mContainer.getChildAt(4);
                    eff = effectView.getEffect();
                    if (eff.getEffectMode(true) == YEAR_80_99) {
                        mContainer.removeView(effectView);
                    }
                } else {
                    effectView = (EffectView) mContainer.getChildAt(5);
                    // Both children are fetched before any removal, so removing child 5 does not
                    // shift which view effectView2 refers to.
                    EffectView effectView2 = (EffectView) mContainer.getChildAt(6);
                    if (effectView != null) {
                        eff = effectView.getEffect();
                        if (eff.getEffectMode(true) == YEAR_80) {
                            mContainer.removeView(effectView);
                        }
                    }
                    if (effectView2 != null) {
                        Effect eff2 = effectView2.getEffect();
                        if (eff2.getEffectMode(true) == YEAR_99) {
                            mContainer.removeView(effectView2);
                        }
                    }
                }
            } catch (Exception e) {

            }

            // Re-highlights the current level, since addEffects replaced the buttons.
            selectButtonAtIndex(oldlevel);
            
            
            v.update();
            
            updateMixTab();
            updateVideoTab();
            
        }
    }

    /**
     * For codes 0, 1, 3 and 6 the button depends on isAppInstalled(code). If the app is installed,
     * the badge is hidden and the image is the off variant while the flag is on, else the iap
     * variant. If not, the badge is shown and the image is left unchanged. 10000 always shows the
     * badge. image -1 means keep the current image.
     */
    void updateMixTab() {
        EffectsHorizontalScrollView v = (EffectsHorizontalScrollView) ((NewPhotoActivity)mContext).findViewById(R.id.mix_scroll_view);
        v.addEffects(OldifyEffectFactory.getCrossEffects());
        LinearLayout mContainer = v.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            Effect eff;
            EffectView effectView;
            v.update();
            for (int x = 0; x < mContainer.getChildCount(); x++) {
                effectView = (EffectView) mContainer.getChildAt(x);
                if (effectView != null) {
                    TextView tv = (TextView) effectView.findViewById(R.id.effect_text);
                    tv.setTextColor(Color.BLACK);
                    tv.setTypeface(null, Typeface.NORMAL);
                    eff = effectView.getEffect();
                    int level = eff.getEffectMode(true);
                    int image = -1;
                    switch (level) {
                        case 0:
                            if (ALAppController.isAppInstalled(0)) {
                                if (bFatOn) {
                                    image = R.drawable.effectify_fatify_136x136_bttn_off;
                                } else {
                                    image = R.drawable.effectify_fatify_136x136_bttn_iap;
                                }
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.GONE);
                            } else {
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            if (ALAppController.isAppInstalled(1)) {
                                if (bBaldOn) {
                                    image = R.drawable.effectify_baldify_136x136_bttn_off;
                                } else {
                                    image = R.drawable.effectify_baldify_136x136_bttn_iap;
                                }
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.GONE);
                            } else {
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.VISIBLE);
                            }
                            break;
                        case 3:
                            if (ALAppController.isAppInstalled(3)) {
                                if (bStacheOn) {
                                    image = R.drawable.effectify_stacheify_136x136_bttn_off;
                                } else {
                                    image = R.drawable.effectify_stacheify_136x136_bttn_iap;
                                }
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.GONE);
                            } else {
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.VISIBLE);
                            }
                            break;
                        case 6:
                            if (ALAppController.isAppInstalled(6)) {
                                if (bBeardOn) {
                                    image = R.drawable.effectify_beardify_136x136_bttn_off;
                                } else {
                                    image = R.drawable.effectify_beardify_136x136_bttn_iap;
                                }
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.GONE);
                            } else {
                                effectView.findViewById(R.id.effect_image_badge).setVisibility(View.VISIBLE);
                            }
                            break;
                        case 10000:
                            effectView.findViewById(R.id.effect_image_badge).setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    if (image!=-1) {
                        effectView.setEffectButtonImage(image);
                    }
                }
            }
        }
    }

    /**
     * Only refills and refreshes the video strip; highlighting is left to
     * selectVideoButtonAtIndex.
     */
    void updateVideoTab() {
        EffectsHorizontalScrollView v = (EffectsHorizontalScrollView) ((NewPhotoActivity)mContext).findViewById(R.id.video_scroll_view);
        v.addEffects(OldifyEffectFactory.getVideoEffects());
        LinearLayout mContainer = v.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            v.update();
        }
    }

    @Override
    protected void readEffectFile() {
        // Reads the same path that saveEffect and saveCurrentEffect write. The level is stored in
        // both oldlevel and oldlevel_org, so didChangeEffect starts false for it.
        OldifyEffectFile f = OldifyEffectFile.read(imageDirPath + "/effect");
        effect = f.effect;
        oldlevel = f.oldlevel;
        oldlevel_org = f.oldlevel;
        mCrossEffects = f.crossEffects;
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        gl2jniLib.setOldMode(oldlevel);

        int x;

        // Negative entries are empty slots (handleMixEffects pads with -1). Each listed code sets
        // its current flag, its Org copy and the native cross effect. Codes other than 0, 1, 3 and
        // 6 are skipped, and flags not listed keep their current values.
        for (int i=0;i<mCrossEffects.crossEffects.length;i++) {
            x = mCrossEffects.crossEffects[i];
            if (x>=0) {
                switch (x) {
                    case 0:
                        bFatOnOrg = true;
                        bFatOn = true;
                        gl2jniLib.setCrossEffect(0, true);
                        break;
                    case 1:
                        bBaldOnOrg = true;
                        bBaldOn = true;
                        gl2jniLib.setCrossEffect(1, true);
                        break;
                    case 3:
                        bStacheOnOrg = true;
                        bStacheOn = true;
                        gl2jniLib.setCrossEffect(3, true);
                        break;
                    case 6:
                        bBeardOnOrg = true;
                        bBeardOn = true;
                        gl2jniLib.setCrossEffect(6, true);
                        break;
                }
            }
        }

    }

    @Override
    protected void saveEffect(Effect effect) {
        // Replaces the stored effect, then persists it with the current level and cross effects.
        this.effect = effect;

        OldifyEffectFile f = new OldifyEffectFile(effect, oldlevel, mCrossEffects);
        f.writeFile(imageDirPath + "/effect");
    }

    protected void saveCurrentEffect() {
        // Same file and contents as saveEffect, but keeps the stored effect; handleMixEffects uses
        // it after toggling a cross effect.
        OldifyEffectFile f = new OldifyEffectFile(effect, oldlevel, mCrossEffects);
        f.writeFile(imageDirPath + "/effect");
    }

    @Override
    public void writeFiles() {
        writeFiles(bitmap, face);
    }

    @Override
    public boolean didChangeEffect() {
        // Compares current values with those loaded by readEffectFile. E.g. loaded level 2 with
        // fat off: turning fat on and back off, at level 2, returns false.
        return oldlevel != oldlevel_org
                || bFatOn != bFatOnOrg || bBaldOn != bBaldOnOrg
                || bBeardOn != bBeardOnOrg || bStacheOn != bStacheOnOrg;
    }

    //**********************************************************************************************
    // EDIT MODE * EDIT MODE * EDIT MODE * EDIT MODE * EDIT MODE * EDIT MODE * EDIT MODE
    //**********************************************************************************************

    @Override
    public void handleActionUp() {
        // In edit mode the apply button turns to the green check once the native side reports
        // didEditEnough after a touch ends, and back to the plain check otherwise.
        ImageView iv = (ImageView) ((NewPhotoActivity)mContext).findViewById(R.id.edit_apply_button);
        
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        
        if (gl2jniLib.didEditEnough()) {
            iv.setBackgroundResource(R.drawable.oldify_kiosk_green_check_circle_bttn);
        } else {
            iv.setBackgroundResource(R.drawable.oldify_kiosk_check_circle_bttn);
        }
    }

    @Override
    public void unlockEffect(Effect effect) {
        // The base unlock runs first. Only YEAR_80_99 also records IAP_key, and commit writes it
        // synchronously, so the rebuild below already sees the purchase and swaps the combined
        // entry for the 80 and 99 buttons.
        super.unlockEffect(effect);
        int mode = effect.getEffectMode(true);
        switch (mode) {
            case OldifyModel.YEAR_80_99:
                SharedPreferences app_preferences = ALAppController.getSharedPreference();
                SharedPreferences.Editor editor =app_preferences.edit();
                editor.putBoolean(IAP_key, true);
                editor.commit();
                break;
            default:
                break;
        }
        //update the view
        updateEffectsHorizontalScrollView();
    }

    //remove ripvan fx & sweat fx before going back
    @Override
    public void prepareToGoBackToScrollView() {
        super.prepareToGoBackToScrollView();

        // Each call is guarded by its state query, so it only runs while that effect is active.
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        if (gl2jniLib.isGrowingBeard()) {
            gl2jniLib.applyRipVanWinkle();
        }
        if (gl2jniLib.isSweating()) {
            gl2jniLib.toggleSweat();
        }
    }

    // Product Interstitial
    
    @Override
    public boolean showProductInterstitial(Effect effect) {
        // Marks the interstitial as showing and remembers the effect being bought. getSKU may
        // throw FreeEffectException, which is only printed.
        isShowingProductInterstitial = true;
        purchasingEffect = effect;
        
        String title = "";
        String description = "";
        String sku = null;
        try {
            sku = effect.getSKU();
        } catch (FreeEffectException e) {
            e.printStackTrace();
        }
        int[] images = new int[]{};
        
        // Three SKUs get their own title, description and images; any other SKU gets the initial
        // values set above.
        if (sku.equals("ultraold")) {
            title = ZaldatixApplication.context().getString(R.string.ultraold_title);
            description = ZaldatixApplication.context().getString(R.string.ultraold_description);
            images = new int[]{R.drawable.oldify_8090ages_interstitial_01, R.drawable.oldify_8090ages_interstitial_02};
        } else if (sku.equals("ripvanwinkle")) {
            title = ZaldatixApplication.context().getString(R.string.ripvanwinkle_title);
            description = ZaldatixApplication.context().getString(R.string.ripvanwinkle_description);
            images = new int[]{R.drawable.oldify_growingbeard_interstitial_01,
                    R.drawable.oldify_growingbeard_interstitial_02,
                    R.drawable.oldify_growingbeard_interstitial_03,
                    R.drawable.oldify_growingbeard_interstitial_04};
        } else if (sku.equals("oldsweat")) {
            title = ZaldatixApplication.context().getString(R.string.oldsweat_title);
            description = ZaldatixApplication.context().getString(R.string.oldsweat_description);
            images = new int[]{R.drawable.oldify_sweat_interstitial_01,
                    R.drawable.oldify_sweat_interstitial_02};
        }

        // Added over android.R.id.content and put on the back stack, so Back removes the fragment;
        // the method returns true on every path that reaches here.
        productInterstitialFragment = ProductInterstitialFragment.newInstance(title, description, images, sku);
        ((NewPhotoActivity)mContext).getFragmentManager().beginTransaction()
                .add(android.R.id.content, productInterstitialFragment)
                .addToBackStack(ProductInterstitialFragment.class.getName())
                .commit();
        return true;
    }

    /**
     * For codes 0, 1, 3 and 6, if the companion app is missing, a dialog is shown and the method
     * returns early. Nothing is toggled, saved or refreshed, and no progress bar is shown.
     * Otherwise the native cross effect and the local flag flip together. 10000 opens the
     * more-apps screen and still runs the rebuild and save below.
     */
    void handleMixEffects(int level) {

        GL2JNILib gl2jniLib = engine.getGl2jniLib();

        switch (level) {
            case 6:
                if (!ALAppController.isAppInstalled(level)) {
                    showCrossEffectDialog(ZaldatixApplication.context().getString(R.string.beard_mix_title),
                            ZaldatixApplication.context().getString(R.string.beard_mix_description), ALAppController.BEARDIFY_PACKAGE_NAME);
                    return;
                } else {
                    if (!bBeardOn) {
                        gl2jniLib.setCrossEffect(6, true);
                    } else {
                        gl2jniLib.setCrossEffect(6, false);
                    }
                    bBeardOn = !bBeardOn;
                }
                break;
            case 0:
                if (!ALAppController.isAppInstalled(level)) {
                    showCrossEffectDialog(ZaldatixApplication.context().getString(R.string.fat_mix_title),
                            ZaldatixApplication.context().getString(R.string.fat_mix_description), ALAppController.FATIFY_PACKAGE_NAME);
                    return;
                } else {
                    if (!bFatOn) {
                        gl2jniLib.setCrossEffect(0, true);
                    } else {
                        gl2jniLib.setCrossEffect(0, false);
                    }
                    bFatOn = !bFatOn;
                }
                break;
            case 1:
                if (!ALAppController.isAppInstalled(level)) {
                    showCrossEffectDialog(ZaldatixApplication.context().getString(R.string.bald_mix_title),
                            ZaldatixApplication.context().getString(R.string.bald_mix_description), ALAppController.BALDIFY_PACKAGE_NAME);
                    return;
                } else {
                    if (!bBaldOn) {
                        gl2jniLib.setCrossEffect(1, true);
                    } else {
                        gl2jniLib.setCrossEffect(1, false);
                    }
                    bBaldOn = !bBaldOn;
                }
                break;
            case 3:
                if (!ALAppController.isAppInstalled(level)) {
                    showCrossEffectDialog(ZaldatixApplication.context().getString(R.string.stache_mix_title),
                            ZaldatixApplication.context().getString(R.string.stache_mix_description), ALAppController.STACHEIFY_PACKAGE_NAME);
                    return;
                } else {
                    if (!bStacheOn) {
                        gl2jniLib.setCrossEffect(3, true);
                    } else {
                        gl2jniLib.setCrossEffect(3, false);
                    }
                    bStacheOn = !bStacheOn;
                }
                break;
            case 10000:
                ((NewPhotoActivity)mContext).showMoreApps();
                break;
        }

        // Shown only once no early return is left, so the hide below always follows.
        showProgressBar();

        // Rebuilds the saved list compactly in the fixed order fat, bald, stache, beard, with -1
        // in the unused slots. E.g. bald and beard on gives [1, 6, -1, -1] for a four-slot array.
        for (int i=0;i<mCrossEffects.crossEffects.length;i++) {mCrossEffects.crossEffects[i] = -1;}
        int index = 0;
        if (bFatOn) {
            mCrossEffects.crossEffects[index]=0;index++;
        }
        if (bBaldOn) {
            mCrossEffects.crossEffects[index]=1;index++;
        }
        if (bStacheOn) {
            mCrossEffects.crossEffects[index]=3;index++;
        }
        if (bBeardOn) {
            mCrossEffects.crossEffects[index]=6;index++;
        }
        
        // Rebuilding the strips lets updateMixTab pick the button images from the new flags before
        // the state is saved and makeFatReq runs.
        updateEffectsHorizontalScrollView();

        saveCurrentEffect();

        gl2jniLib.makeFatReq();

        hideProgressBar();
    }


    //**********************************************************************************************
    // VIDEO MODE * VIDEO MODE * VIDEO MODE * VIDEO MODE * VIDEO MODE * VIDEO MODE * VIDEO MODE
    //**********************************************************************************************

    @Override
    protected void setCurrentVideoParameters(int action) {
        // Every action gets length 6000, video delay 2000 and audio delay 2000. Only sneeze (41)
        // delays its audio by a further 1260, giving 3260.
        currentVideoLength = 6000;
        currentVideoDelay = 2000;
        currentAudioDelay = 2000;
        switch (action) {
            case 41: currentAudioDelay = currentVideoDelay + 1260; break;
        }
    }

    @Override
    protected String getVideoSoundPath(int num) {
        // Maps an action number (a video mode minus VIDEO_BASE) to a sound file name. E.g. 41
        // gives the Blazar path plus "videosound/sneeze22050m.mp4".
        String fn = "";
        switch (num) {
            case 7: fn="yawnsm"; break;
            case 41: fn="sneeze22050m"; break;
            case 8: fn="onara"; break;
            case 9: fn="o2cough22050m"; break;
            case 10: fn="o2clear_throat22050m"; break;
            case 6: fn="o2sigh22050m"; break;
            case 5: fn="geppu2"; break;
        }
        String ext = ".mp4";
        return DataManager.getBlazarPath() + "videosound/" + fn + ext;
    }

    @Override
    public void effectRadioButtonTapped() {
        // Stops any playing sound and native event before switching tabs, so a running video
        // action does not carry over.
        SoundEffects.stopSound();
        engine.getGl2jniLib().stopAllEvents();
        super.effectRadioButtonTapped();
    }

    @Override
    public void crossEffectRadioButtonTapped() {
        // Same stop-before-switch step as effectRadioButtonTapped, for the mix tab.
        SoundEffects.stopSound();
        engine.getGl2jniLib().stopAllEvents();
        super.crossEffectRadioButtonTapped();
    }

    // preview the clear-throat action when the video tab is opened
    @Override
    public void videoEffectRadioButtonTapped() {
        super.videoEffectRadioButtonTapped();
        
        // The same action as the initial currentVideoAction of 10.
        previewVideo(VIDEO_CLEARTHROAT);

    }

    /**
     * Stops the current sound and native events before starting the new action so two actions
     * never overlap. E.g. level 741 runs action 41 and highlights the button whose mode is 741.
     */
    void previewVideo(int level) {
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        SoundEffects.stopSound();
        gl2jniLib.stopAllEvents();
        
        currentVideoAction = level-VIDEO_BASE;
        gl2jniLib.makeAction(currentVideoAction);
        selectVideoButtonAtIndex(level);
    }

}
