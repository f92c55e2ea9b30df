/*
 * Extends UnderlineSpan but draws text with underlining switched off.
 */
package com.synoria.views;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderLineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState (TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
