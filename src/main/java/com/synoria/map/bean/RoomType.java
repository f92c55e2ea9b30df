/*
 * Serializable holder of three strings, a short and a long description plus a room code, each with
 * a plain getter and setter and null until set.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomType implements Serializable{
	private String description;
	private String descriptionLong;
	private String roomCode;
	

	public String getRoomCode() {
		return roomCode;
	}

	public void setRoomCode(String roomCode) {
		this.roomCode = roomCode;
	}

	public String getDescriptionLong() {
		return descriptionLong;
	}

	public void setDescriptionLong(String descriptionLong) {
		this.descriptionLong = descriptionLong;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
