/*
 * Stand-in for the in-app billing helper package: the phone's app store is a billing service
 * that is not rebuilt here. It answers as a store where nothing has been bought: setup succeeds,
 * the inventory holds no purchase and only the prices registered with registerPrice, and a
 * purchase fails unless a test's own call to armPurchase has set it to succeed for that item.
 * The key is taken and never checked: no purchase can pass through it.
 */
package it.daltavex.heartrate.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int IABHELPER_DISPOSED = -1010;

    private static final Map<String, String> sPrices = new HashMap<String, String>();
    private static final Set<String> sArmedPurchases = new HashSet<String>();

    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Makes the store list an item at a price; with a null price the item is listed no more. */
    public static void registerPrice(String sku, String price) {
        if (price == null) sPrices.remove(sku); else sPrices.put(sku, price);
    }

    /** For a test's own call only: the next purchase of this item succeeds. */
    public static void armPurchase(String sku) {
        sArmedPurchases.add(sku);
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // This answers at once, before startSetup returns, and never fails, unlike the real
        // helper, which answers only after binding to the billing service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // The real helper throws IllegalStateException when setup has not finished or it was
        // disposed; this stub skips the setup check and throws IabException on disposal.
        if (mDisposed) throw new IabException(new IabResult(IABHELPER_DISPOSED, "Helper disposed."));
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (sPrices.containsKey(sku)) inventory.mSkuMap.put(sku, new SkuDetails(sPrices.get(sku)));
            }
        }
        return inventory;
    }

    /** Answers the listener once the caller's click has returned, as the store's own screen would. */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean bought = sArmedPurchases.remove(sku);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                if (bought) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                            new Purchase(sku, 0));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                            "Item unavailable: " + sku + " can't be bought here."), null);
                }
            }
        });
    }

    /** No store screen is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mDisposed = true;
    }
}
