package com.synoria.chat.views.expression;

import android.content.Context;
import android.text.SpannableString;

/**
 * The name that older callers use for NewExpressionUtil, whose members it shares. getText without
 * a size shows the expressions at full size.
 */
public class ExpressionUtil extends NewExpressionUtil {

    public static SpannableString getText(Context showContext, String msg) {
        // 1f is the size the class comment calls full size.
        return getText(showContext, msg, 1f);
    }
}
