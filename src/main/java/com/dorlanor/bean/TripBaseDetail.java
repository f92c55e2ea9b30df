/*
 * Serializable holder of a trip's base fields: id and type, locomotion, price with a discount and
 * a currency unit code, picture id, like, dislike, read and review counters, per-star review
 * counts, a float rank, a language code, a POI sequence and POI count, photo data, names under the
 * ZH, EN and FR suffixes, a telephone, a book id and a summary. Every method stores or returns its
 * field as given, so no value is clamped, parsed or validated.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class TripBaseDetail implements Serializable {

	private long id;			//id of database
	private int type;
	private int locomotion;
	/**
	 * price, discount and currencyUnit are separate ints, and no method here combines them into a
	 * final amount.
	 */
	private int price;
	private long pictureId;
	private int like;
	private int dislike;
	private long ownerId;
	private int readNumber;
	private String publishDate;
	private int reviewNumber;
	/**
	 * These fields start with a capital S while the accessors are named getStar5RN and so on.
	 * Tools that map by field name see Star5RN rather than star5RN.
	 */
	private int Star5RN;
	private int Star4RN;
	private int Star3RN;
	private int Star2RN;
	private float rank;
	/**
	 * language is an int code, and nothing here links it to the name fields.
	 */
	private int language;
	/**
	 * poiSequence is a single string and POICount a separate int, and nothing in this class keeps
	 * the count in step with the sequence.
	 */
	private String poiSequence;

	/**
	 * An int here, as in TravelbookSpecificDetail, but a String in TripSpecificDetail and
	 * GuidSpecificInfo.
	 */
	private int photoSave;
	private int discount;
	private int currencyUnit;
	private int     POICount;

	private String  photoPath;
	private String  photoArr;
	private String nameZH;
	private String nameEN;
	private String nameFR;
	private String telephone;
	/**
	 * bookId is a String, although the other ids in this class are longs.
	 */
	private String bookId;

	private String summary;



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
	public int getPhotoSave() {
		return photoSave;
	}
	public void setPhotoSave(int photoSave) {
		this.photoSave = photoSave;
	}
	public int getCurrencyUnit() {
		return currencyUnit;
	}
	public void setCurrencyUnit(int currencyUnit) {
		this.currencyUnit = currencyUnit;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getPOICount() {
		return POICount;
	}
	public void setPOICount(int POICount) {
		this.POICount = POICount;
	}
	public int getLocomotion() {
		return locomotion;
	}
	public void setLocomotion(int locomotion) {
		this.locomotion = locomotion;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public long getPictureId() {
		return pictureId;
	}
	public void setPictureId(long pictureId) {
		this.pictureId = pictureId;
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
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public int getReviewNumber() {
		return reviewNumber;
	}
	public void setReviewNumber(int reviewNumber) {
		this.reviewNumber = reviewNumber;
	}
	public int getStar5RN() {
		return Star5RN;
	}
	/**
	 * The parameter differs from the field only in letter case, so the unqualified assignment
	 * writes the field.
	 */
	public void setStar5RN(int star5rn) {
		Star5RN = star5rn;
	}
	public int getStar4RN() {
		return Star4RN;
	}
	public void setStar4RN(int star4rn) {
		Star4RN = star4rn;
	}
	public int getStar3RN() {
		return Star3RN;
	}
	public void setStar3RN(int star3rn) {
		Star3RN = star3rn;
	}
	public int getStar2RN() {
		return Star2RN;
	}
	public void setStar2RN(int star2rn) {
		Star2RN = star2rn;
	}
	public float getRank() {
		return rank;
	}
	public void setRank(float rank) {
		this.rank = rank;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public String getPoiSequence() {
		return poiSequence;
	}
	public void setPoiSequence(String poiSequence) {
		this.poiSequence = poiSequence;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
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
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}


}
