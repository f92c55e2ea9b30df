package com.youdao.localtransengine;

/**
 * The direction of an offline translation: detected from the text (AUTO), English to Chinese, or
 * Chinese to English.
 */
public enum LanguageConvert {
    /**
     * EN2CH and CH2EN fix the direction whatever the text holds.
     */
    AUTO, EN2CH, CH2EN
}
