/*
 * On a system time or time-zone change, and only while ActivityUtils.acys holds at least one
 * entry, decides whether the theme must be refreshed. It compares the current value from
 * DateUtils.getCurrMin with SynoriaApplication.dayTime and nightTime under one of three modes,
 * then always cancels the theme alarm.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

public class TimeChangeReceiver extends BroadcastReceiver {

    private static final String ACTION_TIME_CHANGED = "android.intent.action.TIME_SET";
    private static final String ACTION_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";

    public TimeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(ACTION_TIME_CHANGED.equals(action)||ACTION_TIMEZONE_CHANGED.equals(action)){
            if(ActivityUtils.acys != null && ActivityUtils.acys.size() > 0){
                int currentMinTime = DateUtils.getCurrMin("HH:mm");
                // Day/night mode refreshes at or before dayTime and at or after nightTime. For
                // example, with dayTime 360 and nightTime 1080, a value of 1100 gives 1100 - 1080
                // >= 0, so the theme is refreshed.
                if(SettingUtil.getInstance().isDayNight()){
                    if((currentMinTime-SynoriaApplication.dayTime<=0 || currentMinTime-SynoriaApplication.nightTime>=0)){
                        ThemeChangeLogic.notifyThemeChange();
                    }
                }else if(SettingUtil.getInstance().isDuskOrDawn()){
                    // Dusk/dawn mode refreshes everywhere except the 30-wide bands just before
                    // dayTime and just after nightTime. With the same numbers, 345 is not below
                    // 330, not at or after 360 and not at or after 1110, so nothing happens.
                    if((currentMinTime<SynoriaApplication.dayTime-30 || (currentMinTime>=SynoriaApplication.dayTime && currentMinTime<SynoriaApplication.nightTime) ||
                            (currentMinTime>=SynoriaApplication.nightTime+30))){
                        ThemeChangeLogic.notifyThemeChange();
                    }
                }else{
                    // In the remaining mode, the theme is refreshed only inside the window from
                    // dayTime - 30 to nightTime + 30, both ends included.
                    if((currentMinTime>=SynoriaApplication.dayTime-30 && currentMinTime<=SynoriaApplication.nightTime+30)){
                        ThemeChangeLogic.notifyThemeChange();
                    }
                }
                // The alarm is cancelled whether or not a refresh was triggered above.
                ThemeChangeLogic.cancelThemeAlarm();
            }

        }
    }
}
