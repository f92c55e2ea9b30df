/*
 * Holds one product of a place as a Serializable bean that is also its own Comparator, so any
 * instance can be handed to a sort to order products by orderNum. equals and hashCode treat two
 * beans as equal by id, orderNum, currency, the text fields and the photo, image and price-option
 * lists. They leave out poiId, poiResourceType, rank, sailed, likeNum, productType, brand, add and
 * sendType.
 */
package com.synoria.taxi.bean;

import com.google.gson.annotations.SerializedName;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * A product of a place: name, key words, description, photos (online) and images (still to upload),
 * link, category, price options and currency. The server names the product "name". Products
 * compare by their order number.
 */
public class ProductInfoBean implements Serializable, Comparator<ProductInfoBean> {
	private long id;
	private long poiId;
	private int poiResourceType;
	private float rank;
	/**
	 * Gson reads the product name from either "name" or "productName" and always writes it under
	 * "name".
	 */
	@SerializedName(value = "name", alternate = {"productName"})
	private String productName;
	private String keyWords;
	private int orderNum;
	private String description;
	private List<PhotoInfo> photos;
	/**
	 * images holds ImageItem entries and photos holds PhotoInfo entries; both lists take part in
	 * equals, so a bean with a null list never equals one with an empty list.
	 */
	private List<ImageItem> images;
	private String url;
	private String category;
	/**
	 * In equals this list is compared element by element, and ProductDetail does not override
	 * equals, so two lists match only when they hold the very same ProductDetail objects.
	 */
	private List<ProductDetail> productDetails;
	private int currency;
	private int sailed;
	private int likeNum;
	private String productType;
	private String brand;
	private boolean add;
	private int sendType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	public int getPoiResourceType() {
		return poiResourceType;
	}

	public void setPoiResourceType(int poiResourceType) {
		this.poiResourceType = poiResourceType;
	}

	public float getRank() {
		return rank;
	}

	public void setRank(float rank) {
		this.rank = rank;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoInfo> photos) {
		this.photos = photos;
	}

	public List<ImageItem> getImages() {
		return images;
	}

	public void setImages(List<ImageItem> images) {
		this.images = images;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<ProductDetail> getProductDetails() {
		return productDetails;
	}

	public void setProductDetails(List<ProductDetail> productDetails) {
		this.productDetails = productDetails;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getSailed() {
		return sailed;
	}

	public void setSailed(int sailed) {
		this.sailed = sailed;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ProductInfoBean)) {
			return false;
		}
		ProductInfoBean other = (ProductInfoBean) o;
		// Primitive fields are compared first, then same handles fields that may be null, so two
		// beans with null names and all other checked fields equal are equal.
		return id == other.id && orderNum == other.orderNum && currency == other.currency
				&& same(productName, other.productName) && same(keyWords, other.keyWords)
				&& same(description, other.description) && same(url, other.url) && same(category, other.category)
				&& same(photos, other.photos) && same(images, other.images) && same(productDetails, other.productDetails);
	}

	@Override
	public int hashCode() {
		// Hashes only id and the five text fields, a subset of what equals checks, so beans that
		// are equal always get the same hash; id is boxed to a Long for the array.
		return java.util.Arrays.hashCode(new Object[] { id, productName, keyWords, description, url, category });
	}

	private static boolean same(Object a, Object b) {
		// Null-safe equality: two nulls match, a null against a value does not, otherwise
		// a.equals(b) decides.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int compare(ProductInfoBean lhs, ProductInfoBean rhs) {
		// Orders by orderNum ascending through the difference: lhs 3 and rhs 5 give -2, so lhs
		// sorts first, and equal numbers give 0.
		return lhs.getOrderNum() - rhs.getOrderNum();
	}
}
