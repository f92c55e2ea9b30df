/*
 * Public-field serializable holder of a booker's contact details: name, title, email and phone
 * numbers with a country code.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class Booker implements Serializable {
    public String cellPhone;
    public String cellPhoneCountryCode;
    public String email;
    public String firstname;
    public String homePhone;
    public String surname;
    public String title;
}
