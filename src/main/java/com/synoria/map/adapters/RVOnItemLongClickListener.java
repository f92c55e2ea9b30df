/*
 * Callback that reports the position of a long-clicked item.
 */
package com.synoria.map.adapters;

public interface RVOnItemLongClickListener {
    void clickBack(int position);
}
