/*
 * Collects a card payer's billing address, name, card number, security code and expiry for a
 * payment, with an optional CreditCardBean held alongside. Every field is a plain mutable String
 * or reference with no validation, so null or empty values pass straight through to whatever code
 * reads them.
 */
package com.synoria.map.bean;

import com.synoria.taxi.bean.CreditCardBean;
import java.io.Serializable;

public class CreditCardPayBean implements Serializable {
    private String address;
    private String city;
    private String postCode;
    private String provinceCode;
    /**
     * Held next to the separate card text fields below; nothing here keeps the two in step, so
     * setting one does not update the other.
     */
    private CreditCardBean cardBean;
    private String ccv;
    /**
     * Kept apart from the country field; neither is derived from the other.
     */
    private String countryCode;
    private String creditCard;
    /**
     * Month and year are separate strings next to a combined expiry date field, and the class
     * never derives one form from the other, so a caller that fills one form fills the other
     * itself.
     */
    private String expiryMonth;
    private String expiryYear;
    private String firstName;
    private String lastName;
    private String country;
    private String expiryDate;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public CreditCardBean getCardBean() {
        return cardBean;
    }

    public void setCardBean(CreditCardBean cardBean) {
        this.cardBean = cardBean;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
