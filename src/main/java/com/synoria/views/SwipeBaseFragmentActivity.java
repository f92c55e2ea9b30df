package com.synoria.views;

/**
 * The swipe-to-close screen (SwipeBackActivity) for screens made of fragments.
 */
public class SwipeBaseFragmentActivity extends SwipeBackActivity {
}
