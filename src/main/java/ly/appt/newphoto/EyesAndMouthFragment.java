/*
 * Shows the activity's current photo in a touch view where the user places eye, ear and mouth
 * markers, then hands those points to the effects step. onCreateView takes the bitmap from
 * NewPhotoActivity, keeps its height and sizes the view; if the bitmap is missing or recycled it
 * asks for a retake and pops itself. Each of the three choice buttons ends in nextStep, which
 * locks window touches, stores the gender flag and scaled face points on the activity, and pushes
 * an EffectsFragment. onViewCreated clears that same FLAG_NOT_TOUCHABLE on a later pass, so a
 * window locked on the way in is released once this screen is up.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.ALAppController;
import ly.appt.EyesAndMouthView;
import ly.appt.R;
import ly.appt.model.FaceVectors;

public class EyesAndMouthFragment extends LargeViewFragment {

    private static final String TAG = EyesAndMouthFragment.class.getSimpleName();

    /**
     * Bitmap height in pixels, set only when a usable bitmap exists; nextStep pairs it with the
     * view height to scale the marked points, and it stays 0 on the retake path.
     */
    private int bitmapHeight;

    /**
     * Filled in by EyesAndMouthFragment_ViewBinding when ButterKnife.bind runs below.
     */
    @BindView(R.id.eyes_and_mouth_touch_view)
    EyesAndMouthView mEyesAndMouthTouchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eyes_and_mouth, container, false);
        ButterKnife.bind(this, view);
        // The cast requires the host to be NewPhotoActivity; any other activity throws
        // ClassCastException here.
        Bitmap currentBitmap = ((NewPhotoActivity) getActivity()).getCurrentBitmap();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            bitmapHeight = currentBitmap.getHeight();
            // Ears must be enabled so the view tracks the two ear points that nextStep reads into
            // FaceVectors.
            mEyesAndMouthTouchView.setEarsEnabled(true);
            mEyesAndMouthTouchView.setPreviewImageBitmap(currentBitmap);
            // Makes the view square at the size chosen by LargeViewFragment.scaleLargeView.
            scaleLargeView(mEyesAndMouthTouchView);
        } else {
            Toast.makeText(getActivity(), "Please retake photo", Toast.LENGTH_LONG).show();
            // The inflated view is still returned below, so the fragment finishes creation before
            // the pop takes effect.
            getActivity().getFragmentManager().popBackStack();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView nextText = (TextView) getActivity().findViewById(R.id.next_button_text);
        // Modes 0, 1, 2, 3 and 6 get a blue Next label and a black placement hint, mode 17 a
        // different blue; any other mode keeps the layout's colors. Both labels are found on the
        // activity, not in this fragment's view.
        if (ALAppController.getGenMode() == 2
                || ALAppController.getGenMode() == 0
                || ALAppController.getGenMode() == 1
                || ALAppController.getGenMode() == 6
                || ALAppController.getGenMode() == 3) {
            nextText.setTextColor(Color.rgb(0,121,223));
            TextView placeFeatures = (TextView) getActivity().findViewById(R.id.place_features_text);
            placeFeatures.setTextColor(Color.BLACK);
        } else if (ALAppController.getGenMode() == 17) {
            nextText.setTextColor(Color.rgb(0,153,207));
        }

        // we finished rendering everything on the screen, let user go again
        // The post runs on a later main-loop pass, when the fragment may already be popped (a
        // photo to retake), so the activity's window is cleared through this local.
        final Activity activity = getActivity();
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        activity.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }
        );
    }

    @OnClick(R.id.btn_back)
    public void backClicked() {
        // Returns to the previous screen of the back stack.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btn_he_wolf)
    public void onHeWolfClick() {
        // Only this button records a male choice; the she-wolf and Next buttons both pass false.
        nextStep(true);
    }

    @OnClick(R.id.btn_she_wolf)
    public void onSheWolfClick() {
        nextStep(false);
    }

    @OnClick(R.id.btn_next)
    public void onNextClick() {
        nextStep(false);
    }

    /**
     * Order matters: touches are locked first so no second tap lands while the points are read and
     * the transaction is queued.
     */
    private void nextStep(boolean isMale) {
        // lock the user until we set everything up
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        ((NewPhotoActivity) getActivity()).setIsMale(isMale);

        // Constructor order is left eye, left ear, right eye, right ear, mouth.
        FaceVectors faceVectors = new FaceVectors(
                mEyesAndMouthTouchView.getLeftEyePoint(),
                mEyesAndMouthTouchView.getLeftEarPoint(),
                mEyesAndMouthTouchView.getRightEyePoint(),
                mEyesAndMouthTouchView.getRightEarPoint(),
                mEyesAndMouthTouchView.getMouthPoint()
        );

        // Points are picked in the touch view's coordinates, so the view's on-screen height and
        // the bitmap height from onCreateView are both passed in for scaling.
        faceVectors.scale(mEyesAndMouthTouchView.getHeight(), bitmapHeight);

        ((NewPhotoActivity) getActivity()).setCurrentFaceVectors(faceVectors);
        // The new fragment is registered on the activity before the transaction commits, so the
        // activity already holds it when it is shown.
        EffectsFragment effectsFragment = new EffectsFragment();
        ((NewPhotoActivity) getActivity()).setEffectsFragment(effectsFragment);
        // Replacing the activity's content root and adding to the back stack lets back return to
        // this marker screen.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, effectsFragment)
                .addToBackStack(null)
                .commit();
    }
}
