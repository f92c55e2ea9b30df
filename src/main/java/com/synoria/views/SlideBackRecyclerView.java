package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.RecyclerView;

public class SlideBackRecyclerView extends RecyclerView {
	public SlideBackRecyclerView(Context context) {
		super(context);
	}

	public SlideBackRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
