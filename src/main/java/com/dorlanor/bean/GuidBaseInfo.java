/*
 * Serializable holder of a guide's base fields: the linked POI id, type and cuisine codes,
 * counters for stars, likes, reviews and reads, a rank, the main photo id and its path, and a
 * summary text. Each method only reads or writes one field, so numeric fields default to zero and
 * strings to null.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class GuidBaseInfo implements Serializable {
    /**
     * The same field name appears in GuidSpecificInfo, and GuidObjBean pairs one instance of each.
     * Nothing here checks that the two values agree.
     */
    private long linkPoiId;
    private int type;
	private int  cuisine ;
	private int  star;
	private int  like ;
	private int  reviewNumber;
	private int readNumber;
	/**
	 * rank is an int here, unlike the float rank in TravelbookBaseDetail and TripBaseDetail.
	 */
	private int rank;
	/**
	 * mainPhoto is a numeric long id, while photoPath is a separate string. No method keeps the
	 * two in step.
	 */
	private long mainPhoto;
    private String photoPath;
	private String summary;

    public long getLinkPoiId() {
        return linkPoiId;
    }

    public void setLinkPoiId(long linkPoiId) {
        this.linkPoiId = linkPoiId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCuisine() {
		return cuisine;
	}
	public void setCuisine(int cuisine) {
		this.cuisine = cuisine;
	}
	public int getStar() {
		return star;
	}
	public void setStar(int star) {
		this.star = star;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getReviewNumber() {
		return reviewNumber;
	}
	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
	}

    public int getReadNumber() {
        return readNumber;
    }

    public void setReadNumber(int readNumber) {
        this.readNumber = readNumber;
    }

    public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public long getMainPhoto() {
		return mainPhoto;
	}
	public void setMainPhoto(long mainPhoto) {
		this.mainPhoto = mainPhoto;
	}





    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}



}
