/*
 * A LinearLayoutManager built from a context alone, so it keeps the default vertical orientation.
 */
package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager{
    public CustomLayoutManager(Context context) {
        super(context);

    }
}
