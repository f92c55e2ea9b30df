/*
 * Serializable wrapper around one list of RoomRateDetails; the field shares its element type's
 * name, which Java allows because field and type names are resolved separately.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class RoomRateDetailsListBean implements Serializable {

	private List<RoomRateDetails> RoomRateDetails;

	public List<RoomRateDetails> getRoomRateDetails() {
		return RoomRateDetails;
	}

	public void setRoomRateDetails(List<RoomRateDetails> roomRateDetails) {
		RoomRateDetails = roomRateDetails;
	}
}
