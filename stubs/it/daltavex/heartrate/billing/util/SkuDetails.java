/*
 * Stand-in for the in-app billing helper package: the phone's app store is not rebuilt here.
 * The store's details of an item: here only its price.
 */
package it.daltavex.heartrate.billing.util;

public class SkuDetails {
    private final String mPrice;

    /**
     * Takes the price directly, not store JSON.
     */
    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
