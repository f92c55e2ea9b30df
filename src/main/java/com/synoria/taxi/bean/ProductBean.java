/*
 * Holds a response code together with a list of ProductInfoBean items.
 */
package com.synoria.taxi.bean;

import java.util.List;

public class ProductBean {


	private int code;
	private List<ProductInfoBean> products;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<ProductInfoBean> getProducts() {
		return products;
	}

	public void setProducts(List<ProductInfoBean> products) {
		this.products = products;
	}

	@Override
	public String toString() {
		// The list is printed through its own toString, so each product appears through its
		// toString, and a null list prints as products=null.
		return "ProductBean [code=" + code + ", products=" + products + "]";
	}

}
