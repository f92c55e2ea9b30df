package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;

public class RecyclerTabLayout extends RecyclerView {
	public RecyclerTabLayout(Context context) {
		super(context);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
