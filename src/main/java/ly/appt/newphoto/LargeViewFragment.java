/*
 * Sizes a view as a square computed from the default display, then trims its height so at least
 * 100dp stays free below it for buttons. scaleLargeView takes 68% of the screen height as the
 * side, scaleBlazarView takes the height minus 200dp; both raise the side to at least the screen
 * width. Both then run the same action bar and button space check before applying the layout
 * params, so the view must already have layout params.
 */
package ly.appt.newphoto;

import android.app.Fragment;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

public class LargeViewFragment extends Fragment {
    /**
     * Fraction of the display height used as the square side in scaleLargeView.
     */
    public static final float SCALE = 0.68f;

    public void scaleLargeView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int scale;
        int screenDim;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);

            scale = (int) (size.y * SCALE);
            screenDim = size.x;
        } else {
            scale = (int) (display.getHeight() * SCALE);
            screenDim = display.getWidth();
        }

        // The side never drops below the screen width: on a 1080x1500 display 1500*0.68 gives
        // 1020, so the side becomes 1080.
        if (scale < screenDim) {
            scale = screenDim;
        }

        params.width = scale;
        params.height = params.width;

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

        Point real = new Point();
        display.getSize(real);
        int actionBarHeight =0;

        // The longer display side is taken as the available height, whatever the orientation.
        int maxDim = real.x > real.y ? real.x : real.y;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // The theme's action bar size is converted to pixels; when the theme has none, 0 is
            // used.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        // keep at least 100dp below the view for the buttons
        int buttonSpace = (maxDim - params.height - actionBarHeight);
        int dpSpace = (int) (buttonSpace / displayMetrics.density);

        if (dpSpace < 100) {
            // Only the height shrinks, so the view stops being square. With 1080x1500, density 3
            // and a 168px action bar: 1500-1080-168 = 252px = 84dp, under 100, so height becomes
            // 1500-168-300 = 1032 while width stays 1080.
            params.height = (int) (maxDim - actionBarHeight - 100 * displayMetrics.density);
        }

        view.setLayoutParams(params);
    }

    /**
     * Same flow as scaleLargeView, but the side is the screen height minus 200dp of interface
     * room. On 1080x1920 at density 3 this gives 1920-600 = 1320.
     */
    void scaleBlazarView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        Display display = getActivity().getWindowManager().getDefaultDisplay();


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        double density = displayMetrics.density;

        double UIHeight = 200 * density;

        int scale;
        int screenDim;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);

            scale = size.y - (int) UIHeight;
            screenDim = size.x;
        } else {
            scale = display.getHeight() - (int) UIHeight;
            screenDim = display.getWidth();
        }

        // A short screen can give a side below the width or even negative; the width is used
        // instead.
        if (scale < screenDim) {
            scale = screenDim;
        }

        params.width = scale;
        params.height = params.width;

        displayMetrics = getActivity().getResources().getDisplayMetrics();

        Point real = new Point();
        display.getSize(real);
        int actionBarHeight =0;

        int maxDim = real.x > real.y ? real.x : real.y;
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }

        // keep at least 100dp below the view for the buttons
        int buttonSpace = (maxDim - params.height - actionBarHeight);
        int dpSpace = (int) (buttonSpace / displayMetrics.density);

        // 1920-1320-168 = 432px, 144dp here, so the height stays 1320.
        if (dpSpace < 100) {
            params.height = (int) (maxDim - actionBarHeight - 100 * displayMetrics.density);
        }

        view.setLayoutParams(params);
    }
}
