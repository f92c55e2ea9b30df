package com.synoria.taxi.ecabbean;

/**
 * Position of an ECab taxi near the user.
 */
public class CabDriverPos {
	/**
	 * Getters only; a coordinate missing from the data reads as 0.0.
	 */
	private double lat;
	private double lng;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
