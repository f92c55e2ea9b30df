package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the public transport screens that the chosen transport types changed, so they fetch the
 * routes again.
 */
public class PublicTransportTypeChangeReceiver extends BroadcastReceiver {

	private ChangeListener changeListener;

	public PublicTransportTypeChangeReceiver(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public interface ChangeListener {
		void onReceive(Context context, Intent intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is not checked, so the listener sees every intent this receiver was
		// registered for. A null listener drops them.
		if (changeListener != null) {
			changeListener.onReceive(context, intent);
		}
	}
}
