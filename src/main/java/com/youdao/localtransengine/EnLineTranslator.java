/*
 * Static entry point for offline translation. Callers may first set the data directory with
 * initDictPath, then call lookup, which needs the SDK application context and delegates to the
 * shared TransEngine singleton, wrapping any text result into a Translate via TranslateBuilder;
 * close releases the native engine.
 */
package com.youdao.localtransengine;

import android.content.Context;
import android.util.Log;

import com.youdao.localtransengine.other.TranslateBuilder;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.Translate;

public class EnLineTranslator {

    public static void initDictPath(String offLineDataFile) {
        TransEngine.setOffLineDataFile(offLineDataFile);
    }

    public static Translate lookup(String key, LanguageConvert convert) {
        // Without an initialized application context the lookup stops here and returns null.
        Context context = YouDaoApplication.getApplicationContext();
        if (context == null) {
            Log.w("linetranslator", "context is null,please check youdao application init");
            return null;
        }
        // A null result covers unauthorized use, an undetected language, a missing package or a
        // failed native call.
        String translate = TransEngine.instance().trans(context, key, convert);
        if (translate != null)
            return TranslateBuilder.buildTranslate(key, translate);
        return null;
    }

    public static void close() {
        TransEngine.instance().close();
    }
}
