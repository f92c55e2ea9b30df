/*
 * Reads the screen size class and three device identifiers straight from system services. Nothing
 * is cached, so each call queries the system again.
 */
package com.common.utils.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Identifiers and form of the device. Each id is null when the system does not give it.
 */
public class DeviceUtils {

    /** Whether the screen is a tablet's (large or larger). */
    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout. The size constants rise from small to xlarge,
        // so >= LARGE accepts both large and xlarge screens.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // Any exception, such as a SecurityException when the phone permission is missing, ends in
        // null instead of reaching the caller.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        // Unlike the other two lookups, this one has no try block, so an exception from the
        // resolver reaches the caller.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMAC(Context context) {
        try {
            // The WifiManager is taken from the application context so that the service does not
            // hold on to an activity context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
