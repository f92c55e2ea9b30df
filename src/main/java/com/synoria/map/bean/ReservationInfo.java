/*
 * Collects payer and guest details for a reservation: card type, number, identifier, expiration
 * month and year, first and last name, home phone and email. The five card fields and email have
 * setters only; the names and phone have getters and setters. None of the nine fields is
 * transient, so Java serialization writes all of them.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ReservationInfo implements Serializable {
    private String creditCardType;
    /**
     * The expiration month and year are Strings, so a value like "07" keeps the leading zero that
     * an int would lose.
     */
    private String creditCardExpirationMonth;
    private String creditCardExpirationYear;
    private String creditCardIdentifier;
    private String creditCardNumber;
    private String firstName;
    private String lastName;
    private String homePhone;
    private String email;

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }

    public void setCreditCardExpirationMonth(String creditCardExpirationMonth) {
        this.creditCardExpirationMonth = creditCardExpirationMonth;
    }

    public void setCreditCardExpirationYear(String creditCardExpirationYear) {
        this.creditCardExpirationYear = creditCardExpirationYear;
    }

    public void setCreditCardIdentifier(String creditCardIdentifier) {
        this.creditCardIdentifier = creditCardIdentifier;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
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

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
