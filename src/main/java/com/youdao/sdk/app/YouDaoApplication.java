package com.youdao.sdk.app;

import android.content.Context;

/**
 * Holds what the SDK needs from the app: its context and the app key that Youdao gave it.
 */
public class YouDaoApplication {
    /**
     * "" until init; Auth treats an empty key as not authorized.
     */
    public static String mAppKey = "";
    private static Context mContext;

    /** Called once by the app before any lookup or translation. */
    public static void init(Context context, String appKey) {
        // Keeps the application context so the static field does not hold a passed-in activity. A
        // null key is stored as "".
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppKey = appKey == null ? "" : appKey;
    }

    /** The app's context, or null before init. */
    public static Context getApplicationContext() {
        return mContext;
    }
}
