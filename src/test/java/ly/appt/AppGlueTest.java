/*
 * Tests how the app joins the effect model, the two stores and its own screens. It covers the
 * fixed order of the effect lists, and how an effect's purchase state follows its own preference
 * key or the billing service's test hook. It also covers how the installer package switches the
 * app to Amazon mode with separate preferences, how the Amazon purchase path stores only granted
 * SKUs, and which store link "rate us" opens.
 */
package ly.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ly.appt.IAB.IABSupport;
import ly.appt.IAB.IABSupportCallback;
import ly.appt.home.MainActivity;
import ly.appt.model.AppEffectFactory;
import ly.appt.model.Effect;
import ly.appt.newphoto.NewPhotoActivity;
import ly.appt.oldify.OldifyEffectFactory;
import ly.appt.oldify.effects.Sweat;
import ly.appt.oldify.effects.Year80_99;

@RunWith(RobolectricTestRunner.class)
public class AppGlueTest {

    @Test
    public void effectListsKeepTheOrderTheModelRemovesBy() {
        // Simple class names are joined into one string, so any added, removed or reordered effect
        // changes the expected text; the cross and video lists are checked by length only.
        List<String> names = new ArrayList<String>();
        for (Effect effect : AppEffectFactory.getEffects()) {
            names.add(effect.getClass().getSimpleName());
        }
        assertEquals("[Edit, Year20, Year40, Year60, Year80_99, Year80, Year99, Beard, Sweat, Year200]", names.toString());
        assertEquals(5, OldifyEffectFactory.getCrossEffects().length);
        assertEquals(7, OldifyEffectFactory.getVideoEffects().length);
    }

    @Test
    public void paidEffectStaysLockedUnderTheUnpaidStoreUntilItsSkuIsFlagged() throws Exception {
        // The shared instance is initialized before any purchase call.
        IABSupport iab = IABSupport.getInstance();
        iab.initialize();
        Effect ultraOld = new Year80_99();
        assertFalse(ultraOld.isPurchased());
        final List<String> answers = new ArrayList<String>();
        IABSupportCallback callback = new IABSupportCallback() {
            public void success() { answers.add("success"); }
            public void error() { answers.add("error"); }
        };
        // With no activity and an unbought SKU, the callback reports error, but only once the main
        // looper has run its posted work.
        iab.purchaseEffect(null, ultraOld, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error]", answers.toString());
        // An unrelated paid effect stays locked as well.
        assertFalse(new Sweat().isPurchased());

        // Setting the "ultraold" flag unlocks Year80_99 but not Sweat, so each effect reads its
        // own key.
        ALAppController.getSharedPreference().edit().putBoolean("ultraold", true).commit();
        assertTrue(ultraOld.isPurchased());
        assertFalse(new Sweat().isPurchased());

        // A subclass with its own SKU keeps the billing flag below from touching any real effect.
        Effect bought = new Sweat() {
            @Override
            public String getSKU() { return "bought_in_this_test"; }
        };
        // Once the billing service marks the SKU as bought, isPurchased turns true with no
        // preference written. purchaseEffect then reports success, appended after the earlier
        // error.
        InAppBillingService.markBoughtForTest("bought_in_this_test");
        assertTrue(bought.isPurchased());
        iab.purchaseEffect(null, bought, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error, success]", answers.toString());
    }

    @Test
    public void amazonBuildIsToldByItsInstallerAndKeepsItsOwnPreferences() {
        Context context = ZaldatixApplication.context();
        // The build counts as Amazon only once the installer package is the Amazon store's.
        assertFalse(ZaldatixApplication.isAmazonApp());
        ALAppController.getSharedPreference().edit().putBoolean("ultraold", true).commit();

        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.amazon.venezia");
        assertTrue(ZaldatixApplication.isAmazonApp());
        // The flag written before the switch is not visible afterward, which shows the Amazon
        // build reads a different preference store.
        assertFalse(ALAppController.getSharedPreference().getBoolean("ultraold", false));
    }

    @Test
    public void amazonPurchaseUnlocksOnlyWhatTheStoreGranted() {
        Context context = ZaldatixApplication.context();
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.amazon.venezia");
        NewPhotoActivity activity = Robolectric.buildActivity(NewPhotoActivity.class).setup().get();

        // The store has not granted this SKU, so its preference stays false.
        activity.startAmazonPurchase("oldsweat");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ALAppController.getSharedPreference().getBoolean("oldsweat", false));

        // After the grant, the same call stores true under the SKU's own name.
        PurchasingService.grantForTest("granted_in_this_test");
        activity.startAmazonPurchase("granted_in_this_test");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ALAppController.getSharedPreference().getBoolean("granted_in_this_test", false));
    }

    @Test
    public void rateUsOpensThisAppsPageInTheStoreThatInstalledIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default installer gives a market: link; after switching the installer to Amazon, the
        // same call gives an amzn: link for the same package.
        home.showAppPage();
        assertEquals("market://details?id=ly.appt.oldify", shadowOf(home).getNextStartedActivity().getDataString());

        home.getPackageManager().setInstallerPackageName(home.getPackageName(), "com.amazon.venezia");
        home.showAppPage();
        assertEquals("amzn://apps/android?p=ly.appt.oldify", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
