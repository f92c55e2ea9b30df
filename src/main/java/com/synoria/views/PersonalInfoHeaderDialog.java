/*
 * Shows a bottom-anchored, screen-wide dialog whose header_selectlocal, header_camera and
 * header_cancel views forward every click to a HeaderDialogCallback as the view id plus the view.
 * The constructor runs init for window setup and then initView to inflate and wire the content, so
 * view is set before setSelectString or showDialog can be called. The context passed in must be an
 * Activity, since init casts it to read the display width.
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

public class PersonalInfoHeaderDialog extends Dialog implements
        android.view.View.OnClickListener {

    public PersonalInfoHeaderDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
        initView(context);
    }

    private HeaderDialogCallback delCallback;
    private View view;
    private TextView titleTv;

    public void init(Context context) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only the width is set, to the full display width; the height keeps the window's current
        // setting.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }

    /**
     * Relabels the two option texts only when given exactly two strings; any other array, or null,
     * is ignored. A null second entry hides the whole header_selectlocal view instead of setting
     * textview2.
     */
    public void setSelectString(String[] strs) {
        if(strs != null && strs.length == 2){
            TextView textview1 = (TextView) view.findViewById(com.synoria.buz.R.id.textview1);
            textview1.setText(strs[0]);
            TextView textview2 = (TextView) view.findViewById(com.synoria.buz.R.id.textview2);
            if(strs[1] == null){
                view.findViewById(com.synoria.buz.R.id.header_selectlocal).setVisibility(View.GONE);
            }else{
                textview2.setText(strs[1]);
            }
        }
    }
    
    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(
                com.synoria.buz.R.layout.personal_info_dialog_header, null);

        setContentView(view);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        view.findViewById(com.synoria.buz.R.id.header_selectlocal).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.header_camera).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.header_cancel).setOnClickListener(this);
    }

    public void showDialog(String title, HeaderDialogCallback callback) {

        delCallback = callback;
        titleTv.setText(title);
        show();
    }

    @Override
    public void onClick(View v) {
        // A null callback means clicks are ignored, and nothing here dismisses the dialog.
        if (delCallback != null)
            delCallback.onClickBack(v.getId(), v);
    }

    public interface HeaderDialogCallback {
        public void onClickBack(int viewId, View view);
    }
}
