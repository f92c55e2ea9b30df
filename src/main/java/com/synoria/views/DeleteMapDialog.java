/*
 * Shows a centered confirmation with OK and cancel buttons and reports the choice through
 * ClickCallBack as 1 for OK and 0 for cancel. The callback can be given to the constructor or
 * replaced by showDeleteExp, and both buttons close the dialog.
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

import com.synoria.map.adapters.ClickCallBack;
import com.dorlanor.R;

public class DeleteMapDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private TextView deleteText;
    private ClickCallBack callBack;



    private TextView cancelText;
    private TextView deleteTip;

    public DeleteMapDialog(Context context,ClickCallBack callBack) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.callBack=callBack;
        initView();
    }

    /**
     * Without a callback, either button only closes the dialog until showDeleteExp supplies one.
     */
    public DeleteMapDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        initView();
    }

    /**
     * Builds the content and sizes the window to the full display width with 100 px padding on
     * each side; mContext must be an Activity for the cast.
     */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_delete, null);
        deleteTip = (TextView) view.findViewById(R.id.update_content);
        deleteText = (TextView) view.findViewById(R.id.ok);
        deleteText.setOnClickListener(this);
        cancelText = (TextView) view.findViewById(R.id.cancel);
        cancelText.setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        //设置窗体弹出动画
        window.setWindowAnimations(R.style.dialogAnim);
        //获取窗体管理器
        WindowManager m = ((Activity)mContext).getWindowManager();

        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        //获取当前窗体布局参数对象
        WindowManager.LayoutParams p = getWindow().getAttributes();

        //设置宽度
        p.width = d.getWidth();    //宽度设置为屏幕

        //设置该窗体布局参数
        getWindow().setAttributes(p);

        setContentView(view);
    }

    /**
     * Relabels the dialog for deleting moments and replaces any earlier callback before showing.
     */
    public void showDeleteExp(ClickCallBack callBack){
        deleteText.setText(mContext.getString(R.string.sDelete));
        this.callBack=callBack;
        deleteTip.setText(mContext.getString(R.string.sDeleteMoments));
        show();
    }

    /**
     * Repeats the window setup from initView; any exception, such as a non-Activity context, is
     * ignored and the window is left unchanged.
     */
    public void setWindow(Context context)
    {
        try {
            Window window = getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            //设置窗体弹出动画
            window.setWindowAnimations(R.style.dialogAnim);
            //获取窗体管理器
            WindowManager m = ((Activity)context).getWindowManager();

            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

            //获取当前窗体布局参数对象
            WindowManager.LayoutParams p = getWindow().getAttributes();

            //设置宽度
            p.width = d.getWidth();    //宽度设置为屏幕

            //设置该窗体布局参数
            getWindow().setAttributes(p);
        }catch (Exception e)
        {

        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {

            // Cancel dismisses first and then reports 0; OK reports 1 and then dismisses.
            case R.id.cancel:
                dismiss();
                if(callBack!=null)
                    callBack.onCallBack(0);
                break;
            case R.id.ok:
                if(callBack!=null)
                    callBack.onCallBack(1);
                dismiss();
                break;
        }

    }
}
