/*
 * Serializable pair of public double fields, dlat and dlng, both 0.0 until assigned.
 */
package com.synoria.bean;

import java.io.Serializable;

public class LatLngPoint implements Serializable{
	public double dlat;
	public double dlng;
}
