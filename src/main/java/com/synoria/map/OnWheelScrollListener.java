package com.synoria.map;

import com.synoria.views.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling begins.
     * @param wheel the wheel view being scrolled
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ends.
     * @param wheel the wheel view that was scrolled
     */
    void onScrollingFinished(WheelView wheel);
}
