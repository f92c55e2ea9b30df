/*
 * Bottom-anchored, full-width share sheet whose clicks are passed to one callback as view ids.
 * Every constructor inflates the layout, wires the click targets and then sizes the window, in
 * that order. setAppType decides whether the download row is shown and whether it reads Open or
 * Download, based on whether the matching package is installed. onContentChanged reapplies the
 * width and gravity whenever the content view is set. Both sizing paths cast the context to
 * Activity, so the dialog must be built with an Activity context.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.utils.tools.CommonTools;
import com.dorlanor.R;

public class ShareAppDialog extends Dialog implements View.OnClickListener {
    private Context context;
    public ShareAppDialog(Context context) {
        super(context,R.style.customDialog);
        this.context=context;
        inflateView();
    }

    public ShareAppDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
        inflateView();
    }

    protected ShareAppDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
        inflateView();
    }
    private View view;
    private RelativeLayout download;
    private TextView download_tv;
    private void inflateView() {
        view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.share_app_dialog, null);
        // The content must be set before the findViewById calls below, because they search the
        // dialog's window.
        setContentView(view);
        download = (RelativeLayout) findViewById(com.synoria.buz.R.id.download);
        download_tv = (TextView) findViewById(com.synoria.buz.R.id.download_tv);
        clickListener();
        setWindow();
    }

    /**
     * 根据appType来决定是否show下载
     * @param appType
     */
    public void setAppType(String appType) {
        // A null appType makes the String switch throw a NullPointerException.
        switch (appType) {
            // Three of the app-type strings show the download row and label it Open or Download
            // depending on whether their package is installed; every other value hides it.
            case "Boobuz_Map":
                download.setVisibility(View.VISIBLE);
                if (CommonTools.checkApkExist(context,"com.synoria.worldlist")) {
                    download_tv.setText(R.string.sOpen);
                }else {
                    download_tv.setText(R.string.sDownload);
                }
                break;
            case "Boobuz_Booking":
                download.setVisibility(View.VISIBLE);
                if (CommonTools.checkApkExist(context,"com.synoria.booking")) {
                    download_tv.setText(R.string.sOpen);
                }else {
                    download_tv.setText(R.string.sDownload);
                }
                break;
            case "Boobuz_Trip":
                download.setVisibility(View.VISIBLE);
                if (CommonTools.checkApkExist(context,"com.synoria.trip")) {
                    download_tv.setText(R.string.sOpen);
                }else {
                    download_tv.setText(R.string.sDownload);
                }
                break;
            case "Boobuz_Buzz":
                download.setVisibility(View.GONE);
                break;
            default:
                download.setVisibility(View.GONE);
                break;
        }
    }

    public void setWindow() {
        Window window = getWindow();
        // Clearing the decor padding lets the width set below span the whole screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.dialogAnim);

        // 获取屏幕的宽度
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Matches the default display's width in pixels.
        lp.width = d.getWidth(); // 设置宽度
        window.setAttributes(lp);
    }
    private void clickListener() {
        findViewById(com.synoria.buz.R.id.share_wx_friend).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.share_wx_moment).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.more).setOnClickListener(this);
        // Unlike the other ids in this method, the cancel id comes from the app's own R class.
        findViewById(R.id.cancel).setOnClickListener(this);
        download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            // Clicks do not dismiss the dialog, and they are silently dropped until a listener is
            // set. The receiver tells the buttons apart by their view ids.
            if (appShareDialogClickListener != null) {
                appShareDialogClickListener.onClick(v.getId());
            }
    }

    /**
     * 分享类型点击事件
     */
    public interface AppShareDialogClickListener {
        void onClick(int type);
    }

    private AppShareDialogClickListener appShareDialogClickListener;

    public void setAppShareDialogClickListener(AppShareDialogClickListener appShareDialogClickListener) {
        this.appShareDialogClickListener = appShareDialogClickListener;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // 获取屏幕的宽度
        WindowManager wm = ((Activity) context).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
