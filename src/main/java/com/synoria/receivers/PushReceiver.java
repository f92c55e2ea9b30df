/*
 * Forwards every broadcast it receives to the PushListener given at construction. A null listener
 * turns onReceive into a no-op, so whoever registers the receiver decides what each push does.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    private PushListener pushListener;
    public PushReceiver(PushListener pushListener) {
        this.pushListener = pushListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(pushListener != null){
            pushListener.onReceive(context,intent);
        }
    }

    public interface PushListener{
        void onReceive(Context mContext,Intent intent);
    }
}
