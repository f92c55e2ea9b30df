/*
 * Asks the user to get another app, named from its package name, and reports the choice. The
 * constructor builds the whole view: a centred window, the shared show_gps_dialog layout, a
 * message formatted with the app's display name, and a button relabelled as download. A click on
 * either button sends 1 (download) or 0 (cancel) to the ClickCallBack and then dismisses the
 * dialog.
 */
package com.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.callback.ClickCallBack;
import com.common.utils.R;

public class ShowSwitchAppDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private String packageName;
    private ClickCallBack clickCallBack;

    /**
     * The context must be an Activity, because initView casts it to get the window manager.
     */
    public ShowSwitchAppDialog(Context context, String packageName, ClickCallBack clickCallBack) {
        super(context, R.style.customDialog);
        this.packageName=packageName;
        mContext = context;
        this.clickCallBack = clickCallBack;
        initView();
    }


    public void initView() {
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.show_gps_dialog,null);
        Window window =getWindow();
        window.setGravity(Gravity.CENTER);
        // The 100-pixel left and right decor padding insets the content from a window that is as
        // wide as the display.
        window.getDecorView().setPadding(100,0,100,0);
        window. setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        setContentView(mContentView);

        View setUp = mContentView.findViewById(R.id.setUp_now);
        setUp.setOnClickListener(this);

        View cancelView=mContentView.findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);

        // This uses the dialog's own findViewById, so it works only because setContentView has
        // already run above.
        TextView showGpsNote =(TextView)findViewById(R.id.show_gps_note);
        String apkName="";
        // A package name not in this list leaves apkName empty, and the message is then formatted
        // with an empty name.
        switch (packageName){
            case "com.synoria.worldlist":{
                apkName=mContext.getString(R.string.sBoobuzMap);
            }break;
            case "com.synoria.booking":{
                apkName=mContext.getString(R.string.sBoobuzBooking);
            }break;
            case "com.synoria.buz":{
                apkName=mContext.getString(R.string.sBoobuzBuzz);
            }break;
            case "com.synoria.trip":{
                apkName=mContext.getString(R.string.sBoobuzTrip);
            }break;
            default:break;
        }
        String format = String.format(mContext.getString(R.string.sSwitchAPP_xxx), apkName);
        showGpsNote.setText(format);


        TextView setupTextView = (TextView)findViewById(R.id.setUp_now);
        setupTextView.setText(mContext.getString(R.string.sDownload));
    }

    /**
     * Applies the same padding, animation and full width again using another context. Any failure,
     * such as a non-Activity context failing the cast, is swallowed and leaves the window as it
     * was.
     */
    public void setWindow(Context context) {
        try {
            Window window =getWindow();
            window.getDecorView().setPadding(100,0,100,0);
            window.setWindowAnimations(R.style.dialogAnim);
            WindowManager m = ((Activity)context).getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = d.getWidth();
            getWindow().setAttributes(p);
        } catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons report to the callback first and then dismiss, so the callback runs while
        // the dialog is still showing.
        if(v.getId()==R.id.cancel){
            if(clickCallBack!=null)
                clickCallBack.onCallBack(0);
            this.dismiss();
        }else if(v.getId()==R.id.setUp_now){
            if(clickCallBack!=null)
                clickCallBack.onCallBack(1);
            this.dismiss();
        }
    }
}
