/*
 * Drives a WebView that shows tour content: after each page load it injects script that routes
 * image taps to a JavaScript interface named imagelistner and, once, jumps to an anchor set
 * through setTag. Clicked links are intercepted by prefix; poiid, tourid and guideid links open
 * screens in the app through work posted to zorroHandler, and any other URL goes to the system as
 * an ACTION_VIEW intent.
 */
package com.synoria.map.logics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.MapActivity;
import com.synoria.map.WebViewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TourWebViewClient extends WebViewClient {
    private Activity m_activity;
    private String jsString;
    private String tag;
    /**
     * Starts true and is cleared after the first anchor jump, so reloads and later pages do not
     * scroll back to the tag.
     */
    boolean isClick = true;

    public TourWebViewClient(Activity activity) {
        m_activity = activity;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // For tag "day2" this yields a javascript: URL running location.hash="day2", which scrolls
        // the page to that anchor.
        jsString = "javascript:(function(){  location.hash=" + "\"" + tag + "\"" + ";})()";
    }

    public void onPageFinished(WebView view, String url) {
        // JavaScript is switched on before the injected javascript: URLs load, because they do
        // nothing while it is off.
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageFinished(view, url);
        // The page calls window.imagelistner.openImage with the image src, so the WebView must
        // have a JavaScript interface registered under that exact name.
        view.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()" + "      {"
                + "          window.imagelistner.openImage(this.src);" + "      }" + "  }" + "})()");
        if (!TextUtils.isEmpty(tag) && isClick) {
            view.loadUrl(jsString);
            isClick = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        view.getSettings().setJavaScriptEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Ids follow the first colon: "poiid:1234" gives 1234. A non-numeric id makes parseInt
        // throw inside the posted Runnable rather than here.
        if (url.startsWith("poiid")) {

            Debuglog.i("url", url);
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isExist2Map()) {
                        ActivityUtils.clearMap2Map();
                    }
                    List<InfoBarItem> list = new ArrayList<InfoBarItem>();
                    TripPoiInfoBean poiInfo = CTopWnd.GetTourPoiDescById(Integer.parseInt(url.split(":")[1]));

                    InfoBarItem infoItem = PoiLogic.getInstance().tripPoiInfo2InfoBar(poiInfo, "");
                    list.add(infoItem);
                    // view the details of the poi
                    Intent intent = new Intent(m_activity,
                            MapActivity.class);
                    intent.setAction("search_result");
                    intent.putExtra("InfoBarItem", infoItem);
                    intent.putExtra("InfoBarList", (Serializable) list);
                    intent.putExtra("mode", 1);
                    intent.putExtra("poiHighLight", 1);
                    m_activity.startActivity(intent);
                }
            });
        } else if (url.startsWith("tourid")) {
            Debuglog.i("url", url);
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isExist2Map()) {
                        ActivityUtils.clearMap2Map();
                    }
                    long tripId = Long.parseLong(url.split(":")[1]);
                    NewTripBean newTripBean = CTopWnd.GetNewTripById(tripId);
                    LinkedList<NewTripBean> tripBeans = new LinkedList<>();
                    tripBeans.add(newTripBean);
                    // The single trip is wrapped in a list because clickItemShowFullPoiInfo takes
                    // both a list built from it and the chosen item.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo(m_activity, PoiLogic.getInstance().newTrip2InfoBarList(tripBeans), PoiLogic.getInstance().newTrip2InfoBar(newTripBean), 1, -1);
                }
            });
        }
        else if (url.startsWith("guideid")) {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(m_activity,WebViewActivity.class);
                    intent.putExtra("key",-2);
                    intent.putExtra("guideid",url.split(":")[1]);
                    m_activity.startActivity(intent);
                }
            });
        }
        else {
            // Any other URL is handed to whichever app handles ACTION_VIEW for it, and since every
            // branch returns true the WebView never follows a clicked link itself.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            m_activity.startActivity(intent);
        }
        return true;
    }


}
