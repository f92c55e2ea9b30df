/*
 * Callback that reports the position of a clicked item.
 */
package com.synoria.map.adapters;

public interface RVOnItemClickListener {
    void clickBack(int position);
}
