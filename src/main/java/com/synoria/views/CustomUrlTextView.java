package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomUrlTextView extends TextView {
	public CustomUrlTextView(Context context) {
		super(context);
	}

	public CustomUrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
