/*
 * Single-method callback that passes a boxed Integer position, so a null can arrive.
 */
package com.synoria.chat.bean;

public interface ScrollToLastCallback {
    void onScrollToLast(Integer position);
}
