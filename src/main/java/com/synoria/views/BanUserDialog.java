/*
 * A bottom-anchored, full-width dialog lists six clickable options and passes the id of whichever
 * one is tapped to a single callback. The callback is registered by showDelDialog, which also
 * shows the dialog; until then, taps do nothing. Callers can hide options or change their text by
 * view id before or after showing it.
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
import android.widget.TextView;

import com.dorlanor.R;

public class BanUserDialog extends Dialog implements View.OnClickListener{
    public BanUserDialog(Context context) {
        // The dialog style and animation come from com.dorlanor.R, while the layout and most view
        // ids come from com.synoria.buz.R.
        super(context, R.style.customDialog);
        init(context);
    }

    /**
     * 初始化view,将布局文件添加
     */
    public void init(Context context){
        View view  = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.ban_user_dialog_view, null);

        //获取当前Activity所在的窗体
        Window dialogWindow = getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Clearing the decor view's padding, together with setting the width to the display width
        // below, lets the content span the whole screen width.
        dialogWindow.getDecorView().setPadding(0,0,0,0);
        //设置窗口动画
        dialogWindow.setWindowAnimations(R.style.dialogAnim);

        // The context must be an Activity, since it is cast to one here to reach its
        // WindowManager; any other context throws ClassCastException.
        WindowManager wm = ((Activity)context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);

        setContentView(view);

        // All six option views share this dialog as their click listener, so onClick tells them
        // apart only by view id.
        view.findViewById(com.synoria.buz.R.id.ban_user_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.del_view).setOnClickListener(this);
        // This id is taken from com.dorlanor.R, unlike the other five.
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.delete_all_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.marked_as_read_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.mark_all_as_read_view).setOnClickListener(this);
    }

    //删除操作回调
    private NotificationDialogCallback delCallback;

    /**
     * 调用删除弹框
     *
     */
    public void showDelDialog(NotificationDialogCallback callback){
        // Replaces any earlier callback, so only the most recent caller receives clicks.
        delCallback = callback;
        this.show();
    }

    /**
     * 设置谁不显示
     *
     * @param resViews
     */
    public void setGoneView(int... resViews) {
        for (int i : resViews) {
            // Each id must exist in the dialog's content view, or findViewById returns null and
            // this call fails.
            findViewById(i).setVisibility(View.GONE);
        }
    }

    public void setTextViewText(int viewId, CharSequence charSequence){
        // The id must name a TextView in the content view, or the cast or setText call fails.
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(charSequence);
    }

    @Override
    public void onClick(View v) {
        // Does not dismiss the dialog; it only reports the clicked view's id.
        if(delCallback != null){
            delCallback.onClickBack(v.getId());
        }
    }

    public interface NotificationDialogCallback{
        void onClickBack(int id);
    }
}
