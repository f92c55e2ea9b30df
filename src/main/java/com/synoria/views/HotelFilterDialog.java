/*
 * Shows a full-width dialog of hotel filter and sort options at the bottom of the screen and
 * reports which option was tapped. The constructor first sets up the window, then inflates the
 * option rows and registers the dialog itself as their click listener. Each tap is forwarded as
 * the tapped view's id to the single OnDialogClickListener.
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

import com.dorlanor.R;

public class HotelFilterDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be an Activity, because initWindow casts it to reach the window manager.
     */
    private Context context;
    private OnDialogClickListener onDialogClickListener;

    public HotelFilterDialog(Context context) {
        super(context, R.style.customDialog);
        this.context = context;
        initWindow();
        init();
    }

    /**
     * Anchors the window to the bottom edge, clears the decor padding and stretches the width to
     * the display width so the sheet spans edge to edge.
     */
    public void initWindow(){
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);//添加动画
        WindowManager wm = ((Activity) this.context).getWindowManager();
        Display d = wm.getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth(); //宽度设置为屏幕
        this.getWindow().setAttributes(p);
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_hotel_filter,null);
        setContentView(view);
        findViewById(com.synoria.buz.R.id.ll_popular).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_rank).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_hotel_nearby).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_coupon).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_price_high).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_price_low).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_star).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.ll_name).setOnClickListener(this);
        // The cancel row comes from the other resource package but reports through the same
        // callback, so receivers must tell it apart by id.
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        onDialogClickListener.onDialogClick(v.getId());
    }

    /**
     * Must be called before the user taps an option, since every tap is forwarded to this
     * listener.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public interface  OnDialogClickListener{
        void onDialogClick(int id);
    }
}
