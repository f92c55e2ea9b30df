/*
 * Same shape as BookItem, except that the Traveller list is named travellers; it carries product
 * and grade codes and travel date text.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class CalculateItem implements Serializable {
    public String productCode;
    public String tourGradeCode;
    public String travelDate;
    public List<Traveller> travellers;
}
