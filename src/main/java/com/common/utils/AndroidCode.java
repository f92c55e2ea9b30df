/*
 * Builds one device identifier string by trying several sources in turn: the telephony device id,
 * then the Wi-Fi MAC address, then the Android secure id, and last a random UUID. Each source has
 * its own prefix, so the start of the result shows which source supplied it.
 */
package com.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class AndroidCode {



	public static String getDeivceId(Context mActivity) {

		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		try {
			// getDeviceId throws SecurityException when the phone-state permission is missing; the
			// exception is swallowed and id stays null, so the fallbacks below run.
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}

		String deviceCode = "";
		if (!TextUtils.isEmpty(id)) {
			deviceCode = "E" + id;
		} else {



			String addrs = GetWifiMacAddress(mActivity);

			if (!TextUtils.isEmpty(addrs)) {
				deviceCode = "BCDE" + addrs;
			} else {

				String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

				// If the Android id equals this single excluded value, a fresh random UUID is used
				// instead, so that result differs on every call.
				if (!"9774d56d682e549c".equals(androidId))
					deviceCode = "AUU" + androidId;
				else
					deviceCode = "AUR" + UUID.randomUUID().toString();
			}
		}
		return deviceCode;
	}

	private static String GetWifiMacAddress(Context context) {
		String macAddress = "";

		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (manager != null) {
			WifiInfo info = manager.getConnectionInfo();
			if (info != null) {
				try {
					// getMacAddress can return null; any exception here, including a
					// NullPointerException, leaves macAddress empty, so the caller moves on to its
					// next fallback.
					macAddress = info.getMacAddress().replace(":", "").toUpperCase();
				} catch (Exception e) {
				}
			}
		}

		return macAddress;
	}


}
