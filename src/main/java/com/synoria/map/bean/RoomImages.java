/*
 * Serializable holder of a public list of RoomImageBean entries, null until assigned.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class RoomImages implements Serializable {

	public List<RoomImageBean> RoomImage;
}
