/*
 * A plain serializable bean with no logic beyond success(), which only tests errorCode == 0.
 * Because an int field starts at 0, a new Translate reports success until an error code is set.
 * The list setters store the caller's list itself, so later changes to that list show through the
 * getters.
 */
package com.youdao.sdk.ydtranslate;

import java.io.Serializable;
import java.util.List;

/**
 * The result of a word lookup or a translation: the query, its translations, and for a word its
 * explanations and phonetics; errorCode 0 is success.
 */
public class Translate implements Serializable {
    /**
     * Pinned so that the serialization identity does not depend on a hash computed from the
     * class's shape.
     */
    private static final long serialVersionUID = 1L;
    private int errorCode;
    private String query;
    private List<String> translations;
    private List<String> explains;
    private String usPhonetic;
    private String ukPhonetic;
    private String speakUrl;
    private String resultSpeakUrl;

    /**
     * True for a fresh instance, since errorCode defaults to 0.
     */
    public boolean success() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public List<String> getTranslations() {
        return translations;
    }

    /**
     * Keeps the reference and makes no copy; a null list stays null.
     */
    public void setTranslations(List<String> translations) {
        this.translations = translations;
    }

    public List<String> getExplains() {
        return explains;
    }

    public void setExplains(List<String> explains) {
        this.explains = explains;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public String getUkPhonetic() {
        return ukPhonetic;
    }

    public void setUkPhonetic(String ukPhonetic) {
        this.ukPhonetic = ukPhonetic;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public String getResultSpeakUrl() {
        return resultSpeakUrl;
    }

    public void setResultSpeakUrl(String resultSpeakUrl) {
        this.resultSpeakUrl = resultSpeakUrl;
    }
}
