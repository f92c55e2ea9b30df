package com.synoria.taxi.logic;

import android.content.Context;
import android.text.TextUtils;

import com.synoria.taxi.bean.ECabQueryOrderBean;

import org.json.JSONObject;

/**
 * ECab ride helpers: the car colour and brand as the screens show them, and the reply of
 * queryECabRide ({"ride": {...}}) read into an ECabQueryOrderBean.
 */
public class ECabUtils {

	/**
	 * The server sends the colour as an upper-case code such as "LIGHT_GREY"; it is shown as
	 * words ("Light grey"). Null or empty gives "".
	 */
	public static String getECabCarColor(Context context, String carColor) {
		return toWords(carColor);
	}

	/**
	 * Same as getECabCarColor, for the brand code ("MERCEDES_BENZ" gives "Mercedes benz").
	 */
	public static String getECabCarBrand(Context context, String carBrand) {
		return toWords(carBrand);
	}

	private static String toWords(String code) {
		if (TextUtils.isEmpty(code)) {
			return "";
		}
		// "LIGHT_GREY" becomes "light grey" and then "Light grey". Only the first letter is
		// raised, so a code of several words keeps the rest in lower case.
		String words = code.trim().replace('_', ' ').toLowerCase();
		// A code made only of spaces gets past isEmpty and becomes empty only after trim.
		if (words.isEmpty()) {
			return "";
		}
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/**
	 * Reads the ride of a queryECabRide reply. The order state is the raw ECab state (ASSIGNED,
	 * APPROACHING, ...); isSuccess is true only when the reply holds a ride with a state. The
	 * callback always gets a bean, also when the reply can't be read.
	 */
	public static void getECabOrderBean(String result, ECabQueryOrderBean.QueryEcabStateCallBack callBack) {
		ECabQueryOrderBean bean = new ECabQueryOrderBean();
		try {
			// A reply that is not a JSON object lands in the catch, so the bean keeps its defaults
			// and isSuccess is false.
			JSONObject jsonObject = new JSONObject(result);
			bean.setCode(jsonObject.optString("code"));
			JSONObject rideObj = jsonObject.optJSONObject("ride");
			if (rideObj != null) {
				String state = rideObj.optString("state");
				bean.setOrderState(state);
				bean.setCarBrand(rideObj.optString("carBrand"));
				bean.setCarColor(rideObj.optString("carColor"));
				bean.setCarID(rideObj.optString("carID"));
				bean.setCarRegistration(rideObj.optString("carRegistration"));
				bean.setDriverPhone(rideObj.optString("driverPhone"));
				bean.setDriverId(rideObj.optString("driverId"));
				// A missing position reads as 0,0, and a missing estimatedTimeOfArrival reads as 0
				// through optInt's default.
				bean.setTaxiLat(rideObj.optDouble("taxiLat", 0));
				bean.setTaxiLng(rideObj.optDouble("taxiLng", 0));
				bean.setEstimatedTimeOfArrival(rideObj.optInt("estimatedTimeOfArrival"));
				// Only the state decides success; the car and driver fields may still be "".
				bean.setSuccess(!TextUtils.isEmpty(state));
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean.setSuccess(false);
		}
		// This sits after the try, so the callback runs on both the parse and the failure path, on
		// the calling thread.
		if (callBack != null) {
			callBack.getQueryStateCallBack(bean);
		}
	}
}
