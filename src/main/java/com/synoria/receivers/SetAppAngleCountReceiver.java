/*
 * Updates the launcher badge with the total unread count when the unread-chat or
 * notification-change broadcast arrives. The count is read from NotificationOperDb in
 * doInBackground. BadgeUtil is then called in onPostExecute, after the background read has
 * finished, with that count in both count arguments.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.synoria.db.NotificationOperDb;
import com.synoria.utils.SynoriaApplication;
import com.leethink.badger.BadgeUtil;

public class SetAppAngleCountReceiver extends BroadcastReceiver {

    public SetAppAngleCountReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action leaves the badge unchanged.
        if ("db.chat.action.unread.msg".equals(action)||"db.notification.action.change".equals(action)) {
            AsyncTask<String,Void,Integer> asyncTask = new AsyncTask<String,Void,Integer>(){
                @Override
                protected Integer doInBackground(String... params) {
                    return  NotificationOperDb.getInstance().getAllUnreadMessageCount();
                }

                @Override
                protected void onPostExecute(Integer unreadCount) {
                    super.onPostExecute(unreadCount);
                    BadgeUtil.sendBadgeNotification(null,100,SynoriaApplication.getInstance(),unreadCount,unreadCount);
                }
            };
            asyncTask.execute("hkjshk");
        }
    }
}
