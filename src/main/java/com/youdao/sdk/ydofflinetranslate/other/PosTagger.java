package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.sdk.ydtranslate.DictParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parts of speech and phonetics of English words, as the offline dictionary gives them.
 */
public class PosTagger {
    /**
     * Shared empty result. It also gives toArray its element type.
     */
    private final String[] none = new String[0];

    /** The part-of-speech labels ("n.", "vt.", ...) that start the meanings of the word. */
    public String[] getPosTags(String word) {
        WordDetail detail = DictParser.lookUp(word);
        if (detail == null) {
            return none;
        }
        List<String> tags = new ArrayList<String>();
        for (String form : detail.forms) {
            String f = form.trim();
            int dot = f.indexOf('.');
            // Only a lowercase word before the first dot counts. "vt. to run" gives "vt.", while
            // "A. x" and ".x" give nothing.
            if (dot > 0 && f.substring(0, dot).matches("[a-z]+")) {
                String tag = f.substring(0, dot + 1);
                // Tags keep the order in which they first appear. Two "n." meanings give a single
                // tag.
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
        return tags.toArray(none);
    }

    /** The phonetic transcriptions of the word (US first). */
    public String[] getPhonetics(String word) {
        WordDetail detail = DictParser.lookUp(word);
        if (detail == null) {
            return none;
        }
        List<String> phonetics = new ArrayList<String>();
        if (detail.usPhonetic != null && detail.usPhonetic.length() > 0) {
            phonetics.add(detail.usPhonetic);
        }
        // When both transcriptions are equal, only the US one is returned.
        if (detail.ukPhonetic != null && detail.ukPhonetic.length() > 0 && !phonetics.contains(detail.ukPhonetic)) {
            phonetics.add(detail.ukPhonetic);
        }
        return phonetics.toArray(none);
    }
}
