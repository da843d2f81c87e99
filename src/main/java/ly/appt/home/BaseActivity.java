/*
 * Base activity that opens this app's page, using the Amazon or Google Play store scheme depending
 * on ZaldatixApplication.isAmazonApp, with the package name appended, and falls back to that
 * store's web address.
 */
package ly.appt.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import ly.appt.ZaldatixApplication;

/**
 * Base of the app's screens: the store pages they open.
 */
public class BaseActivity extends Activity {

    /**
     * Screens that offer the maker's other apps override this.
     */
    public void showMoreApps() {
    }

    /**
     * This app's own store page, or its web page when no store app answers.
     */
    public void showAppPage() {
        String store = ZaldatixApplication.isAmazonApp() ? "amzn://apps/android?p=" : "market://details?id=";
        String web = ZaldatixApplication.isAmazonApp() ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=";
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // store scheme, and only then is the web address opened.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(store + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web + getPackageName())));
        }
    }
}
