/*
 * Callback that receives a range as left and right float bounds.
 */
package com.synoria.worldlist;

public interface RangeChangedListener {
    void getRange(float left,float right);
}
