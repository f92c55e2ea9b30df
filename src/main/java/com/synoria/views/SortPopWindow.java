/*
 * Builds a fixed-size popup menu of 130 by 220 dp around a caller's view. The popup it returns is
 * a separate PopupWindow held in the window field, not this instance.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.synoria.utils.Tools;

public class SortPopWindow extends PopupWindow{

    private Context mContext;
    private PopupWindow window;

    public SortPopWindow(Context Context) {
        mContext = Context;
        window = new PopupWindow(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public PopupWindow makePopupMenu(View view) {
        window.setContentView(view);
        window.setContentView(view);
        int width = Tools.dip2px(mContext, 130);
        window.setWidth(width);
        int height = Tools.dip2px(mContext, 220);
        window.setHeight(height);
        // Focusable and outside-touchable, so the popup takes input and responds to touches
        // outside its bounds.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }
}
