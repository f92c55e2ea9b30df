/*
 * Holds the pricing of one age band: its id, sort order, the minimum and maximum traveller counts
 * allowed, and its list of prices. TourGrade reads the first price of the first instance when it
 * builds its display price.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class AgeBandPrice implements Serializable {

    private long bandId;
    private int sortOrder;

    private int minimumCountRequired;
    private int maximumCountRequired;
    /**
     * May be null or empty; TourGrade treats both cases as having no price and returns null.
     */
    private List<ViatorPrice> prices;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<ViatorPrice> getPrices() {
        return prices;
    }

    public void setPrices(List<ViatorPrice> prices) {
        this.prices = prices;
    }


    public long getBandId() {
        return bandId;
    }

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }

    public int getMinimumCountRequired() {
        return minimumCountRequired;
    }

    public void setMinimumCountRequired(int minimumCountRequired) {
        this.minimumCountRequired = minimumCountRequired;
    }

    public int getMaximumCountRequired() {
        return maximumCountRequired;
    }

    public void setMaximumCountRequired(int maximumCountRequired) {
        this.maximumCountRequired = maximumCountRequired;
    }
}
