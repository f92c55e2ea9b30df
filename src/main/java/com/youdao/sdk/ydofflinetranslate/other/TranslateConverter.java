package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.sdk.ydtranslate.Translate;

import java.util.ArrayList;

/**
 * Turns a dictionary entry into a Translate result: its meanings become the explanations and the
 * translations.
 */
public class TranslateConverter {

    public static Translate convert(WordDetail detail) {
        Translate translate = new Translate();
        // 0 is what Translate.success() treats as success.
        translate.setErrorCode(0);
        translate.setQuery(detail.headword);
        // Explanations and translations each get their own copy of forms, so changing one list
        // leaves the other and the entry unchanged.
        translate.setExplains(new ArrayList<String>(detail.forms));
        translate.setTranslations(new ArrayList<String>(detail.forms));
        translate.setUsPhonetic(detail.usPhonetic);
        translate.setUkPhonetic(detail.ukPhonetic);
        return translate;
    }
}
