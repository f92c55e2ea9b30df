package com.synoria.jnibean;

import java.io.Serializable;

public class SubwayGuidanceInfo  implements Serializable{
	public String m_sSubwayGuideName = "";//Line Name
	public String m_sSubwayStationName1= "";//->Upstream
	public String m_sSubwayStationName2= "";//->Downstream
	public int nLineColor1 = 0;//color1
	public int nLineColor2 = 0;//color2
	public int m_nRemainTime = 0;//remaining time to next station
	public int m_nRemainStation	 = 0;//remaining stations to next transfer station
	public int m_nCurLineRemainStation = 0;
	/**
	 * -1 marks an unknown speed; the other counts start at zero.
	 */
	public int m_nCurSpeedKph = -1;//kilometers per hour,unit:km/h
}
