package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the "re_runn_surface" broadcast, asks the map screen to put the shared GL surface back.
 */
public class ReRunnSurfaceReceiver extends BroadcastReceiver {

	private ReRunnSurfaceListener listener;

	public ReRunnSurfaceReceiver(ReRunnSurfaceListener listener) {
		this.listener = listener;
	}

	public interface ReRunnSurfaceListener {
		void onReRefresh();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any intent delivered here triggers the refresh, whatever its action. A null listener
		// drops it.
		if (listener != null) {
			listener.onReRefresh();
		}
	}
}
