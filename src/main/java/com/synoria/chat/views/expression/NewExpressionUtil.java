/*
 * Turns expression names in message text into inline images and also offers list grouping and
 * character-range helpers. getText and getExpressionString wrap dealExpression. dealExpression
 * scans the text one character at a time, looks each character up in Expressions.ImgNames and lays
 * an ImageSpan of the matching image over it. setImgBitmap decodes each resource once into a
 * static cache. It keeps scaled copies in three more caches keyed by size, and all of them are
 * shared across the process.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewExpressionUtil {
    public static Bitmap[] expressionBitmaps = new Bitmap[Expressions.Imgs.length];

    public static Bitmap[] expressionChatBitmaps = new Bitmap[Expressions.Imgs.length];
    public static Bitmap[] expressionEdittextBitmaps = new Bitmap[Expressions.Imgs.length];
    public static Bitmap[] expressionShowBitmaps = new Bitmap[Expressions.Imgs.length];

    /**
     * idx indexes Expressions.Imgs and must be below its length; the result is null when the
     * resource fails to decode. Exactly 0.5 and exactly 1.0 each have their own cache, and every
     * other size shares the third, so once an index is stored there, later calls with another size
     * get that first bitmap back. A 60 by 60 decode at 0.5 yields 30 by 30.
     */
    public static Bitmap setImgBitmap(Context context, int idx, float emoSize) {
        if (expressionBitmaps[idx] == null) {
            int imgId = Expressions.Imgs[idx];
            expressionBitmaps[idx] = BitmapFactory.decodeResource(context.getResources(),
                    imgId);// load full size
        }
        if (expressionBitmaps[idx] == null) {
            return null;
        }
        Bitmap retBitmap = null;
        if (emoSize == 0.5f){
            if (expressionChatBitmaps[idx] == null) {
                final Matrix matrix = new Matrix();
                matrix.postScale(emoSize, emoSize);

                expressionChatBitmaps[idx] = Bitmap.createBitmap(expressionBitmaps[idx], 0, 0, expressionBitmaps[idx].getWidth(), expressionBitmaps[idx].getHeight(), matrix, true);//创建缩放后的图片
            }
            retBitmap = expressionChatBitmaps[idx];
        }else if (emoSize == 1.0f){
            if (expressionShowBitmaps[idx] == null) {
                final Matrix matrix = new Matrix();
                matrix.postScale(emoSize, emoSize);

                expressionShowBitmaps[idx] = Bitmap.createBitmap(expressionBitmaps[idx], 0, 0, expressionBitmaps[idx].getWidth(), expressionBitmaps[idx].getHeight(), matrix, true);//创建缩放后的图片
            }
            retBitmap = expressionShowBitmaps[idx];
        }else {
            if (expressionEdittextBitmaps[idx] == null) {
                final Matrix matrix = new Matrix();
                matrix.postScale(emoSize, emoSize);

                expressionEdittextBitmaps[idx] = Bitmap.createBitmap(expressionBitmaps[idx], 0, 0, expressionBitmaps[idx].getWidth(), expressionBitmaps[idx].getHeight(), matrix, true);//创建缩放后的图片
            }
            retBitmap = expressionEdittextBitmaps[idx];
        }
        return retBitmap;
    }

    public static void dealExpression(Context context, SpannableString sendSpannableString, float emoSize) throws Exception {
        // The class matches one character that is outside U+2E80 to U+9FFF and is not a
        // parenthesis. CJK text is skipped, and every other UTF-16 unit is tried alone, so only
        // single-character names in ImgNames can match.
        String patternString = "[^(\u2e80-\u9fff)]";

        Pattern phoneP = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
        Matcher phoneM = phoneP.matcher(sendSpannableString);
        while (phoneM.find()) {
            String phoneText = phoneM.group();
            int strBegin = phoneM.start();
            if (strBegin >= 0) {
                Bitmap bitmap = null;
                // The first name equal to the matched character wins; if no name matches, or its
                // image fails to decode, the character stays as text.
                for (int i = 0; i < Expressions.ImgNames.length; i++) {
                    if ((Expressions.ImgNames[i].compareTo(phoneText)) == 0) {
                        if (i < Expressions.ImgNames.length) {
                            bitmap = setImgBitmap(context, i, emoSize);
                        }
                        break;
                    }
                }
                if (bitmap != null) {
                    ImageSpan imageSpan = new ImageSpan(context, bitmap);

                    int num = phoneText.length();

                    int strEnd = num + strBegin;

                    // The span covers exactly the matched characters, from strBegin up to strBegin
                    // plus their length.
                    sendSpannableString.setSpan(imageSpan, strBegin, strEnd,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static SpannableString getExpressionString(Context context, String msg, float emoSize) {

        SpannableString spannableString = new SpannableString(msg);

        try {
            dealExpression(context, spannableString, emoSize);
        } catch (Exception e) {
            // Errors are logged and the string is returned as far as it got, so spans set before
            // the failure remain.
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    // 提供给外部的方法，将文字中的表情显示为图片
    public static SpannableString getText(Context showContext, String msg, float emoSize) {
        SpannableString showSpannableString = null;
        try {
            showSpannableString = getExpressionString(showContext, msg, emoSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showSpannableString;
    }

    /**
     * Splits the list into consecutive copies of at most quantity items, with the rest in the last
     * one: 25 items with quantity 12 give groups of 12, 12 and 1. A null or empty list is returned
     * unchanged before quantity is checked.
     */
    public static List groupListByQuantity(List list, int quantity) {

        if (list == null || list.size() == 0) {
            return list;
        }

        if (quantity <= 0) {
            throw new IllegalArgumentException("Wrong quantity.");
        }

        List wrapList = new ArrayList();

        int count = 0;

        while (count < list.size()) {

            wrapList.add(new ArrayList(list.subList(count, (count + quantity) > list.size() ? list.size() : count
                    + quantity)));

            count += quantity;

        }

        return wrapList;

    }

    /**
     * Returns true for 0x0, tab, line feed and carriage return, and for the ranges 0x20 to 0xD7FF
     * and 0xE000 to 0xFFFD; a surrogate half such as 0xD83D gives false.
     */
    public static boolean isEmojiCharacter(char codePoint) {

        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));

    }
}
