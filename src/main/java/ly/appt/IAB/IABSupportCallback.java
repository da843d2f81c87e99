/*
 * Receives the outcome of IABSupport.purchaseEffect: success or error.
 */
package ly.appt.IAB;

/**
 * The answer to a purchase.
 */
public interface IABSupportCallback {
    void success();

    void error();
}
