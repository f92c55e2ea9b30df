package com.youdao.sdk.ydtranslate;

/**
 * One raw entry found by the native dictionary: the word and its '/'-separated interpretation.
 */
public class SYDDictResult {
    private String strWord;
    private String strInterp;

    /**
     * Both values are kept as given. strInterp is not split here.
     */
    public SYDDictResult(String strWord, String strInterp) {
        this.strWord = strWord;
        this.strInterp = strInterp;
    }

    public String getStrWord() {
        return strWord;
    }

    public String getStrInterp() {
        return strInterp;
    }
}
