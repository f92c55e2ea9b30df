/*
 * Mutable holder for an int type, two float coordinates and a long id, all zero by default.
 */
package com.common.jnibean;

public class MapPOI {
	public int m_poiType = 0;
	public float m_fPtX = 0;
	public float m_fPtY = 0;
	public long m_lServerId = 0;
}
