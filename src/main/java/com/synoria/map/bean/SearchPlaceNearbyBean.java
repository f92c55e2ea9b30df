/*
 * Holds one nearby-search category: a display name, a type code, an int array of type codes, a
 * list of type names and an array of subtype names, each through a plain getter and setter.
 */
package com.synoria.map.bean;

import java.util.List;

public class SearchPlaceNearbyBean {
	private String placeNearbyName;
	private int placeNearbyType;
	private int [] typeArrays;
	private List<String> typeNames;
	private String[] subTypeName;
	public String[] getSubTypeName() {
		return subTypeName;
	}
	public void setSubTypeName(String[] subTypeName) {
		this.subTypeName = subTypeName;
	}
	public List<String> getTypeNames() {
		return typeNames;
	}
	public void setTypeNames(List<String> typeNames) {
		this.typeNames = typeNames;
	}
	public int getPlaceNearbyType() {
		return placeNearbyType;
	}
	public void setPlaceNearbyType(int placeNearbyType) {
		this.placeNearbyType = placeNearbyType;
	}
	/**
	 * Returns the stored array itself, so a caller's changes show up in the bean; nothing checks
	 * that its length matches typeNames.
	 */
	public int[] getTypeArrays() {
		return typeArrays;
	}
	public void setTypeArrays(int[] typeArrays) {
		this.typeArrays = typeArrays;
	}
	
	public String getPlaceNearbyName() {
		return placeNearbyName;
	}
	public void setPlaceNearbyName(String placeNearbyName) {
		this.placeNearbyName = placeNearbyName;
	}
}
