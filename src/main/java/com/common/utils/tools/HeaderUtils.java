/*
 * Gathers app, process and device details. The static getters query PackageManager,
 * ActivityManager, WebView settings and the default Locale on each call, while
 * getPhoneHeader(Context) builds one PhoneHeader, caches it in a static field and returns that
 * same object on later calls, with the IP address filled in asynchronously. The no-argument
 * getPhoneHeader only reads that cache, so it gives null until the Context version has run once.
 */
package com.common.utils.tools;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amazonaws.util.StringUtils;
import com.common.utils.beans.PhoneHeader;
import com.synoria.utils.Debuglog;

import java.util.Locale;

public class HeaderUtils {

    private static final String UNKNOWN = "unknown";

    private static PhoneHeader mHeaderInfo;

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return context.getApplicationInfo().loadLabel(pm).toString();
    }

    public static String getProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Matches this process's pid against the running processes; null if none matches.
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }

        return null;
    }

    public static String getTopPackageName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the first running task, so an empty task list throws.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getPackageName();
    }

    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName();
    }

    public static String getWebUA(Context context) {
        // Builds a throwaway WebView only to read its default user agent; WebView must be created
        // on the UI thread.
        WebView webview = new WebView(context);
        WebSettings settings = webview.getSettings();
        return settings.getUserAgentString();
    }

    public static String getLocale() {
        Locale locales = Locale.getDefault();
        // Joins language and country with a dash, such as "en-US"; a locale without a country
        // gives "en-".
        StringBuilder format = new StringBuilder(locales.getLanguage()).append("-").append(locales.getCountry());
        return format.toString();
    }

    public static int getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    public static String getVersionName(Context context){
        // Returns "unknown" when the package lookup fails.
        String versionName = UNKNOWN;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception ex) {
        }
        return versionName;
    }

    public static PhoneHeader getPhoneHeader() {

        return mHeaderInfo != null ? mHeaderInfo : null;

    }

    public static PhoneHeader getPhoneHeader(Context ctx) {

        // On a cache hit this method never rebuilds the header, so network type, version and the
        // other fields keep their first values.
        if (mHeaderInfo != null)
            return mHeaderInfo;

        mHeaderInfo = new PhoneHeader();
        // The IP arrives through the callback, so the returned header may not yet have an address;
        // the callback writes into the same cached object.
        NetworkUtil.GetNetIp(new NetworkUtil.NetIpCallBack() {
            @Override
            public void onSuccess(String ipAddress) {
                mHeaderInfo.setIpAddress(ipAddress);
                Debuglog.d("mHeaderInfo", mHeaderInfo.toString());
            }
        });

        // Blank device values are replaced with "unknown" here and in the fields below.
        mHeaderInfo.setManufacturer(StringUtils.isBlank(Build.MANUFACTURER) ? "unknown" : Build.MANUFACTURER);

        mHeaderInfo.setModel(StringUtils.isBlank(Build.MODEL) ? "unknown" : Build.MODEL);

        mHeaderInfo.setSdk((short) Build.VERSION.SDK_INT);

        mHeaderInfo.setClient("Android" + Build.VERSION.RELEASE);


        // Tablets are reported as PAD_APP and all other devices as MOBILE_APP.
        mHeaderInfo.setDevice(DeviceUtils.isTablet(ctx)? "PAD_APP" : "MOBILE_APP");


        mHeaderInfo.setVersionCode(getVersionCode(ctx));

        mHeaderInfo.setVersionName(getVersionName(ctx));

        mHeaderInfo.setCustomerSessionId("unknown");

        String imei = DeviceUtils.getIMEI(ctx);
        mHeaderInfo.setImei(StringUtils.isBlank(imei)? "unknown" : imei);

        String androidId = DeviceUtils.getAndroidID(ctx);
        mHeaderInfo.setOsId(StringUtils.isBlank(androidId)? "unknown" : androidId);

        String mac = DeviceUtils.getMAC(ctx);
        mHeaderInfo.setMac(StringUtils.isBlank(mac)? "unknown" : mac);

        mHeaderInfo.setNetType(NetworkUtil.getNetworkType(ctx).getValue());
        mHeaderInfo.setApnType(NetworkUtil.getApnType(ctx).getValue());

        Debuglog.d("phoneHeader", mHeaderInfo.toString());

        return mHeaderInfo;
    }
}
