/*
 * Public-field record for one map element: id, name, position, display layer, size, type and
 * subtype, plus two byte arrays held by reference.
 */
package com.synoria.map.bean;

public class SMapEleBean {

	public int		id;
	public String   name;
	public float    x;
	public float    y;
	public float	displaylayer;
	public int   	width;
	public int   	height;
	public byte[]	formattedInfo;
	public byte[]	icon;
	public int 		type;
	public int		subType;
}
