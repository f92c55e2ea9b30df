package com.synoria.chat.views.expression;

import com.synoria.buz.R;

/**
 * The expression sets of the chat panels. The emoji pages (full_emoji_1 to 8) are Unicode emoji,
 * by group: faces, hands and people, animals and nature, food, activities, travel, objects,
 * symbols. The classic picture expressions (Imgs, named by ImgNames) and the animated stickers
 * (gifExpressions, named like "[/gname]" for the raw resource gname) need their pictures in the
 * resources; the tree has none, so those sets are empty. The tab icons have one entry per page of
 * NormalExpressionView (7), EmojiExpressionView (9) and MomentExpressionView (10).
 */
public class Expressions {

    /**
     * Imgs and ImgNames are read by the same index, so they must stay the same length and order.
     */
    public static Integer[] Imgs = {};
    public static String[] ImgNames = {};

    public static Integer[] gifExpressions = {};
    public static String[] gifExpressionNames = {};
    public static Integer[] gifExpressions1 = {};
    public static String[] gifExpressionNames1 = {};
    public static Integer[] gifExpressions2 = {};
    public static String[] gifExpressionNames2 = {};
    public static Integer[] gifExpressions3 = {};
    public static String[] gifExpressionNames3 = {};
    public static Integer[] gifExpressions4 = {};
    public static String[] gifExpressionNames4 = {};
    public static Integer[] gifExpressions5 = {};
    public static String[] gifExpressionNames5 = {};

    /**
     * Both ends are included: 0x1F600 to 0x1F64F gives 80 strings.
     */
    public static String[] full_emoji_1 = range(0x1F600, 0x1F64F);
    public static String[] full_emoji_2 = range(0x1F446, 0x1F483);
    public static String[] full_emoji_3 = range(0x1F400, 0x1F43C);
    public static String[] full_emoji_4 = range(0x1F345, 0x1F37B);
    public static String[] full_emoji_5 = range(0x1F380, 0x1F3CA);
    public static String[] full_emoji_6 = range(0x1F680, 0x1F6C5);
    public static String[] full_emoji_7 = range(0x1F4A1, 0x1F4FC);
    /**
     * These lie below 0x10000, so each string is one char, while the pages above are surrogate
     * pairs of two.
     */
    public static String[] full_emoji_8 = range(0x2600, 0x26FF);

    private static final int TAB = R.drawable.icon_chat_classical_expression;
    /**
     * Each length must match the page count of its panel (7, 9 and 10). A missing entry would
     * leave a page without a tab.
     */
    public static int[] tab_imgs = {TAB, TAB, TAB, TAB, TAB, TAB, TAB};
    /**
     * The night arrays are the same array objects, so changing an entry of one changes the other.
     */
    public static int[] tab_imgs_night = tab_imgs;
    public static int[] tab_emoji_imgs = {TAB, TAB, TAB, TAB, TAB, TAB, TAB, TAB, TAB};
    public static int[] tab_emoji_imgs_night = tab_emoji_imgs;
    public static int[] tab_moment_exp_imgs = {TAB, TAB, TAB, TAB, TAB, TAB, TAB, TAB, TAB, TAB};
    public static int[] tab_moment_exp_imgs_night = tab_moment_exp_imgs;

    /** The characters from code point first to last, one string each. */
    private static String[] range(int first, int last) {
        // last below first gives a negative size and throws; last equal to first gives one string.
        String[] chars = new String[last - first + 1];
        for (int i = first; i <= last; i++) {
            // Throws for a value that is not a valid code point.
            chars[i - first] = new String(Character.toChars(i));
        }
        return chars;
    }
}
