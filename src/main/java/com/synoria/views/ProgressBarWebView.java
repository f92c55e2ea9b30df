/*
 * Adds a horizontal progress bar as a child at the WebView's top and keeps it in step with page
 * loading, and copies each page title into a TextView the caller supplies. Every chrome client
 * passed in is wrapped in one that first updates the bar and the title and then forwards the
 * event. The constructor's own call installs a plain client, so the bar works before any caller
 * sets one, and a later call replaces that wrapper. On each scroll the bar's layout position is
 * moved to the scroll offset.
 */
package com.synoria.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView with a thin progress bar along its top while a page loads, which also shows the
 * page's title in a given TextView.
 */
@SuppressWarnings("deprecation")
public class ProgressBarWebView extends WebView {

	private final ProgressBar progressBar;
	private TextView titleTextView;

	public ProgressBarWebView(Context context) {
		this(context, null);
	}

	public ProgressBarWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// This is 3 dp in pixels, truncated: density 2.0 gives 6 px, and density 1.5 gives 4 px
		// because 4.5 is cut down.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// The AbsoluteLayout params place the bar at x 0, y 0 across the full width, and
		// onScrollChanged later rewrites those coordinates.
		addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		// This goes through the override below, so the bar and title are wired even if the caller
		// never sets a client.
		setWebChromeClient(new WebChromeClient());
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/** The TextView that shows the title of each page loaded. */
	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	/**
	 * The client gets the page's progress, title, JavaScript dialogs, file choosing and full-screen
	 * video, and the progress bar and title follow the page as well.
	 */
	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					// Example: progress 40 shows the bar filled to 40, and 100 hides it until the
					// next load reports a lower value.
					progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
				if (client != null) {
					client.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A null title leaves the previous text in the view.
				if (titleTextView != null && title != null) {
					titleTextView.setText(title);
				}
				if (client != null) {
					client.onReceivedTitle(view, title);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// With no client this returns false, which leaves the dialog to WebView's default
				// handling; the other dialog and file-chooser methods below follow the same rule.
				return client != null && client.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return client != null && client.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return client != null && client.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return client != null && client.onJsBeforeUnload(view, url, message, result);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				return client != null && client.onShowFileChooser(view, filePathCallback, fileChooserParams);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				if (client != null) {
					client.onShowCustomView(view, callback);
				}
			}

			@Override
			public void onHideCustomView() {
				if (client != null) {
					client.onHideCustomView();
				}
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// the bar stays at the top of what is shown
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// Example: after a scroll to (0, 500) the bar's layout y becomes 500, because children of
		// the WebView move with its content and the bar would otherwise scroll off.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
