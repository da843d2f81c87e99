package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play store's in-app billing service, which is not to be had here. It is set
 * up with the app's licence key and answers unpaid: nothing is owned and a purchase fails, unless
 * a test's own call marked the SKU bought.
 */
public class InAppBillingService {
    private static final Set<String> bought = new HashSet<String>();
    private final boolean setUp;

    public interface PurchaseListener {
        void onPurchaseFinished(boolean success);
    }

    public InAppBillingService(Context context, String licenseKey) {
        setUp = licenseKey != null && !licenseKey.isEmpty();
    }

    public boolean isOwned(String sku) {
        return setUp && bought.contains(sku);
    }

    /**
     * The answer comes on the main thread, after the store's own screen would have closed.
     */
    public void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(isOwned(sku));
            }
        });
    }

    /**
     * For tests only: the store owns sku from now on.
     */
    public static void markBoughtForTest(String sku) {
        bought.add(sku);
    }
}
