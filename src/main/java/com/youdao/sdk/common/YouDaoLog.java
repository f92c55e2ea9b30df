/*
 * Thin wrappers over android.util.Log. Prefixing "" turns a null message into the text "null"
 * instead of passing null on.
 */
package com.youdao.sdk.common;

import android.util.Log;

/**
 * The SDK's log, tagged "YouDaoSDK".
 */
public class YouDaoLog {
    private static final String TAG = "YouDaoSDK";

    public static void d(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, "" + msg);
    }

    public static void w(String msg, Throwable t) {
        Log.w(TAG, "" + msg, t);
    }
}
