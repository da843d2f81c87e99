package ly.appt.newphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProductInterstitialFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProductInterstitialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductInterstitialFragment extends LargeViewFragment {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_SKU = "sku";
    private static final String ARG_IMAGES = "images";

    private OnFragmentInteractionListener mListener;

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    /**
     * Drawable resource ids, with one ImageView per id in the scroll row.
     */
    private int[] mImages;

    private String mTitle;
    private String mDescription;
    private String mSku;

    @BindView(R.id.productImageScrollView)
    HorizontalScrollView productImageScrollView;

    private CountDownTimer timer;

    public ProductInterstitialFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Product title.
     * @param description Product description.
     * @param images Drawable resource ids of the product images.
     * @param sku Product SKU.
     * @return A new instance of fragment ProductInterstitialFragment.
     */
    public static ProductInterstitialFragment newInstance(String title, String description, int[] images, String sku) {
        ProductInterstitialFragment fragment = new ProductInterstitialFragment();
        Bundle args = new Bundle();

        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_SKU, sku);
        args.putIntArray(ARG_IMAGES, images);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the title, description, SKU and image fields stay null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mDescription = getArguments().getString(ARG_DESCRIPTION);
            mSku = getArguments().getString(ARG_SKU);
            mImages = getArguments().getIntArray(ARG_IMAGES);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate & bind views
        final View view = inflater.inflate(R.layout.fragment_product_interstitial, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleTextView.setText(mTitle);
        descriptionTextView.setText(mDescription);

        // The image row is found through the attached activity, which must be a NewPhotoActivity.
        // This relies on onAttach having set mListener.
        LinearLayout linearLayout = (LinearLayout) ((NewPhotoActivity) mListener).findViewById(R.id.interstitialImages);

        for (int i = 0; i < mImages.length; i++) {
            ImageView iv = new ImageView((Context) mListener);
            iv.setBackgroundResource(mImages[i]);
            linearLayout.addView(iv);
        }

        productImageScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch cancels auto-scrolling for good, because onResume only creates a timer
                // while the field is null.
                if (timer != null) {
                    timer.cancel();
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    float curPos = productImageScrollView.getScrollX();
                    float screenLength = productImageScrollView.getWidth();
                    // Width 1000 and scrollX 2600 give page 2.6, which snaps to 3000. A scrollX of
                    // 2400 snaps back to 2000.
                    float page = curPos / screenLength;
                    boolean passedHalfScreen = (page - (int)page > 0.5);

                        // snap to the nearest page on release
                        final float targetX;
                        if (passedHalfScreen) {
                            targetX = (1 + (int)page) * screenLength;
                        } else {
                            targetX = ((int)page) * screenLength;
                        }
                        // Posted so the snap starts after the scroll view has handled this release
                        // itself.
                        new Handler().post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        productImageScrollView.smoothScrollTo((int) targetX, 0);
                                    }
                                }
                        );
                }
                // Returning false lets the scroll view still follow the finger.
                return false;
            }
        });

    }


    /**
     * Index of the auto-scroll page. Manual swipes never change it.
     */
    private int pos = 0;

    /**
     * Moves one page on and wraps after the last. With 3 images it goes 1, 2, 0, 1 and so on.
     */
    void scrollImage() {
        if (productImageScrollView != null) {
            new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            pos++;
                            pos = pos % mImages.length;
                            productImageScrollView.smoothScrollTo(pos * productImageScrollView.getWidth(), 0);
                        }
                    }
            );
        } else {
            timer.cancel();
        }
    }

    @OnClick(R.id.nobutton)
    public void onNoClick() {
        // mListener is null once the fragment is detached.
        if (mListener != null) {
            mListener.onFragmentInteraction(R.id.nobutton);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @OnClick(R.id.yesbutton)
    public void onYesClick() {
        if (mListener != null) {
            mListener.onFragmentInteraction(R.id.yesbutton);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only one timer is ever created, and a cancelled one is not restarted.
        if (timer == null) {
            // Ticks every 3 s for 5 minutes. The first tick fires right at start, so skipping it
            // puts the first scroll 3 s later. onFinish does nothing, so scrolling just stops.
            timer = new CountDownTimer(300000, 3000) {
                private boolean first = true;

                public void onTick(long millisUntilFinished) {
                    if (first) {
                        first = false;
                    } else {
                        scrollImage();
                    }
                }

                public void onFinish() {
                }
            };
            timer.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, otherwise attaching fails with this
        // message.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The auto-scroll ends with the fragment, so the timer holds it no longer.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int resId);
    }

}
