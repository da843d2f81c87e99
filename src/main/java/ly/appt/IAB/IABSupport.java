/*
 * Keeps one shared purchase helper that wraps the billing service, created lazily with the app
 * context and the license code, and answers whether an effect is owned.
 */
package ly.appt.IAB;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.model.Effect;
import ly.appt.model.FreeEffectException;

/**
 * In-app purchases through the Play store's billing service.
 */
public class IABSupport {
    private static IABSupport instance;
    /**
     * Null until initialize or purchaseEffect runs; until then, isPurchased checks only the
     * preferences.
     */
    private InAppBillingService billingService;

    public static IABSupport getInstance() {
        if (instance == null) {
            instance = new IABSupport();
        }
        return instance;
    }

    public void initialize() {
        if (billingService == null) {
            billingService = new InAppBillingService(ZaldatixApplication.context(), ALAppController.getLicenseCode());
        }
    }

    /**
     * True when the effect's SKU is flagged in the app's preferences or the store says it is owned.
     */
    public boolean isPurchased(Effect effect) {
        String sku;
        try {
            sku = effect.getSKU();
        } catch (FreeEffectException e) {
            return true;
        }
        // The preference flag is checked first, so the service is asked only when the flag is not
        // set.
        return ALAppController.getSharedPreference().getBoolean(sku, false)
                || (billingService != null && billingService.isOwned(sku));
    }

    public void purchaseEffect(Activity activity, Effect effect, final IABSupportCallback callback) throws FreeEffectException {
        // Makes sure the service exists first; getSKU below throws for a free effect before any
        // purchase starts.
        initialize();
        billingService.purchase(activity, effect.getSKU(), new InAppBillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(boolean success) {
                // Maps the service's result to the callback's two methods.
                if (success) {
                    callback.success();
                } else {
                    callback.error();
                }
            }
        });
    }
}
