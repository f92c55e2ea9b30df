package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that the user cannot scroll by touch; the code scrolls it. Touches still reach its
 * children.
 */
public class DisableTouchScrollView extends ScrollView {

    /**
     * Constructor for building the view in code.
     */
    public DisableTouchScrollView(Context context) {
        super(context);
    }

    public DisableTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets every touch reach the children, so the scroll view itself never
        // starts a drag.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets a touch that no child takes fall through to the parent instead of
        // scrolling this view.
        return false;
    }
}
