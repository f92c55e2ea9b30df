/*
 * Pairs an MPoint with a name; both public fields are set directly and start null.
 */
package com.synoria.map.bean;

import com.synoria.bean.MPoint;

public class CenterMapBean {
	public MPoint mPoint;
	public String centerMapName;
}
