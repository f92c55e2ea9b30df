/*
 * Serializable wrapper holding one RoomInfo in a field named Room, exposed through getRoom and
 * setRoom.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomGroupBean implements Serializable{

	private RoomInfo Room;

	public RoomInfo getRoom() {
		return Room;
	}

	public void setRoom(RoomInfo room) {
		Room = room;
	}
}
