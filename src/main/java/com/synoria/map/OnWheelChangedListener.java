package com.synoria.map;

import com.synoria.views.WheelView;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
    /**
     * Wheel position is changed.
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old position of wheel
     * @param newValue the new position of wheel
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
