package com.synoria.bean;

/**
 * EventBus event with the time that the running taxi trip has lasted, in milliseconds.
 */
public class DriverTimer {
	/**
	 * Milliseconds; for example, 90000 is a minute and a half.
	 */
	private long time;

	public DriverTimer(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}
}
