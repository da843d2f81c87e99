package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore's purchasing service, which is not to be had here. It answers
 * unpaid: a purchase fails and updates carry no receipt, unless a test's own call granted the SKU.
 * Answers come on the main thread, as the store's do.
 */
public class PurchasingService {
    private static final Set<String> granted = new HashSet<String>();
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Returns an id but never answers it, unlike the Appstore service, which sends the user's
     * data.
     */
    public static RequestId getUserData() {
        return new RequestId();
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        final List<String> skus = new ArrayList<String>(granted);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(requestId, skus, true);
            }
        });
        return requestId;
    }

    /**
     * Shows no purchase screen, and only granted SKUs succeed, unlike the Appstore's purchase
     * flow.
     */
    public static RequestId purchase(final String sku) {
        final RequestId requestId = new RequestId();
        final boolean successful = granted.contains(sku);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(requestId, sku, successful);
            }
        });
        return requestId;
    }

    /**
     * For tests only: the store owns sku for this user from now on.
     */
    public static void grantForTest(String sku) {
        granted.add(sku);
    }

    private static void answer(Runnable response) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}
