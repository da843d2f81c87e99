package com.amazon.sample.iap.entitlement;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.RequestId;

import java.util.List;

/**
 * Stand-in for the Amazon IAP sample's listener: passes each granted SKU, or a failed update, to
 * the manager.
 */
public class SamplePurchasingListener implements PurchasingListener {
    private final SampleIapManager iapManager;

    public SamplePurchasingListener(SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onPurchaseResponse(RequestId requestId, String sku, boolean successful) {
        if (successful) {
            iapManager.grantEntitlement(sku);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(RequestId requestId, List<String> skus, boolean successful) {
        if (!successful) {
            iapManager.purchaseUpdatesFailed(requestId.toString());
            return;
        }
        // All owned SKUs arrive in this one call, whereas the Amazon sample asks the store again
        // while its response reports more remaining.
        for (String sku : skus) {
            iapManager.grantEntitlement(sku);
        }
    }
}
