/*
 * Public-field holder for a room lookup result: a cancel flag, policy and check-in text, and the
 * pay-later, pay-now and room collections.
 */
package com.synoria.map.bean;

import com.synoria.bean.POIDetailBookInfoBean;

import java.util.List;

public class HotelRoomCallBackBean {
	public boolean isCancel;
	public String cancelPolicy;
	public String checkInInstructions;
	public List<POIDetailBookInfoBean> payLaterList;
	public List<POIDetailBookInfoBean> payNowList;
	public POIDetailBookInfoBean[] rooms;
}
