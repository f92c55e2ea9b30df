/*
 * Shows a full-width action menu at the bottom of the screen and forwards each tapped row's view
 * id to a DelDialogCallback. init builds all rows once. Each show method then changes the title
 * and row visibility and calls show(), while the smaller setters only change visibility. The
 * dialog never dismisses itself on a click, so the callback must decide what each id means and
 * close it.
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

public class DelDialog extends Dialog implements View.OnClickListener {
    private TextView titleTv;
    private View delView;
    private View translateView;
    private TextView renameTextView;
    private DelDialogCallback delCallback;
    private Context mContext;
    private View renameView;
    private View mapDownloadView;
    private TextView mapDownloadText;
    private View copyView;
    private View buyView;
    private View updateView;
    private View deleteExpTip;
    private TextView editText;
    private View titleDivider;

    /**
     * init runs before mContext is assigned, so init uses only its parameter; mContext is needed
     * later by the show methods.
     */
    public DelDialog(Context context) {
        super(context, R.style.customDialog);
        init(context);
        mContext = context;
    }


    /**
     * Anchors the window to the bottom with no padding and the full display width; the context
     * must be an Activity for the cast. Click listeners go to the rename, cancel, delete,
     * delete-all, copy, translate, buy and update rows, so those ids are the ones that can reach
     * the callback.
     */
    public void init(Context context){
        View customLayout= LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.del_dialog_view,null);
        Window window=getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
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

        // After this call, the Dialog's own findViewById, used by setGoneView and setViewVisible,
        // can find the layout's views.
        setContentView(customLayout);
        titleTv = (TextView) customLayout.findViewById(R.id.title_tv);
        customLayout.findViewById(com.synoria.buz.R.id.rename_view).setOnClickListener(this);
        customLayout.findViewById(R.id.cancel_view).setOnClickListener(this);
        delView = customLayout.findViewById(com.synoria.buz.R.id.del_view);
        delView.setOnClickListener(this);
        customLayout.findViewById(com.synoria.buz.R.id.del_all_view).setOnClickListener(this);
        mapDownloadView = customLayout.findViewById(com.synoria.buz.R.id.map_download_view);
        mapDownloadText = (TextView) customLayout.findViewById(com.synoria.buz.R.id.map_download_text);
        renameView = customLayout.findViewById(com.synoria.buz.R.id.rename_view);
        editText = (TextView) customLayout.findViewById(com.synoria.buz.R.id.edit_text);
        buyView = customLayout.findViewById(R.id.buy_view);
        updateView=customLayout.findViewById(R.id.update_view);
        copyView = customLayout.findViewById(com.synoria.buz.R.id.copy_view);
        copyView.setOnClickListener(this);
        translateView = customLayout.findViewById(com.synoria.buz.R.id.translate_view);
        translateView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        updateView.setOnClickListener(this);
        titleDivider = customLayout.findViewById(com.synoria.buz.R.id.title_divider);
        deleteExpTip = customLayout.findViewById(com.synoria.buz.R.id.experience_del_tip);
    }

    /**
     * Only the title and callback change; visibility set by earlier calls stays in effect on a
     * reused instance.
     */
    public void showDelDialog(String title,DelDialogCallback callback){
        delCallback = callback;
       titleTv.setText(title);
        show();
    }

    /**
     * Each id must exist in del_dialog_view, because findViewById returns null for an unknown id
     * and the next call would then throw.
     */
    public void setGoneView(int ...views){
        for (int view : views) {
            findViewById(view).setVisibility(View.GONE);
        }
    }

    public void setViewVisible(int ...views){
        for (int view : views) {
            findViewById(view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The experience delete tip is shown only for the user's own item; otherwise it is hidden.
     */
    public void showDelExpDialog(DelDialogCallback callback , boolean isMineExp){
        titleTv.setText(mContext.getString(R.string.sDeleteMoments));
        delCallback = callback;
        if(isMineExp){
            deleteExpTip.setVisibility(View.VISIBLE);
        }else{
            deleteExpTip.setVisibility(View.GONE);
        }
        show();
    }

    /**
     * Hides both the title and the tip, leaving only the rows.
     */
    public void showDelDialog(DelDialogCallback callback){
        titleTv.setVisibility(View.GONE);
        delCallback = callback;
        deleteExpTip.setVisibility(View.GONE);
        show();
    }

    /**
     * The title reads delete-reply or delete-review depending on isReply.
     */
    public void showDelReviewDialog(DelDialogCallback callback , boolean isReply){
        if(isReply){
            titleTv.setText(mContext.getString(R.string.sDeleteReply));
        }else{
            titleTv.setText(mContext.getString(R.string.sDeleteReview));
        }
        delCallback = callback;
        show();
    }

    /**
     * Turns the menu into copy and translate actions by hiding the delete row and the title.
     */
    public void showCopyView(DelDialogCallback callback){
        delView.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        copyView.setVisibility(View.VISIBLE);
        translateView.setVisibility(View.VISIBLE);
        delCallback = callback;

        show();
    }

    /**
     * These three methods only make a row visible and do not call show(), so they must run before
     * one of the show methods.
     */
    public void showUpdateDialog(){
        updateView.setVisibility(View.VISIBLE);
    }

    public void showBuyDialog(){
        buyView.setVisibility(View.VISIBLE);
    }

    public void showRenameView(){
        renameView.setVisibility(View.VISIBLE);
    }


    /**
     * Receives the id of the tapped row, such as cancel_view or del_view.
     */
    public interface DelDialogCallback{
        public void onClickBack(int resId);
    }

    @Override
    public void onClick(View v) {
        // Taps before any show method has set a callback are ignored.
        if(delCallback != null){
            delCallback.onClickBack(v.getId());
        }
    }
}
