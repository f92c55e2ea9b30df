/*
 * Calls ThemeChangeLogic.notifyThemeChange for any broadcast it receives, without checking the
 * intent's action.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.logics.ThemeChangeLogic;

public class ThemeReceiver extends BroadcastReceiver {

    public ThemeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeChangeLogic.notifyThemeChange();
    }
}
