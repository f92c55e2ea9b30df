/*
 * Shows a web page inside a ProgressBarWebView, with back, forward, reload and open-externally
 * buttons plus a title bar. initData reads the "url" extra, configures the view and loads the
 * address; the WebViewClient keeps every link in this view and tracks currentUrl, while the inner
 * WebChromeClient drives the progress bar, the isLoading flag and the back/forward icons. onClick
 * reads isLoading and currentUrl, so the buttons act on whatever the last progress and page events
 * recorded. Drawables come from a themed TypedArray, recycled in onDestroy, and from getResources,
 * which is overridden to use the app locale.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Tools;
import com.synoria.views.ProgressBarWebView;

/**
 * Views and ids come from two R classes, com.synoria.buz.R and com.dorlanor.R, so each id has to
 * be taken from the class that defines it.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener{
    private ProgressBarWebView mWebView = null;
    private ImageView backView;
    private ImageView goView;
    private ImageView reloadView;
    private ImageView openBrowserView;
    private TextView titleTv;
    private ProgressBar progressbar;
    /**
     * Address opened by the external-browser button; stays null until a link is followed or a page
     * finishes loading.
     */
    private String currentUrl;
    /**
     * Starts true, is cleared only when progress reaches 100, and changes what the forward button
     * does.
     */
    private boolean isLoading = true;
    /**
     * Themed drawables read by fixed index; it must stay usable until onDestroy recycles it.
     */
    private TypedArray typedArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initView();
        initData();
    }

    private void initView() {
        typedArray = ThemeChangeLogic.getViewTyped(this);
        mWebView = (ProgressBarWebView) findViewById(R.id.webView);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.textview_back);
        backView.setOnClickListener(this);
        goView = (ImageView) findViewById(R.id.textview_go);
        goView.setOnClickListener(this);
        reloadView = (ImageView) findViewById(R.id.textview_reload);
        titleTv = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        reloadView.setOnClickListener(this);
        // Placeholder title until onReceivedTitle supplies the page title.
        titleTv.setText(com.dorlanor.R.string.sLoading);
        openBrowserView = (ImageView) findViewById(com.dorlanor.R.id.general_img_btn);
        openBrowserView.setVisibility(View.VISIBLE);
        openBrowserView.setOnClickListener(this);
        openBrowserView.setImageDrawable(typedArray.getDrawable(272));
    }

    private void initData() {
        Intent intent = getIntent();
        // The code expects this extra to be present, because it calls startsWith on it further
        // down.
        String url = intent.getStringExtra("url");
        WebSettings mWebSettings = mWebView.getSettings();
        /* Run JavaScript */
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        /* Scrollbars drawn inside the content area */
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /* Zoom */
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        /* Web page */
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setDisplayZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 点击超链接，在当前 webview 内加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loads the link in this same view and returns true so the system does not hand it
                // to another app; currentUrl follows the clicked link.
                view.loadUrl(url);
                currentUrl = url;
                return true;
            }

            /**
             * 加载完毕
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-reads the address from the view, so after redirects currentUrl holds the page
                // actually shown rather than the requested one.
                currentUrl = mWebView.getUrl();
                Log.d("","onpagefinished方法！！！！！！");
            }

            /**
             * 开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.requestFocus();
            }

            /**
             * 在加载页面资源时会调用，每一个资源（比如图片）的加载都会调用一次
             */
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 默认实现会取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });

        // Lets the web view write into the title bar text view.
        mWebView.setTitleTextView(titleTv);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Taken from the web view so WebChromeClient can show, hide and advance it.
        progressbar = mWebView.getProgressBar();
        if(url.startsWith("http://") ||url.startsWith("https://")){
            mWebView.loadUrl(url);
        }else{
            mWebView.loadUrl("http://" + url);
        }
        mWebView.setWebChromeClient(new WebChromeClient());

        // Downloads are not handled in the view; the URL goes to an ACTION_VIEW intent so another
        // app can open it.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case com.dorlanor.R.id.btnBack:
                BrowserActivity.this.finish();
                break;
            case R.id.textview_go:
                // While a page is loading this button stops the load instead of moving forward;
                // once isLoading is cleared it goes forward if history allows.
                if(isLoading){
                    mWebView.stopLoading();
                    break;
                }
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.textview_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.textview_reload:
                mWebView.reload();
                break;
            case com.dorlanor.R.id.general_img_btn:
                String strURL = currentUrl;
                try {
                    // Nothing happens while currentUrl is empty; exceptions from startActivity,
                    // such as no app being able to open the address, are caught and the click does
                    // nothing.
                    if (!TextUtils.isEmpty(strURL))
                    {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (!strURL.startsWith("http")){
                            strURL = "http://" + strURL;
                        }
                        Uri uri = Uri.parse(strURL);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    break;
                }
                break;
        }
    }

    /**
     * Inner class so it can reach the activity's views, flags and themed array directly.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                // At 100 the bar is hidden, isLoading is cleared and each nav button becomes
                // clickable with a themed icon only if the history allows that move, else it gets
                // a disabled icon.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                    isLoading = false;
                    if (mWebView.canGoBack()){
                        backView.setClickable(true);
                        backView.setImageDrawable(typedArray.getDrawable(418));
                    }else{
                        backView.setClickable(false);
                        backView.setImageDrawable(getResources().getDrawable(com.dorlanor.R.drawable.icon_browser_previous_disable));
                    }

                    if (mWebView.canGoForward()){
                        goView.setClickable(true);
                        goView.setImageDrawable(typedArray.getDrawable(417));
                    }else{
                        goView.setClickable(false);
                        goView.setImageDrawable(getResources().getDrawable(com.dorlanor.R.drawable.icon_browser_next_disable));
                    }

                    // 未加载完成
                } else {
                    // Any progress below 100 counts as loading: the forward icon switches to the
                    // loading variant, and the bar is shown again if a previous page had hidden
                    // it.
                    goView.setImageDrawable(typedArray.getDrawable(420));
                    isLoading = true;
                    if (progressbar.getVisibility() == View.GONE) {
                        progressbar.setVisibility(View.VISIBLE);
                    }
                    progressbar.setProgress(newProgress);
                }
            }catch (Exception e){

            }
            // Runs even when the view updates throw, since the catch above swallows them.
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A null title leaves the current title text in place.
            if(title != null){
                titleTv.setText(title);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the themed array; it must not be read after this point.
        typedArray.recycle();
    }
    @Override
    public Resources getResources() {

        // Every getResources call in this activity, including the disabled-icon lookups in
        // WebChromeClient, goes through this locale-based lookup.
        return Tools.getResource(Tools.getAppLocale());
    }
}
