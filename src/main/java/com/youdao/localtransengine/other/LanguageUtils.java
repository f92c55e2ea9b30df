package com.youdao.localtransengine.other;

import java.util.regex.Pattern;

/**
 * Tells Chinese text from other text.
 */
public class LanguageUtils {
    /**
     * U+4E00 to U+9FA5 only; Chinese punctuation and characters outside this range do not count.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /** Whether the text holds at least one Chinese character. */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
}
