/*
 * Holds one driver evaluation: a float m_frank value, a time and the text. The fields are public,
 * so code can bypass the getters and setters.
 */
package com.synoria.taxi.bean;

public class DriverEvaBean {
	
	public float m_frank;
	public long time;
	public String evaContent;
	
	
	public float getM_frank() {
		return m_frank;
	}
	public void setM_frank(float m_frank) {
		this.m_frank = m_frank;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getEvaContent() {
		return evaContent;
	}
	public void setEvaContent(String evaContent) {
		this.evaContent = evaContent;
	}
	
	

}
