/*
 * Serializable holder of a travel book's detail fields: id, photoSave as an int, review counts per
 * star level from five down to two, owner id, a photo array string, a description and a TTS
 * string. Every method is a plain accessor with no checks.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class TravelbookSpecificDetail implements Serializable {

    /**
     * Shares the id field name with TravelbookBaseDetail, but nothing here requires paired objects
     * to carry the same value.
     */
    private long id;
    /**
     * An int here but a String in GuidSpecificInfo and TripSpecificDetail, so values moved between
     * these classes need a conversion.
     */
    private int photoSave;
    private int star5Rn;// 5 star review number
    private int star4Rn;// 4 star review number
    private int star3Rn;// 3 star review number
    private int star2Rn;// 2 star review number
    private long ownerId;
    private String photoArr;
    private String description;

    private String TTS;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPhotoSave() {
        return photoSave;
    }

    public void setPhotoSave(int photoSave) {
        this.photoSave = photoSave;
    }

    public String getPhotoArr() {
        return photoArr;
    }

    public void setPhotoArr(String photoArr) {
        this.photoArr = photoArr;
    }

    public int getStar5Rn() {
        return star5Rn;
    }

    public void setStar5Rn(int star5Rn) {
        this.star5Rn = star5Rn;
    }

    public int getStar4Rn() {
        return star4Rn;
    }

    public void setStar4Rn(int star4Rn) {
        this.star4Rn = star4Rn;
    }

    public int getStar3Rn() {
        return star3Rn;
    }

    public void setStar3Rn(int star3Rn) {
        this.star3Rn = star3Rn;
    }

    public int getStar2Rn() {
        return star2Rn;
    }

    public void setStar2Rn(int star2Rn) {
        this.star2Rn = star2Rn;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }



    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTTS() {
        return TTS;
    }

    public void setTTS(String TTS) {
        this.TTS = TTS;
    }
}
