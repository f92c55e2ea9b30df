/*
 * Serializable city id and name pair, defaulting to zero and an empty string.
 */
package com.synoria.bean;

import java.io.Serializable;

public class SubwayCityItemBean implements Serializable{
	public int		nCityId = 0;
	public String	strCityName = "";
}
