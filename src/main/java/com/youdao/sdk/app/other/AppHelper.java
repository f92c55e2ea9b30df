/*
 * Small static helpers: detecting CJK ideographs in text, reading the installed version code of
 * the com.youdao.dict package, and a one-shot boolean preference that reads true until first
 * consumed.
 */
package com.youdao.sdk.app.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
    public static boolean containsChinese(String text) {
        // The pattern is compiled on every call; a single matching character is enough.
        Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public static int getDictAppVersionCode(Context context) {
        // Stays -1 when the package is not installed, since NameNotFoundException is ignored.
        int versionCode = -1;
        final PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.youdao.dict", 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * First call for a key returns the default true and stores false, so later calls return false;
     * commit writes synchronously before returning.
     */
    public static boolean consumeBooleanPref(String key, Context ctx) {
        boolean ret= PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, true);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key,false).commit();
        return ret;
    }
}
