/*
 * Holds a customer's name, email, home phone and a nested billing address, all read-only from
 * outside. The nested address class joins its parts into one display line.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class CustomerBean implements Serializable {
    private CustomerAddresses CustomerAddresses;
    private String email;
    private String firstName;
    private String homePhone;
    private String lastName;

    public CustomerAddresses getCustomerAddresses() {
        return CustomerAddresses;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getLastName() {
        return lastName;
    }

    /** The customer's billing address as Expedia returns it. */
    public static class CustomerAddresses implements Serializable {
        private String address1;
        private String city;
        private String stateProvinceCode;
        private String countryCode;
        private String postalCode;

        /**
         * Joins street, city, province, postal and country codes in that order, skipping null or
         * empty parts and putting ", " only between kept parts; e.g. "1 Main St", null, "ON", "",
         * "CA" gives "1 Main St, ON, CA", and all parts empty gives "".
         */
        public String getBillingAddress() {
            StringBuilder sb = new StringBuilder();
            for (String part : new String[]{address1, city, stateProvinceCode, postalCode, countryCode}) {
                if (part != null && part.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(part);
                }
            }
            return sb.toString();
        }
    }
}
