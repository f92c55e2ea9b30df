/*
 * Gives English word lookup a simple front end. It passes init and path setup to DictParser and
 * WordInflector, and lookupNative tries the word itself first, then each inflection in list order,
 * returning the first translation found or null.
 */
package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.ydofflinetranslate.other.TranslateConverter;
import com.youdao.sdk.ydofflinetranslate.other.WordDetail;
import com.youdao.sdk.ydofflinetranslate.other.WordInflector;

import java.util.List;

public class EnWordTranslator {
    public static boolean isInited() {
        return DictParser.isInited();
    }

    public static boolean init() {
        return DictParser.init();
    }

    public static void initDictPath(String dictPath) {
        DictParser.setDataFile(dictPath);
        // Call this before init, because DictParser reads the path only when it opens the
        // dictionary.
        WordInflector.setDictDir(dictPath);
    }

    public static Translate lookupNative(String word) {
        Translate translate = lookupSimple(word);
        if (translate != null) {
            return translate;
        }
        List<String> inflections = WordInflector.getInstance().getInflections(word);
        if (inflections.size() > 0) {
            for (String infleWord : inflections) {
                translate = lookupSimple(infleWord);
                if (translate != null) {
                    return translate;
                }
            }
        }
        return translate;
    }


    private static Translate lookupSimple(final String word) {
        WordDetail detail = DictParser.lookUp(word);
        // An entry without forms is treated as not found, so inflections are tried next.
        if (detail == null || detail.forms == null) {
            return null;
        }
        return TranslateConverter.convert(detail);
    }


}
