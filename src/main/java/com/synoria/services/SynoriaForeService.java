package com.synoria.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dorlanor.R;
import com.synoria.map.SplashActivity;

/**
 * Keeps the app in the foreground while it runs behind other apps (navigation, location
 * sharing), with a notification that opens it again. SynoriaApplication starts it when the app
 * leaves the front; the screens stop it when the app comes back or the last one closes.
 */
public class SynoriaForeService extends Service {

	private static final String CHANNEL_ID = "synoria_running";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A channel must exist from Android 8.0 on before a notification can name it. Creating one
		// again with the same id leaves the existing channel as it is, so doing it on every start
		// changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		Intent open = new Intent(this, SplashActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE is required for pending intents from Android 12 on; nothing needs to fill
		// in this intent later.
		PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL_ID)
				: new Notification.Builder(this);
		Notification notification = builder.setSmallIcon(R.drawable.icon_notification_selected)
				.setContentTitle(getString(R.string.app_name))
				.setContentIntent(pending)
				.setOngoing(true)
				.build();
		// The notification id must not be 0. A fixed id means a second start replaces the same
		// notification rather than adding one.
		startForeground(R.string.sMenuNotification, notification);
		// After a kill the system may restart the service with a null intent; the intent is never
		// read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// true also removes the notification.
		stopForeground(true);
		super.onDestroy();
	}
}
