/*
 * Holds live navigation readings in package-private fields behind getters and setters; other
 * classes in com.synoria.bean can also reach the fields directly.
 */
package com.synoria.bean;

public class NavRealTimeInfoBean
{
	int nRemainDis = 0;
	int nRemainTime= 0;
	int nSpeedLimit = 0;
	/**
	 * Both flags start true, so a fresh instance reports valid GPS before any reading is set.
	 */
	boolean bSLkph = true;
	boolean bGPSValid = true;
	long lGPStime = 0;
	int nHeight = 0;
	int nCurSpeed = 0;
	public int getnRemainDis() {
		return nRemainDis;
	}
	public void setnRemainDis(int nRemainDis) {
		this.nRemainDis = nRemainDis;
	}
	public int getnRemainTime() {
		return nRemainTime;
	}
	public void setnRemainTime(int nRemainTime) {
		this.nRemainTime = nRemainTime;
	}
	public int getnSpeedLimit() {
		return nSpeedLimit;
	}
	public void setnSpeedLimit(int nSpeedLimit) {
		this.nSpeedLimit = nSpeedLimit;
	}
	public boolean isbSLkph() {
		return bSLkph;
	}
	public void setbSLkph(boolean bSLkph) {
		this.bSLkph = bSLkph;
	}
	public boolean isbGPSValid() {
		return bGPSValid;
	}
	public void setbGPSValid(boolean bGPSValid) {
		this.bGPSValid = bGPSValid;
	}
	/**
	 * Returns Long, so the primitive field is boxed on each call.
	 */
	public Long getlGPStime() {
		return lGPStime;
	}
	/**
	 * Takes Long and unboxes it into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setlGPStime(Long lGPStime) {
		this.lGPStime = lGPStime;
	}
	public int getnHeight() {
		return nHeight;
	}
	public void setnHeight(int nHeight) {
		this.nHeight = nHeight;
	}
	public int getnCurSpeed() {
		return nCurSpeed;
	}
	public void setnCurSpeed(int nCurSpeed) {
		this.nCurSpeed = nCurSpeed;
	}
	
}
