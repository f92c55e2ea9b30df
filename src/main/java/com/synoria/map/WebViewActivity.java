/*
 * Loads one page into a web view built in code and picks the source from intent extras. With key
 * -2, the HTML is built from the map engine's travel book on zorroHandler's thread and then loaded
 * on the main thread. Otherwise a non-null "url" is loaded directly, and with neither extra
 * nothing loads. TourWebViewClient is set before any load, so it handles the page's links from the
 * start.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.synoria.CTopWnd;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

/**
 * A page in a web view: the "url" extra, or with key -2 the travel guide "guideid" that the map
 * engine holds. Links to places and tours open the app's own screens.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript is on for every page, including the guide HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TourWebViewClient(this));
        setContentView(webView);
        if (getIntent().getIntExtra("key", 0) == -2) {
            // "guideid" must hold a decimal integer; surrounding spaces are trimmed, so " 42 "
            // gives 42.
            final int guideId = Integer.parseInt(getIntent().getStringExtra("guideid").trim());
            final Handler uiHandler = new Handler(Looper.getMainLooper());
            // The engine call runs on zorroHandler's thread, and the result is posted back because
            // a WebView must be used from the main thread.
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    final String html = Tools.convertHtmlWithHeader(CTopWnd.GetNewTravelbookById(guideId));
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The HTML is given as a string with an empty base URL and history
                            // URL.
                            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                        }
                    });
                }
            });
        } else if (getIntent().getStringExtra("url") != null) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }
}
