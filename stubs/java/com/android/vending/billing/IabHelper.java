// Stand-in for the in-app billing helper (a billing service is not rebuilt): it answers unpaid. Setup
// and inventory queries succeed with no purchase and no product details, a purchase flow ends as
// "billing unavailable", and only a test's own call to setTestPurchase puts a purchase in the inventory.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;

    /** Purchases that a test set; the app itself never adds any. */
    private static final Map<String, Purchase> sTestPurchases = new LinkedHashMap<String, Purchase>();

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx == null ? null : ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /** For tests only: the next inventory queries report this purchase as owned. */
    public static void setTestPurchase(Purchase purchase) {
        sTestPurchases.put(purchase.getSku(), purchase);
    }

    /** For tests only: forget the purchases set by setTestPurchase. */
    public static void clearTestPurchases() {
        sTestPurchases.clear();
    }

    /**
     * Setup ends at once, inside this call, and a second call is not refused, whereas the
     * library's helper binds to the billing service asynchronously and throws when it is already
     * set up.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void dispose() {
        mSetupDone = false;
        mDisposed = true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        IabResult result;
        // Querying before setup yields a failure result here; the library's helper throws
        // IllegalStateException instead, and it answers on its own thread rather than within the
        // call.
        if (!mSetupDone) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Billing helper is not set up.");
        } else {
            for (Purchase p : sTestPurchases.values()) {
                inv.addPurchase(p);
            }
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(result, inv);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable: " + sku + " was not bought."), null);
        }
    }

    /**
     * This always returns false, while the library's helper returns true for a result that carries
     * its own purchase request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        IabResult result = consume(purchase);
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase p : purchases) {
            results.add(consume(p));
        }
        if (listener != null) {
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    private IabResult consume(Purchase purchase) {
        if (purchase != null && sTestPurchases.remove(purchase.getSku()) != null) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
                "Item not owned: " + (purchase == null ? null : purchase.getSku()));
    }
}
