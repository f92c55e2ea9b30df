/*
 * Serializable holder of a travel book's base fields: id and type, like and dislike counters,
 * partner and owner ids, review counts in total and per star level, a read count, a float rank,
 * the main photo id and path, a publish date kept as text, a photo array string, names under the
 * ZH, EN and FR suffixes, a summary and a directory string. All methods are plain accessors with
 * no checks, so default zeros and nulls reach callers unchanged.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class TravelbookBaseDetail implements Serializable {
	private long id;
	private int type;
	private int like;
	private int dislike;

	/**
	 * partnerId is an int while ownerId is a long, so an id moved into partnerId must fit the int
	 * range.
	 */
	private int partnerId;
	private int reviewNumber;
	private int star5Rn;// 5 star review number
	private int star4Rn;// 4 star review number
	private int star3Rn;// 3 star review number
	private int star2Rn;// 2 star review number

	private long ownerId;
	private int readNumber;// pv
	/**
	 * rank is a float here, unlike the int rank of GuidBaseInfo.
	 */
	private float rank;
	/**
	 * The field and its accessors use a lowercase p (getMainphoto), unlike GuidBaseInfo's
	 * getMainPhoto. Code that maps by name sees mainphoto, not mainPhoto.
	 */
	private long mainphoto ;
	private String photoPath;
	/**
	 * Kept as a raw string; no date format is parsed or checked here.
	 */
	private String publishDate;
	/**
	 * photoArr is held as one string, and nothing in this class splits it into entries.
	 */
	private String photoArr;

	private String nameZH;
	private String nameEN;
	private String nameFR;
	private String summary;

	private String directory;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getLike() {
		return like;
	}
	public void setLike(int like) {
		this.like = like;
	}
	public int getDislike() {
		return dislike;
	}
	public void setDislike(int dislike) {
		this.dislike = dislike;
	}
	public int getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}
	public int getReviewNumber() {
		return reviewNumber;
	}
	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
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
	public int getReadNumber() {
		return readNumber;
	}
	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
	public float getRank() {
		return rank;
	}
	public void setRank(float rank) {
		this.rank = rank;
	}
	public long getMainphoto() {
		return mainphoto;
	}
	public void setMainphoto(long mainphoto) {
		this.mainphoto = mainphoto;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getPhotoArr() {
		return photoArr;
	}
	public void setPhotoArr(String photoArr) {
		this.photoArr = photoArr;
	}
	public String getNameZH() {
		return nameZH;
	}
	public void setNameZH(String nameZH) {
		this.nameZH = nameZH;
	}
	public String getNameEN() {
		return nameEN;
	}
	public void setNameEN(String nameEN) {
		this.nameEN = nameEN;
	}
	public String getNameFR() {
		return nameFR;
	}
	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
}
