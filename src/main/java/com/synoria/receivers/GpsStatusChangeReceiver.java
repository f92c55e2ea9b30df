package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the GPS status that LocationService broadcasts ("gpsstatude": 1 fixed, 0 no fix, -1 GPS
 * off) to the screen's listener.
 */
public class GpsStatusChangeReceiver extends BroadcastReceiver {

	public static final String ACTION_GPS_STATUS_CHANGE = "com.synoria.buz.action.gps.status.change";

	private GpsStatueChangeListener listener;

	public GpsStatusChangeReceiver(GpsStatueChangeListener listener) {
		this.listener = listener;
	}

	public interface GpsStatueChangeListener {
		void gpsStatueChange(int statue);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored. An intent without the extra reads as 0, the no-fix value. A
		// null listener drops the broadcast.
		if (listener != null && ACTION_GPS_STATUS_CHANGE.equals(intent.getAction())) {
			listener.gpsStatueChange(intent.getIntExtra("gpsstatude", 0));
		}
	}
}
