/*
 * Holds one package id, which can be read through the public field or the accessors.
 */
package com.synoria.map.bean;

public class LocationSuccessBean {
	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int packageId;
}
