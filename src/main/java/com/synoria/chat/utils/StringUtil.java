package com.synoria.chat.utils;

/**
 * Text helpers of the chat lists.
 */
public class StringUtil {

    /**
     * Turns the escapes backslash-u plus four hex digits in text (as emoji are stored) back into
     * their characters; all other text stays as it is. null gives "".
     */
    public static String Unicode2GBK(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // isHex runs first and also checks that index i + 6 is within the text, so charAt(i +
            // 1) cannot run past the end. A lone backslash at the end is copied as it is.
            if (c == '\\' && isHex(text, i + 2, i + 6) && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')) {
                out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static boolean isHex(String text, int from, int to) {
        if (to > text.length()) {
            return false;
        }
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
