/*
 * Holds a product to upload with getters only; no code here sets productName, description,
 * productDetails or middleImgPaths, so they are filled from outside and any of them may be null.
 */
package com.synoria.taxi.bean;

import java.util.List;

/**
 * A product being uploaded: name, description, price options and images.
 */
public class UpProductInfoBean {
	private String productName;
	private String description;
	private List<ProductDetail> productDetails;
	private List<String> middleImgPaths;

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public List<ProductDetail> getProductDetails() {
		return productDetails;
	}

	public List<String> getMiddleImgPaths() {
		return middleImgPaths;
	}
}
