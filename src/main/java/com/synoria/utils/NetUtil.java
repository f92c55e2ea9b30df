package com.synoria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the phone is on.
 */
public class NetUtil {
	/** No network. */
	public static final int NETWORK_NONE = -1;
	/** A mobile data network. */
	public static final int NETWORK_MOBILE = 0;
	/** Wi-Fi. */
	public static final int NETWORK_WIFI = 1;

	public static int getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but isn't connected counts as none.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Every connected type other than Wi-Fi, such as Ethernet or Bluetooth, is reported as
		// mobile.
		return NETWORK_MOBILE;
	}
}
