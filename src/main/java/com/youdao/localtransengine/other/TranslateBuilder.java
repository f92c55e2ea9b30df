/*
 * Converts a raw offline translation string into the SDK Translate object: the query, a
 * single-element translations list, error code 0, and dictionary voice URLs for the query and the
 * result, each keyed by the app key and using a Chinese or English voice depending on
 * LanguageUtils.isChinese.
 */
package com.youdao.localtransengine.other;

import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.YouDaoLog;
import com.youdao.sdk.ydtranslate.Translate;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TranslateBuilder {

    public static Translate buildTranslate(String query, String result) {
        YouDaoLog.w("nativeToTranslate" + result);
        Translate translate = new Translate();
        // Any exception from the setters is logged and the partly filled Translate is still
        // returned.
        try {
            List<String> lists = new ArrayList<String>();
            lists.add(result);
            translate.setTranslations(lists);
            translate.setQuery(query);
            translate.setErrorCode(0);
            translate.setSpeakUrl(buildSpeakUrl(query));
            // The result voice URL is only set when there is a result; buildSpeakUrl also returns
            // "" for null.
            if (result != null) {
                translate.setResultSpeakUrl(buildSpeakUrl(result));
            }
        } catch (Exception e) {
            YouDaoLog.w("json parse error", e);
        }
        return translate;
    }

    private static String buildSpeakUrl(String query) {
        if (query == null) {
            return "";
        }
        // Chinese text gets le=chn, anything else le=eng; the audio text is URL encoded last.
        if (LanguageUtils.isChinese(query)) {
            return "http://dict.youdao.com/dictvoice?&rate=4&le=chn&channel=" + YouDaoApplication.mAppKey + "&audio="
                    + urlEncode(query);
        } else {
            return "http://dict.youdao.com/dictvoice?&rate=4&channel=" + YouDaoApplication.mAppKey + "&le=eng&audio="
                    + urlEncode(query);
        }
    }

    private static String urlEncode(String query) {
        String key = "";
        try {
            // On encoding failure the exception is swallowed and "" is returned, leaving an empty
            // audio parameter.
            key = URLEncoder.encode(query, "utf-8");
        } catch (Exception e) {
        }
        return key;
    }

}
