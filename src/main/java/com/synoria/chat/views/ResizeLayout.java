package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes, so a screen can tell when the soft keyboard opens
 * or closes.
 */
public class ResizeLayout extends LinearLayout {
    private OnResizeListener listener;

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fires on every size change, including the first layout, where oldw and oldh are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // Receivers compare h with oldh to tell the keyboard opening from it closing.
            listener.OnResize(w, h, oldw, oldh);
        }
    }
}
