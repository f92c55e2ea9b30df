/*
 * Forwards every broadcast it receives to the TaxiPosListener given at construction. Unlike
 * PushReceiver, it has no null check, so the listener must be non-null.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TaxiPosReceiver extends BroadcastReceiver {
    private TaxiPosListener posListener;

    public TaxiPosReceiver(TaxiPosListener posListener) {
        this.posListener = posListener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        posListener.onReceive(context, intent);
    }

    public interface TaxiPosListener {
        void onReceive(Context mContext, Intent intent);
    }
}
