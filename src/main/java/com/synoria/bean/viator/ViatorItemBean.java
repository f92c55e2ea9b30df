/*
 * Adds the chosen language option, a special-reservation flag and the travellers to the fields
 * inherited from BookItem. It declares setters for three inherited fields (productCode,
 * tourGradeCode, travelDate) and writes them directly, so those fields must stay visible to this
 * subclass in BookItem.
 */
package com.synoria.bean.viator;

import java.util.List;

/**
 * One item of a Viator booking: the product, tour grade and date of BookItem, with the language option and travellers.
 */
public class ViatorItemBean extends BookItem {
    private String languageOptionCode;
    private boolean specialReservation;
    /**
     * Stays null until setTravellers is called. Every entry is a ViatorTraveller with its own age
     * band.
     */
    private List<ViatorTraveller> travellers;

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setTourGradeCode(String tourGradeCode) {
        this.tourGradeCode = tourGradeCode;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getLanguageOptionCode() {
        return languageOptionCode;
    }

    public void setLanguageOptionCode(String languageOptionCode) {
        this.languageOptionCode = languageOptionCode;
    }

    public boolean isSpecialReservation() {
        return specialReservation;
    }

    public void setSpecialReservation(boolean specialReservation) {
        this.specialReservation = specialReservation;
    }

    public List<ViatorTraveller> getTravellers() {
        return travellers;
    }

    public void setTravellers(List<ViatorTraveller> travellers) {
        this.travellers = travellers;
    }
}
