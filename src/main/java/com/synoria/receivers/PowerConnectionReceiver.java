/*
 * Reacts to any broadcast it receives, without checking the action, by calling
 * Tools.setPowerConnection.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.utils.Tools;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Tools.setPowerConnection();
    }

}
