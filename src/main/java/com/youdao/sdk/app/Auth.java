package com.youdao.sdk.app;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.sdk.ydtranslate.DictParser;

/**
 * The SDK's authorization: offline lookups and translations run only for an app that has been
 * initialised with an app key that the dictionary library accepts.
 */
public class Auth {

    public static boolean isOfflineAuth() {
        Context context = YouDaoApplication.getApplicationContext();
        // An empty key or a missing init fails before the dictionary library is asked.
        if (context == null || TextUtils.isEmpty(YouDaoApplication.mAppKey)) {
            return false;
        }
        return DictParser.check(context);
    }
}
