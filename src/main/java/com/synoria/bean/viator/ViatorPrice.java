package com.synoria.bean.viator;

import java.io.Serializable;

/**
 * One price of an age band in a Viator pricing matrix.
 */
public class ViatorPrice implements Serializable {
    private double price;
    /**
     * Display text set apart from price. Nothing here derives one from the other, so they can
     * differ.
     */
    private String priceFormatted;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPriceFormatted() {
        return priceFormatted;
    }

    public void setPriceFormatted(String priceFormatted) {
        this.priceFormatted = priceFormatted;
    }
}
