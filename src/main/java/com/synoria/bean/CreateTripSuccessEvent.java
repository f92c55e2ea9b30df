package com.synoria.bean;

/**
 * EventBus event posted when a trip has been created: its id, and whether the screen that asked for
 * it should close.
 */
public class CreateTripSuccessEvent {
	private int tripId;
	/**
	 * False by default, so an event that never sets it leaves the asking screen open.
	 */
	private boolean finish;

	public int getTripId() {
		return tripId;
	}

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}
}
