/*
 * Holds a booking's chargeable price breakdown: rate averages, currency, nightly and surcharge
 * totals, and the nested nightly-rate and surcharge objects. It has no setters or constructor, so
 * its values can only arrive through reflection or Java deserialization, and callers read them
 * only through the getters.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ChargeableRateInfo implements Serializable {
    private String averageBaseRate;
    private String averageRate;
    private String currencyCode;
    private String grossProfitOnline;
    private String nightlyRateTotal;
    private NightlyRatesPerRoom NightlyRatesPerRoom;
    private String surchargeTotal;
    private Surcharges Surcharges;
    /**
     * Only the total is numeric; the other amounts are kept as text, so any arithmetic across
     * fields must parse them first.
     */
    private float total;

    public String getAverageBaseRate() {
        return averageBaseRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getGrossProfitOnline() {
        return grossProfitOnline;
    }

    public String getNightlyRateTotal() {
        return nightlyRateTotal;
    }

    public NightlyRatesPerRoom getNightlyRatesPerRoom() {
        return NightlyRatesPerRoom;
    }

    public String getSurchargeTotal() {
        return surchargeTotal;
    }

    public Surcharges getSurcharges() {
        return Surcharges;
    }

    public float getTotal() {
        return total;
    }
}
