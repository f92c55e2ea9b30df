package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

/**
 * The prices of a tour grade on one booking date, by age band.
 */
public class PricingMatrix implements Serializable {
    /**
     * The date as the server's text, not parsed. Each matrix covers one date only.
     */
    private String bookingDate;
    /**
     * One entry per age band, for this date only.
     */
    private List<AgeBandPrice> ageBandPrices;

    public String getBookingDate() {
        return bookingDate;
    }

    public void setBookingDate(String bookingDate) {
        this.bookingDate = bookingDate;
    }

    public List<AgeBandPrice> getAgeBandPrices() {
        return ageBandPrices;
    }

    public void setAgeBandPrices(List<AgeBandPrice> ageBandPrices) {
        this.ageBandPrices = ageBandPrices;
    }
}
