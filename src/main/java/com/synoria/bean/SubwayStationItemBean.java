/*
 * Extends SubwayBean with a station id, name, highlight positions, line names and line colors;
 * arrays start null.
 */
package com.synoria.bean;

import com.synoria.map.bean.SubwayBean;

public class SubwayStationItemBean extends SubwayBean{
	public int			m_nId = 0;
	public String 		strName = "";
	public int[]		m_arrHighLightPos = null;
	public String[]		vLineName = null;
	public int[]		vLineColor = null;
	

}
