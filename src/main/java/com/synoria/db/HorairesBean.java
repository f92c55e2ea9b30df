package com.synoria.db;

/**
 * The opening hours of one week day (week) of a place; times are minutes of the day.
 */
public class HorairesBean {
	private int week;
	/**
	 * Minutes since midnight, e.g. 9:30 is 570.
	 */
	private int openTime;
	/**
	 * Minutes since midnight, like openTime.
	 */
	private int closeTime;

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getOpenTime() {
		return openTime;
	}

	public void setOpenTime(int openTime) {
		this.openTime = openTime;
	}

	public int getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(int closeTime) {
		this.closeTime = closeTime;
	}
}
