/*
 * Holds one chart's data: a float series plus four ints that the accessors expose as altitude,
 * maximum, minimum and difference.
 */
package com.synoria.bean;

public class ChartDataBean {
    /**
     * Starts as 100 zeros, so the getter returns an array rather than null unless the setter is
     * given null. The setter replaces the whole array rather than copying into it.
     */
    private float[] mData = new float[100];
    /**
     * In order, these back the altitude, maximum, minimum and difference accessors. They have
     * package access, so same-package code can bypass the accessors.
     */
    int nValue1, nValue2, nValue3, nValue4;

    public float[] getmData() {
        return mData;
    }

    public void setmData(float[] mData) {
        this.mData = mData;
    }

    public int getnAltitude() {
        return nValue1;
    }

    public void setnAltitude(int nAltitude) {
        this.nValue1 = nAltitude;
    }

    public int getnMaxAlti() {
        return nValue2;
    }

    public void setnMaxAlti(int nMaxAlti) {
        this.nValue2 = nMaxAlti;
    }

    public int getnMinAlti() {
        return nValue3;
    }

    public void setnMinAlti(int nMinAlti) {
        this.nValue3 = nMinAlti;
    }

    public int getnAltiDiff() {
        return nValue4;
    }

    public void setnAltiDiff(int nAltiDiff) {
        this.nValue4 = nAltiDiff;
    }
}
