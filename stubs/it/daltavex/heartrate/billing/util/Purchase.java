/*
 * Stand-in for the in-app billing helper package: the phone's app store is not rebuilt here.
 * A purchase of an item; state 0 is "purchased".
 */
package it.daltavex.heartrate.billing.util;

public class Purchase {
    private final String mSku;
    private final int mPurchaseState;

    /**
     * Built directly, not parsed from the store's signed JSON.
     */
    Purchase(String sku, int purchaseState) {
        mSku = sku;
        mPurchaseState = purchaseState;
    }

    public String getSku() {
        return mSku;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }
}
