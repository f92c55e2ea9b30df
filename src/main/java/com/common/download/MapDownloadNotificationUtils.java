/*
 * Declares a notification builder, a Notification and a RemoteViews layout as instance fields,
 * next to a method taking a context and a DownloadInfo whose body is empty.
 */
package com.common.download;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.common.beans.DownloadInfo;

public class MapDownloadNotificationUtils {
    NotificationCompat.Builder mBuilder;
    Notification notify;
    RemoteViews view_custom;
    public void showMapDownloadNotification(Context mContext,DownloadInfo downloadInfo){
    }
}
