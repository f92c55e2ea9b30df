// Stand-in for the in-app billing helper's product details (billing service not rebuilt).
package com.android.vending.billing;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    public SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails(sku:" + mSku + ", price:" + mPrice + ")";
    }
}
