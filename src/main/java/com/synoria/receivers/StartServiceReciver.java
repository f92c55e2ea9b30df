package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.services.PushService;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.VersionDef;

/**
 * On each minute tick, starts the push connection again for a logged-in user when it is down.
 */
public class StartServiceReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the minute tick is acted on, so the check runs at most once a minute.
		if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			return;
		}
		// The check needs the reconnect switch on, a logged-in user (loginSuccess above 0) and no
		// live session. A start while the worker already runs does nothing, because startPush
		// returns when running is set.
		if (VersionDef.MQTT_1MINUTE_RECONNECT && SettingUtil.getInstance().loginSuccess() > 0 && !PushService.isConnected()) {
			PushService.actionStart();
		}
	}
}
