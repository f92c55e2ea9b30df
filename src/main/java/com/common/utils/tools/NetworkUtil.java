/*
 * Reports the current connection in two forms, a coarse kind (NetType) and the mobile access point
 * (ApnType), both read from the active NetworkInfo through one shared lookup. Separately, GetNetIp
 * scans the network interfaces on a new thread of its own and hands the first IPv4 address to a
 * callback on that thread.
 */
package com.common.utils.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's network: its IP address, the kind of connection and the mobile access point.
 */
public class NetworkUtil {

    public interface NetIpCallBack {
        void onSuccess(String ipAddress);
    }

    public enum NetType {
        NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

        private final String value;

        NetType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * getApnType matches these values as substrings of the lower-cased APN name in declaration
     * order, skipping NONE, WIFI and OTHER. For example, "3GWAP" becomes "3gwap", fails "cmwap",
     * "cmnet", "uniwap" and "uninet", and matches WAP3G.
     */
    public enum ApnType {
        NONE("none"), WIFI("wifi"), CMWAP("cmwap"), CMNET("cmnet"), UNIWAP("uniwap"), UNINET("uninet"),
        WAP3G("3gwap"), NET3G("3gnet"), CTWAP("ctwap"), CTNET("ctnet"), OTHER("other");

        private final String value;

        ApnType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Looks up the device's IPv4 address (of its first active, non-loopback interface) off the
     * calling thread; the callback gets it, or is not called when there is none.
     */
    public static void GetNetIp(final NetIpCallBack callBack) {
        // Each call starts a new thread, so overlapping calls each scan the interfaces and each
        // may invoke its own callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        if (!ni.isUp() || ni.isLoopback()) {
                            continue;
                        }
                        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                                if (callBack != null) {
                                    // onSuccess runs on this worker thread, not on the caller's; a
                                    // callback that touches views must post back to the main
                                    // thread itself.
                                    callBack.onSuccess(address.getHostAddress());
                                }
                                // Stops at the first match, so on a device with several active
                                // interfaces the address comes from whichever interface is listed
                                // first.
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the scan is printed and swallowed, so, as when no address
                    // is found, the callback is never invoked.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shared by both lookups below; it gives null when the service or the active network is
     * missing.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static NetType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected still counts as NONE.
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetType.MOBILE;
        }
        // Any connection type other than Wi-Fi or mobile falls here.
        return NetType.OTHER;
    }

    /** The access point of a mobile connection, from its name (such as "cmnet"). */
    public static ApnType getApnType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return ApnType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ApnType.WIFI;
        }
        // For a mobile network, getExtraInfo carries the APN name. Null becomes "", which matches
        // no value and ends in OTHER. Lower-casing with a fixed locale keeps the match independent
        // of the device language.
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase(Locale.ENGLISH);
        for (ApnType type : ApnType.values()) {
            if (type != ApnType.NONE && type != ApnType.WIFI && type != ApnType.OTHER && apn.contains(type.getValue())) {
                return type;
            }
        }
        return ApnType.OTHER;
    }
}
