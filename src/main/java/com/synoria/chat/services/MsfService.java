package com.synoria.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synoria.chat.utils.ChatLoginUtil;

/**
 * Keeps the chat connection: "action.start.chat.service" (or a restart by the system) logs in to
 * the chat server through ChatLoginUtil, "action.stop.chat.service" closes the connection. Started
 * and stopped by XmppTools.
 */
public class MsfService extends Service {
    public static final String ACTION_START = "action.start.chat.service";
    public static final String ACTION_STOP = "action.stop.chat.service";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent. This is treated as a start, so
        // the login is redone.
        String action = intent == null ? ACTION_START : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            ChatLoginUtil.getInstance().closeXmpp();
            // Not sticky after a stop, so the system does not restart the service and log in
            // again.
            return START_NOT_STICKY;
        }
        if (ACTION_START.equals(action)) {
            ChatLoginUtil.getInstance().startChat();
        }
        // Sticky, so a killed service comes back with a null intent. Unknown actions change
        // nothing but keep the service sticky.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only start commands are used; binding is not supported.
        return null;
    }
}
