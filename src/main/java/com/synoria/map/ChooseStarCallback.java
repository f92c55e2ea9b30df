/*
 * Callback that receives a list of chosen star values as integers.
 */
package com.synoria.map;

import java.util.List;

public interface ChooseStarCallback {
    void chooseStarCallback(List<Integer> stars);
}
