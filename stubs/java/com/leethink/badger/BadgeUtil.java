// Plain stand-in for the launcher badge library (each launcher's own badge protocol): it posts the
// given notification, if any; the launcher shows no count.
package com.leethink.badger;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class BadgeUtil {
    private BadgeUtil() {
    }

    public static void sendBadgeNotification(Notification notification, int notifyId, Context context,
                                             int thisNotifyCount, int count) {
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, notification);
        }
    }
}
