/*
 * Serializable holder of a guide's detailed fields: the linked POI id, review counts per star
 * level from five down to two, the owner id, photo data kept as strings, web site, email, opening
 * time, a description and a TTS string. Every method is a plain getter or setter for one field
 * with no validation, so null strings and zero counts pass through unchanged.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class GuidSpecificInfo implements Serializable {

    private long linkPoiId;//the poi id linked to this guidebook

    /**
     * Stored as a String here, while TravelbookSpecificDetail and TripBaseDetail keep photoSave as
     * an int, so copying between them needs a conversion.
     */
    private String photoSave;
    /**
     * There is no one-star count field, so these four counts need not add up to GuidBaseInfo's
     * reviewNumber.
     */
    private int star5RN;// 5 star review number
    private int star4RN;// 4 star review number
    private int star3RN;// 3 star review number
    private int star2RN;// 2 star review number
    private long ownerId;
    /**
     * photoNumber is a String rather than a numeric type, so it is stored as given and never
     * parsed here.
     */
    private String photoNumber;
    private String photoArr;
    private String webSite;
    private String email;
    private String openTime;
    private String description;

    private String TTS;
    public long getLinkPoiId() {
        return linkPoiId;
    }

    public void setLinkPoiId(long linkPoiId) {
        this.linkPoiId = linkPoiId;
    }

    public String getPhotoSave() {
        return photoSave;
    }

    public void setPhotoSave(String photoSave) {
        this.photoSave = photoSave;
    }

    public int getStar5RN() {
        return star5RN;
    }

    /**
     * The parameter differs from the field only in letter case, so the unqualified assignment
     * still writes the field.
     */
    public void setStar5RN(int star5rn) {
        star5RN = star5rn;
    }

    public int getStar4RN() {
        return star4RN;
    }

    public void setStar4RN(int star4rn) {
        star4RN = star4rn;
    }

    public int getStar3RN() {
        return star3RN;
    }

    public void setStar3RN(int star3rn) {
        star3RN = star3rn;
    }

    public int getStar2RN() {
        return star2RN;
    }

    public void setStar2RN(int star2rn) {
        star2RN = star2rn;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getPhotoNumber() {
        return photoNumber;
    }

    public void setPhotoNumber(String photoNumber) {
        this.photoNumber = photoNumber;
    }

    public String getPhotoArr() {
        return photoArr;
    }

    public void setPhotoArr(String photoArr) {
        this.photoArr = photoArr;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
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
