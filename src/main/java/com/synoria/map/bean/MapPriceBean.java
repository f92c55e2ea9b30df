/*
 * Holds one price option: package id, order name, option type, day count and a buy flag, plus one
 * of two price forms. The six-argument constructor fills the float price. The seven-argument one
 * fills a string price and product id and sets isGooglePlay. The flag therefore records which
 * price field construction filled.
 */
package com.synoria.map.bean;

public class MapPriceBean
{
    private String packageId;
    private String orderName;
    private float price;
    private int  optionType;
    private int   days;
    /**
     * Starts true, so a bean built with the no-argument constructor reports true from isbCanBuy
     * until setbCanBuy(false) is called.
     */
    private boolean bCanBuy = true;
    private boolean isGooglePlay =false;
    private String googlePrice;
    private String productId;

    public MapPriceBean(){

    }

    /**
     * Leaves googlePrice and productId null and isGooglePlay false.
     */
    public MapPriceBean(String packageId, String orderName, float price,int optionType,int days,boolean bCanBuy)
    {
        this.packageId = packageId;
        this.orderName = orderName;
        this.price = price;
        this.optionType = optionType;
        this.days=days;
        this.bCanBuy = bCanBuy;
    }

    /**
     * The String price goes into googlePrice, not price, so the float price stays 0.0f here.
     */
    public MapPriceBean(String packageId, String orderName, String price,int optionType,int days,boolean bCanBuy,String productId){
        this.packageId = packageId;
        this.orderName = orderName;
        this.googlePrice = price;
        this.optionType = optionType;
        this.days=days;
        this.bCanBuy = bCanBuy;
        this.productId = productId;
        this.isGooglePlay = true;
    }

    public String getPackageId()
    {
        return packageId;
    }

    public void setPackageId(String packageId)
    {
        this.packageId = packageId;
    }

    public String getOrderName()
    {
        return orderName;
    }

    public void setOrderName(String orderName)
    {
        this.orderName = orderName;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public boolean isGooglePlay() {
        return isGooglePlay;
    }

    /**
     * Changing the flag does not clear or fill either price field, so it can stop matching what
     * construction stored.
     */
    public void setGooglePlay(boolean googlePlay) {
        this.isGooglePlay = googlePlay;
    }

    public String getGooglePrice() {
        return googlePrice;
    }

    public void setGooglePrice(String googlePrice) {
        this.googlePrice = googlePrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isbCanBuy() {
        return bCanBuy;
    }

    public void setbCanBuy(boolean bCanBuy) {
        this.bCanBuy = bCanBuy;
    }

    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }
}
