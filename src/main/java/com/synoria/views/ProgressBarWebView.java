package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ProgressBarWebView extends WebView {
	public ProgressBarWebView(Context context) {
		super(context);
	}

	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
