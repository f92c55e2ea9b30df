package com.youdao.sdk.chdict.other;

/**
 * One row of an offline dictionary: a word and its (encoded) JSON entry.
 */
public class DictEntry {
    private final String key;
    private final String val;

    /**
     * Both values are stored as given; neither is checked for null or empty.
     */
    public DictEntry(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }
}
