/*
 * Public fields for one exit or rest entry, with no defaults given.
 */
package com.synoria.bean;

public class GuidanceHighwayBean {
     public boolean bGreen;
    public String sName;
    public int nDistance;
    public int nPoiType;
    public String sPicName;
    public int nPoiId;
    public boolean bValid;
}
