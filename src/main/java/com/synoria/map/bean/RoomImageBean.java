/*
 * Serializable holder of a single url string, public and null until assigned.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomImageBean implements Serializable {
	public String url;
}
