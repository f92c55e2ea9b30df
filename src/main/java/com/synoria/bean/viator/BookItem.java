/*
 * Public-field holder of product and tour grade codes, a travel date kept as text, and a list of
 * Traveller held in bandId.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class BookItem implements Serializable {
    public String productCode;
    public String tourGradeCode;
    public String travelDate;
    public List<Traveller> bandId;

}
