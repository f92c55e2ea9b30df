/*
 * Shows a travel-book article in a WebView, with optional text-to-speech playback of it. Content
 * comes either straight from the text extra in display-only mode, or from a zorroHandler worker
 * that uses the extra or fetches by travelBookId and hands it to getData through mUpdateHandler.
 * getData rewrites each .jpg image tag to an online picture URL and records it in files and
 * records. Page scripts call back through the imagelistner bridge to open a preview of the tapped
 * picture. The TTS button and the registered InformationTTSListener both become mUpdateHandler
 * messages that start or stop playback and the speaker animation.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.synoria.CTopWnd;
import com.synoria.bean.DetailInfoEventBean;
import com.synoria.buz.R;
import com.synoria.map.logics.InformationTTSListener;
import com.synoria.map.logics.InformationTTSLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TourWebViewClient;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.views.ScrollWebView;
import com.synoria.views.SwipeBackActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TbWebViewActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Article id, 0 when the extra is absent; compared with the id in TTS events and with the
     * global play id.
     */
    private int travelBookId;
    /**
     * Text handed to the speech engine; the TTS button appears only when this is non-empty.
     */
    private String ttsString;
    private String title;
    private int packageId;
    private String zipFullPath;
    /**
     * Folder passed to Tools.getOnlinePicUrl to build picture URLs.
     */
    private String onlinefolderPath;
    /**
     * Given to TourWebViewClient as its tag when non-empty.
     */
    private String htmlPos;
    /**
     * Raw article text; shown directly in display-only mode, otherwise used instead of fetching by
     * id when present.
     */
    private String text;

    private ScrollWebView webView;

    /**
     * Online picture URLs in page order; the whole list goes to the preview screen.
     */
    private List<String> files = new ArrayList<String>();//所有的图片资源
    /**
     * File names (id plus .jpg) in the same order as files, so an index found here is also the
     * index of the matching URL in files.
     */
    private List<String> records = new ArrayList<String>();
    private Intent intent;
    private boolean isTravelBookList = false;
    private ImageView informationVoice;
    private static final int TTS_COMPLETE = 2;
    private View back2Top;
    /**
     * True skips the worker, the image rewriting and the font rules.
     */
    private boolean isOnlyDisplay;
    private String sourcecontent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_webview);
        InformationTTSLogic.getInstance().addTTSListener(ttsListener);
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        intent = getIntent();
        travelBookId = intent.getIntExtra("travelBookId", 0);
        ttsString = intent.getStringExtra("ttsString");
        title = intent.getStringExtra("title");
        packageId = intent.getIntExtra("packageId", 0);
        zipFullPath = intent.getStringExtra("zipFullPath");
        onlinefolderPath = intent.getStringExtra("onlinefolderPath");
        htmlPos = intent.getStringExtra("htmlPos");
        text = intent.getStringExtra("text");
        isOnlyDisplay = intent.getBooleanExtra("isOnlyDisplay", false);
    }

    private void initData() {
        if (isOnlyDisplay) {
            // Display-only content is loaded on the UI thread as is, with an empty base URL.
            String data = Tools.convertHtmlWithHeader(text);
            webView.loadDataWithBaseURL("", ThemeChangeLogic.setWebviewTextColor(data), "text/html", "UTF-8", "");

        }else {
            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    String sourcecontent;
                    // Without a text extra the content is fetched by travelBookId off the UI
                    // thread and delivered as LOAD_SOURCE_DATA.
                    if( text == null )
                        sourcecontent = CTopWnd.GetNewTravelbookById(travelBookId);
                    else
                        sourcecontent = text;
                    // The HTML conversion runs on the worker before the result is handed over.
                    sourcecontent = Tools.convertHtmlWithHeader(sourcecontent);
                    // The content goes to mUpdateHandler because getData drives the WebView, which
                    // must be used on the UI thread.
                    Message msg = new Message();
                    msg.what = LOAD_SOURCE_DATA;
                    msg.obj = sourcecontent;
                    mUpdateHandler.sendMessage(msg);

                }
            });

        }
        
    }

    @Override
    public void onClickBack(View v) {
        // Only the top bar back button closes the screen.
        if (v.getId() == com.dorlanor.R.id.btnBack) {
            finish();
        }
    }

    private void initView() {
        webView = (ScrollWebView) findViewById(R.id.webview);
        back2Top = findViewById(R.id.back2top_img);
        back2Top.setOnClickListener(this);

        webView.getSettings();
        // The client gets htmlPos as its tag only when one was given.
        TourWebViewClient webClient = new TourWebViewClient(TbWebViewActivity.this);
        if( !TextUtils.isEmpty(htmlPos) )
            webClient.setTag(htmlPos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 mixed content is blocked by default; this lets http resources load
            // inside https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(webClient);//处理<a href>点击不能跳转

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach JavascriptInterface.openImage as window.imagelistner, the name the
        // script in addImageClickListner calls.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");//为js提供jsBridge
        // Alerts are left to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        if (title != null) {
            SetTitleText(title);
        }else {
            SetTitleText(com.dorlanor.R.string.sInformation);
        }

        webView.setOnScrollChangedListener(new ScrollWebView.ScrollChangedListener() {
            @Override
            public void onScollChanged(int scrollX, int scrollY, int oldx, int oldy) {
                // The back-to-top button shows once the page is more than 10 px down and hides at
                // 10 or less; scrolling from 0 to 40 shows it, back to 5 hides it. Events where
                // scrollY did not change leave it alone.
                if (scrollY != oldy && scrollY > 10) {
                    if (back2Top.getVisibility() == View.GONE) {
                        back2Top.setVisibility(View.VISIBLE);
                    }
                } else if (scrollY != oldy && scrollY <= 10) {
                    if (back2Top.getVisibility() == View.VISIBLE) {
                        back2Top.setVisibility(View.GONE);
                    }
                }
            }
        });

        informationVoice = (ImageView) findViewById(com.dorlanor.R.id.infor_tts_btn);
        if (!android.text.TextUtils.isEmpty(ttsString)) {
            informationVoice.setVisibility(View.VISIBLE);
            informationVoice.setOnClickListener(this);
            // Any non-zero global play id starts the animation at once; the worker then asks the
            // engine whether it is really speaking and sets the icon to match on the UI thread.
            if (SynoriaApplication.informationTTSPlayId != 0) {
                startVoiceAnim();
            }

            SynoriaApplication.zorroHandler.post(new Runnable() {

                @Override
                public void run() {
                    final boolean isSpeaking = SynoriaApplication.m_topWnd.JavaIsSpeaking();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSpeaking) {
                                startVoiceAnim();
                            } else {
                                stopVoiceAnim();
                            }
                        }
                    });
                }
            });
        }

    }

    private final Handler mRefreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 0:
                    // Sets every img src to itself and makes it a block element, prompting the
                    // WebView to fetch each picture again.
                    String temLajs = "javascript:(function(){var objs = document.getElementsByTagName(\"img\");"
                            + "for(var i=0;i<objs.length;i++)  "
                            + "{"
                            + "    var imgSrc =objs[i].getAttribute(\"src\");     "
                            + "    objs[i].setAttribute(\"src\",imgSrc);"
                            + "    objs[i].setAttribute(\"style\",\"display:block;\");"
                            + "}" + "})()";
                    webView.loadUrl(temLajs);
                    Debuglog.i("pic", "加载图片");
                    break;
            }
        }
    };

    /**
     * 解压图片的线程
     *
     */
    private class unzipThread extends Thread {
        private ArrayList<String> m_picnames;
        private String m_unzippicfolder;
        private String zipFullPath;

        public unzipThread(ArrayList<String> picnames, String unzippicfolder, String zipFullPath) {
            m_picnames = picnames;
            m_unzippicfolder = unzippicfolder;
            this.zipFullPath = zipFullPath;
        }

        @Override
        public void run() {
            Debuglog.i("pic", "进入解压图片");
            // After unzipping, the refresh is sent three times, about 100, 600 and 1600 ms later;
            // an interrupt skips the remaining refreshes.
            Tools.UnZipPicturesByPath(m_picnames, m_unzippicfolder, zipFullPath);
            try {
                Thread.sleep(100);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(500);
                mRefreshHandler.sendEmptyMessage(0);
                Thread.sleep(1000);
                mRefreshHandler.sendEmptyMessage(0);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Debuglog.i("pic", "完成解压图片");
        }
    }

    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            if (img != null) {
                // Takes the part after the last slash of the tapped src, e.g. .../abc.jpg gives
                // abc.jpg, and looks it up in records; a name not in records opens nothing.
                String fileName = img.substring(img.lastIndexOf("/") + 1, img.length());
                if (fileName != null) {
                    int position = records.indexOf(fileName);
                    if (position != -1) {
                        Intent intent = new Intent(TbWebViewActivity.this, WebViewPicturePreviewActivity.class);
                        // The preview gets every URL plus the index of the tapped one.
                        intent.putExtra("files", (Serializable) files);
                        position = position < 0 ? 0 : position;
                        intent.putExtra("position", position);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                }
            }
        }
    }
    
    /**
     * Message codes for mUpdateHandler; they share one switch with TTS_COMPLETE (2), so each value
     * must stay distinct.
     */
    private final int LOAD_SOURCE_DATA = 1;

    private final int START_PLAY = 3;
    private final int STOP_PLAY = 4;
    private final int START_ANIM = 5;
    private final int STOP_ANIM = 6;

    private Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Playback, animation and page loading all pass through here, so they run on the UI
            // thread whichever thread sent the message.
            switch (msg.what) {
                case LOAD_SOURCE_DATA:
                    // A null payload loads nothing.
                    if (msg.obj != null)
                        getData(msg.obj.toString());
                    break;
                case START_ANIM:
                    startVoiceAnim();
                    break;
                case START_PLAY:
                    startPlayInfoVoice();
                    break;
                case STOP_ANIM:
                    stopVoiceAnim();
                    break;
                case STOP_PLAY:
                    stopPlayInfoVoice();
                    break;
                case TTS_COMPLETE:
                    // Completion is handled like a stop request: the icon resets and the engine is
                    // told to stop.
                    stopPlayInfoVoice();
                    break;
            }

        }

    };

    /**
     * Scrolls to the top again; onClick queues it behind pending messages.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            webView.scrollTo(0, 0);
        }
    };

    /**
     * @param sourcecontent  需要加载的数据
     */
    private void getData(String sourcecontent) {
        String data = sourcecontent;
        data = ThemeChangeLogic.setWebviewTextColor(data);
        // Adds heading and body font sizes before every closing style tag unless the rule is
        // already present; content without a style tag gets none.
        if (!data.contains("h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px}"))
            data = data.replace("</style>", "h1,h2,h3,h4,h5{font-size:18px} h6{font-size:16px} body{font-size:16px} </style>");
        String unzippicfolder = Tools.getTourUnzipPath(getExternalFilesDir(null).getAbsolutePath(), packageId);

        // Image tags are matched as <img src, then a quote, ending with .jpg"/>; other image forms
        // stay as they are.
        String strPicIdStartTag = "<img src";
        String strPicIdMiddleTag = "\"";
        String strPicIdEndTag = ".jpg\"/>";
        int nPicIdStart = 0, nPicMiddle, nPicIdEnd;
        String strPicId;
        String strPicIdString;
        String imghtml = "";
        ArrayList<String> m_files = new ArrayList<String>();
        // The middle index is the first quote after the tag start plus one, so a missing quote
        // gives 0 and ends the loop. For <img src="p12.jpg"/> the id is p12, records gets p12.jpg,
        // and the tag becomes a full-width img with the online URL that hides itself if loading
        // fails.
        while ((nPicIdStart = data.indexOf(strPicIdStartTag, nPicIdStart)) >= 0 &&
                ((nPicMiddle = data.indexOf(strPicIdMiddleTag, nPicIdStart) + 1) > 0) &&
                (nPicIdEnd = data.indexOf(strPicIdEndTag, nPicIdStart)) >= 0) {

            strPicId = data.substring(nPicMiddle, nPicIdEnd);
            strPicIdString = strPicId + ".jpg";
            records.add(strPicIdString);
            String filePath = unzippicfolder + strPicIdString;
            File fileDest = new File(filePath);//解压缩的文件
            files.add(Tools.getOnlinePicUrl(onlinefolderPath, strPicId, false));

            imghtml = "<img src=\"" + Tools.getOnlinePicUrl(onlinefolderPath, strPicId, false) + "\" width=100%  onerror=\"this.style.display='none';\"/>";

            data = data.substring(0, nPicIdStart) + imghtml + data.substring(nPicIdEnd + strPicIdEndTag.length());
            // The search resumes after the inserted tag, which itself starts with <img src;
            // searching from the same index would match it again.
            nPicIdStart += imghtml.length();
        }
        // Empty base URL; pictures load from the absolute URLs built above.
        webView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back2top_img:
                webView.scrollTo(0, 0);
                // The scroll is repeated from a posted runnable as well as done at once, and the
                // button hides immediately.
                mUpdateHandler.postDelayed(runnable, 0);
                if (back2Top.getVisibility() == View.VISIBLE) {
                    back2Top.setVisibility(View.GONE);
                }
                break;
            case com.dorlanor.R.id.infor_tts_btn:


                // JavaIsSpeaking is queried on the worker. A tap while this article plays stops
                // it; when nothing is speaking, or another item is, this article starts.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (SynoriaApplication.m_topWnd.JavaIsSpeaking()) {
                            if (SynoriaApplication.informationTTSPlayId == travelBookId) {
                                mUpdateHandler.sendEmptyMessage(STOP_PLAY);
                            } else {
                                mUpdateHandler.sendEmptyMessage(START_PLAY);
                            }
                        } else {
                            mUpdateHandler.sendEmptyMessage(START_PLAY);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Attaches a click handler to every img present when it runs, passing the image's src to the
     * imagelistner bridge; images added later get none.
     */
    @android.webkit.JavascriptInterface
    public void addImageClickListner() {
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "    objs[i].onclick=function()  " +
                "    {  " +
                "          window.imagelistner.openImage(this.src);" +
                "    }" +
                "  }" +
                "})()");
    }

    /**
     * Resources come from Tools for the app's own locale instead of the system configuration, so
     * strings and titles follow the in-app language.
     */
    @Override
    public Resources getResources() {
        Locale locale = Tools.getAppLocale();
        return Tools.getResource(locale);
    }

    /**
     * Kept so stopVoiceAnim can stop what startVoiceAnim started; null until the first start.
     */
    AnimationDrawable voiceAnimation;

    public void startVoiceAnim() {
        // Uses information_voice_anim when DateUtils.isDayNight() is true and the night variant
        // otherwise, then starts that frame animation.
        if (DateUtils.isDayNight()) {
            informationVoice.setImageResource(com.dorlanor.R.drawable.information_voice_anim);
            voiceAnimation = (AnimationDrawable) informationVoice
                    .getDrawable();
            voiceAnimation.start();
        } else {
            informationVoice.setImageResource(com.dorlanor.R.drawable.information_voice_anim_night);
            voiceAnimation = (AnimationDrawable) informationVoice
                    .getDrawable();
            voiceAnimation.start();
        }
    }

    public void startPlayInfoVoice() {
        // Without a travelBookId neither the animation nor speech starts.
        if (travelBookId != 0) {
            startVoiceAnim();
            PoiUtils.startInformationTTS(travelBookId, ttsString);
        }
    }

    public void stopVoiceAnim() {
        if (voiceAnimation != null)
            voiceAnimation.stop();
        // The idle icon is read from the theme's typed array, which is recycled afterwards as
        // TypedArray requires.
        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(this);
        informationVoice.setImageDrawable(typeArrayed.getDrawable(478));
        typeArrayed.recycle();
    }

    public void stopPlayInfoVoice() {
        stopVoiceAnim();
        PoiUtils.stopInformationTTS();
    }

    InformationTTSListener ttsListener = new InformationTTSListener() {
        @Override
        public void ttsStatusChanged(DetailInfoEventBean class_extrainfo) {
            // Events for other ids are ignored. Completion becomes TTS_COMPLETE, a playing event
            // only starts the animation, and any other state becomes STOP_PLAY, which also stops
            // the engine.
            if (class_extrainfo != null)
                if (class_extrainfo.getPoiId() == travelBookId) {
                    if (class_extrainfo.isComplete()) {
                        mUpdateHandler.sendEmptyMessage(TTS_COMPLETE);
                    } else {
                        if (class_extrainfo.isPlaying())
                            mUpdateHandler.sendEmptyMessage(START_ANIM);
                        else
                            mUpdateHandler.sendEmptyMessage(STOP_PLAY);
                    }
                }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so TTS events no longer reach this closed screen.
        InformationTTSLogic.getInstance().removeTTSListener(ttsListener);
    }
}
