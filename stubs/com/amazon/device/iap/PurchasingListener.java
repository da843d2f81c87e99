package com.amazon.device.iap;

import com.amazon.device.iap.model.RequestId;

import java.util.List;

/**
 * Stand-in for the Amazon Appstore SDK's listener: the store's answers.
 */
public interface PurchasingListener {
    /**
     * The answer to a purchase of sku.
     */
    void onPurchaseResponse(RequestId requestId, String sku, boolean successful);

    /**
     * The SKUs the user owns, or successful false when the store could not say.
     */
    void onPurchaseUpdatesResponse(RequestId requestId, List<String> skus, boolean successful);
}
