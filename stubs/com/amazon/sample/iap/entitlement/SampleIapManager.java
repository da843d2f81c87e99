package com.amazon.sample.iap.entitlement;

import ly.appt.newphoto.NewPhotoActivity;

/**
 * Stand-in for the Amazon IAP sample's manager: hands the store's answers to the screen while it
 * is active.
 */
public class SampleIapManager {
    private final NewPhotoActivity activity;
    private boolean active;

    public SampleIapManager(NewPhotoActivity activity) {
        this.activity = activity;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    void grantEntitlement(String sku) {
        if (active) {
            activity.unlockAmazonSku(sku);
        }
    }

    void purchaseUpdatesFailed(String requestId) {
        activity.onPurchaseUpdatesResponseFailed(requestId);
    }
}
