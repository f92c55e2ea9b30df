/*
 * Serializable bean that holds ViatorCalculateItem summaries with a total price and its currency
 * code; it only stores and returns what its setters receive.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ViatorCalculateBean implements Serializable {
    private List<ViatorCalculateItem> itemSummaries;
    /**
     * The total is kept as a float beside currencyCode, and nothing here sums itemSummaries to
     * check it.
     */
    private float totalPrice;
    private String currencyCode;

    public List<ViatorCalculateItem> getItemSummaries() {
        return itemSummaries;
    }

    public void setItemSummaries(List<ViatorCalculateItem> itemSummaries) {
        this.itemSummaries = itemSummaries;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
