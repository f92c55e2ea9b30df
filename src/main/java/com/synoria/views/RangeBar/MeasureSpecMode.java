/*
 * Wraps Android's three MeasureSpec mode constants in an enum so a packed measure spec can be
 * turned into a typed mode value.
 */
package com.synoria.views.RangeBar;

import android.view.View;

public enum MeasureSpecMode {
    AT_MOST(View.MeasureSpec.AT_MOST),
    EXACTLY(View.MeasureSpec.EXACTLY),
    UNSPECIFIED(View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    MeasureSpecMode(int modeValue) {
        mModeValue = modeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    public static MeasureSpecMode getMode(int measureSpec){
        int modeValue = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode mode:values()){
            if (mode.getModeValue() == modeValue){
                return mode;
            }
        }
        // Reached only if the extracted mode matches none of the three constants, so callers can
        // get null.
        return null;
    }
}
