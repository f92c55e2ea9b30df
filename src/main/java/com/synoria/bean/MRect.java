/*
 * Rectangle stored as float bounds; the constructor takes both X bounds first, then both Y bounds,
 * and does not check them.
 */
package com.synoria.bean;

public class MRect
{
	 public MRect(float fMinX, float fMaxX, float fMinY, float fMaxY )
	 {
		 m_xMin = fMinX;
		 m_xMax = fMaxX;
		 m_yMin = fMinY;
		 m_yMax = fMaxY;
	 }
	 public float m_xMin;
	 public float m_xMax;
	 public float m_yMin;
	 public float m_yMax;
}
