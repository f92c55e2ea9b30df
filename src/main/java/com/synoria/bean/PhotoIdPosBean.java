/*
 * Pairs a float point with a long object id, and toString prints all three fields.
 */
package com.synoria.bean;

public class PhotoIdPosBean {
    public float m_fPtX = 0;
    public float m_fPtY = 0;
    public long m_lWazeObjId = 0;
	@Override
	public String toString() {
		return "PhotoIdPosBean [m_fPtX=" + m_fPtX + ", m_fPtY=" + m_fPtY
				+ ", m_lWazeObjId=" + m_lWazeObjId + "]";
	}
    public PhotoIdPosBean(){}

}
