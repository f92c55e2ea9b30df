/*
 * Shows a full-width dialog anchored to the bottom of the screen. It has a title shown as an image
 * or as text, plus correct, incorrect and cancel buttons. showDelDialog sets the title and the
 * callback, then shows the dialog. Each button tap passes the tapped view's id to that callback;
 * onClick itself does not dismiss the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlanor.R;

public class JudgeCorrectDialog extends Dialog implements View.OnClickListener {
    private ImageView titleImgView;
    private TextView titleTv;
    private JudgeCorrectDialogCallback callback;
    public JudgeCorrectDialog(Context context) {
        super(context,R.style.customDialog);
        init(context);
    }
    
    /**
     * The context must be an Activity, because its WindowManager supplies the display width used
     * as the dialog width.
     */
    private void init(Context mContext){
        View view=LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.judge_correct_dialog_view, null);
        final Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Removing the decor view's padding lets the content reach the screen edges at full width.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity) mContext).getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth();
        getWindow().setAttributes(p); // 设置生效
        this.setContentView(view);
        
        titleTv=(TextView) view.findViewById(R.id.title_tv);
        titleImgView=(ImageView) view.findViewById(com.synoria.buz.R.id.title_img);

        view.findViewById(com.synoria.buz.R.id.correct_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.incorrect_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
    }
    
    /**
     * A titleImg of 0 or less leaves the image unchanged. A non-empty titleStr sets the text and
     * hides the image, so text takes precedence.
     */
    public void showDelDialog(int titleImg,String titleStr,JudgeCorrectDialogCallback callback) {
        this.callback=callback;
        if (titleImg>0) {
            titleImgView.setImageResource(titleImg);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            titleTv.setText(titleStr);
            titleImgView.setVisibility(View.GONE);
        }
        show();
    }
    
    @Override
    public void onClick(View v) {
        if (callback!=null) {
            callback.onClickBack(v.getId());
        }
    }

    /**
     * Receives the id of the tapped button: correct_view, incorrect_view or cancel_view.
     */
    public interface JudgeCorrectDialogCallback {
        void onClickBack(int id);
    }
}
