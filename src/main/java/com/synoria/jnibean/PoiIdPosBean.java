/*
 * Pairs a place id with its position, a price string and a booking id that starts null.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class PoiIdPosBean implements Serializable{
	public int	m_nPoiId = 0;
	public float m_fx = 0.0f;
	public float m_fy = 0.0f;
	public String m_sPrice="";
	public String bookingId;
}
