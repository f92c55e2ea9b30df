/*
 * Callback taking one GIF emotion string through clickGif.
 */
package com.synoria.chat.views.expression;

public interface ExpressionListener {
    void clickGif(String emotion);
}
