/*
 * Public-field serializable holder of card payment details: billing address parts, expiry,
 * cardholder name, card type and number, phone, additional digits, and a fiscal number kept as an
 * int.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class PayDetail implements Serializable {
    public String ccaddress1;
    public String ccaddress2;
    public String ccaddressCity;
    public String ccaddressCountryId;
    public String ccaddressState;
    public String ccaddressZip;
    public int fiscalNumber;
    public String ccexpire;
    public String ccadditionalDigits;
    public String ccphone;
    public String ccname;
    public String cctype;
    public String ccnumber;
}
