/*
 * Shows a junction guidance picture made of a WebView-rendered SVG layered with background and
 * arrow bitmaps. Both showSvg and setSvg make the container visible. They load the SVG only if the
 * file exists locally, and hide the WebView otherwise. A missing bitmap clears its image view so a
 * previous picture does not linger. inflateView configures the WebView once, so each later load
 * reuses those settings.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synoria.bean.GuidanceInfoBean;
import com.synoria.buz.R;
import com.synoria.utils.FileUtils;

import java.io.File;

public class SvgView extends RelativeLayout {
    private Context context;
    private WebView webView;
    private RelativeLayout svg_view;
    private ImageView bg;
    private ImageView arrow;
    public SvgView(Context context) {
        super(context);
        this.context=context;
        inflateView();
    }

    public SvgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflateView();
    }

    public SvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        inflateView();
    }
    public void showSvg(GuidanceInfoBean infoBean){
        svg_view.setVisibility(View.VISIBLE);
        // Only the last path segment is kept and looked up in the local SVG folder: "x/y/a.svg"
        // becomes "a.svg", and a name without "/" is kept whole because lastIndexOf returns -1 and
        // +1 gives 0.
        String svgName=infoBean.sJVSVG.substring(infoBean.sJVSVG.lastIndexOf("/")+1);
        String svgPath= FileUtils.getSvgPath(context) +svgName;

        String bgName=infoBean.sJVBg.substring(infoBean.sJVBg.lastIndexOf("/")+1);
        String bgPath= FileUtils.getSvgPath(context) +bgName;

        String arrowName=infoBean.sJVArrow.substring(infoBean.sJVArrow.lastIndexOf("/")+1);
        String arrowPath= FileUtils.getSvgPath(context) +arrowName;
        File file=new File(svgPath);
        if (file.isFile()){
            webView.setVisibility(View.VISIBLE);
            try {
                webView.loadUrl("file://"+svgPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            webView.setVisibility(View.GONE);
        }
        // decodeFile returns null for a missing or undecodable file, which takes the clearing
        // branch below.
        Bitmap bgBit=BitmapFactory.decodeFile(bgPath);
        Bitmap arrowBit=BitmapFactory.decodeFile(arrowPath);
        if (bgBit!=null) {
            bg.setImageBitmap(bgBit);
        }else {
            bg.setImageBitmap(null);
        }
        if (arrowBit!=null) {
            arrow.setImageBitmap(arrowBit);
        }else {
            arrow.setImageBitmap(null);
        }


    }
    /**
     * Takes already decoded bitmaps and a full SVG path, for callers that resolved the files
     * themselves.
     */
    public void setSvg( Bitmap bgBit, Bitmap arrowBit,String svgPath) {
        svg_view.setVisibility(View.VISIBLE);
        if (bgBit!=null) {
            bg.setImageBitmap(bgBit);
        }else {
            bg.setImageBitmap(null);
        }
        if (arrowBit!=null) {
            arrow.setImageBitmap(arrowBit);
        }else {
            arrow.setImageBitmap(null);
        }
        File file=new File(svgPath);
        if (file.isFile()){
            webView.setVisibility(View.VISIBLE);
            try {
                webView.loadUrl("file://"+svgPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            webView.setVisibility(View.GONE);
        }


    }

    private void inflateView() {
        View view=LayoutInflater.from(context).inflate(R.layout.svg_view,null);
        addView(view);
        svg_view = (RelativeLayout) view.findViewById(R.id.svg_view);
        // These two lookups search the whole SvgView instead of the inflated root, which finds the
        // same children because that root has just been added.
        bg = (ImageView) findViewById(R.id.bg);
        arrow = (ImageView) findViewById(R.id.arrow);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setBlockNetworkImage(false);
        // With a transparent background, the WebView does not paint over whatever the layout
        // places beneath it.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Combined with wide viewport and overview mode, the minimal initial scale fits the whole
        // SVG into the view.
        webView.setInitialScale(1);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The WebView is marked non-clickable.
        webView.setClickable(false);
    }
}
