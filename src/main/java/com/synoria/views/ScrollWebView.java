/*
 * Forwards each scroll position change of the page to one optional listener, after WebView's own
 * handling.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells a listener where its page has scrolled to.
 */
public class ScrollWebView extends WebView {

	public interface ScrollChangedListener {
		/**
		 * Receives the new horizontal and vertical scroll offsets first, then the previous ones,
		 * in pixels.
		 */
		void onScollChanged(int scrollX, int scrollY, int oldx, int oldy);
	}

	private ScrollChangedListener scrollChangedListener;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling works as in a plain WebView.
		if (scrollChangedListener != null) {
			scrollChangedListener.onScollChanged(l, t, oldl, oldt);
		}
	}
}
