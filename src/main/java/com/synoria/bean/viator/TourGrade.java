/*
 * Describes one tour grade by its title, code, sort order and pricing matrices, and derives a
 * display price and a raw price value from them. Both getters read the first price of the first
 * age band of the first matrix and cache the result in a field, so later calls skip the lookup.
 */
package com.synoria.bean.viator;

import java.io.Serializable;
import java.util.List;

public class TourGrade implements Serializable {

    private String gradeTitle;
    private String gradeCode;
    private int sortOrder;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach it without
     * the getter.
     */
    List<PricingMatrix> pricingMatrix;
    /**
     * Caches for getPrice and getPriceValue; null means either not yet computed or no price found.
     */
    private String lowPrice;
    private String lowPirceValue;

    public List<PricingMatrix> getPricingMatrix() {
        return pricingMatrix;
    }

    /**
     * Returns the formatted text of pricingMatrix[0].ageBandPrices[0].prices[0]. If any step is
     * null or empty, it returns null and leaves the cache empty, so the walk is retried on the
     * next call. Once a value is found, it is kept even if setPricingMatrix is called later.
     */
    public String getPrice(){
        if(this.lowPrice == null){
            if(pricingMatrix==null || pricingMatrix.size()==0){
                this.lowPrice = null;
            }else {
                PricingMatrix _pricingMatrix = pricingMatrix.get(0);
                if(_pricingMatrix==null){
                    return this.lowPrice;
                }
                List<AgeBandPrice> ageBandPriceList = _pricingMatrix.getAgeBandPrices();
                if(ageBandPriceList==null
                        || ageBandPriceList.size()==0)
                {
                    return this.lowPrice;
                }
                List<ViatorPrice> priceList = ageBandPriceList.get(0).getPrices();
                if(priceList==null
                        || priceList.size()==0)
                {
                    return this.lowPrice;
                }
                this.lowPrice = priceList.get(0).getPriceFormatted();
            }
        }
        return this.lowPrice;
    }

    /**
     * Same walk as getPrice, but it turns the raw price into text by string concatenation, so a
     * numeric price of 12.5 becomes "12.5". The null and caching rules are the same.
     */
    public String getPriceValue(){
        if(this.lowPirceValue == null){
            if(pricingMatrix==null || pricingMatrix.size()==0){
                this.lowPirceValue = null;
            }else {
                PricingMatrix _pricingMatrix = pricingMatrix.get(0);
                if(_pricingMatrix==null){
                    return this.lowPirceValue;
                }
                List<AgeBandPrice> ageBandPriceList = _pricingMatrix.getAgeBandPrices();
                if(ageBandPriceList==null
                        || ageBandPriceList.size()==0)
                {
                    return this.lowPirceValue;
                }
                List<ViatorPrice> priceList = ageBandPriceList.get(0).getPrices();
                if(priceList==null
                        || priceList.size()==0)
                {
                    return this.lowPirceValue;
                }
                this.lowPirceValue = priceList.get(0).getPrice()+"";
            }
        }
        return this.lowPirceValue;
    }

    /**
     * Does not clear lowPrice or lowPirceValue, so prices that are already cached stay as they
     * were.
     */
    public void setPricingMatrix(List<PricingMatrix> pricingMatrix) {
        this.pricingMatrix = pricingMatrix;
    }

    public String getGradeCode() {
        return gradeCode;
    }

    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getGradeTitle() {
        return gradeTitle;
    }

    public void setGradeTitle(String gradeTitle) {
        this.gradeTitle = gradeTitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
