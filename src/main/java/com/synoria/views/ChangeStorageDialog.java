/*
 * A centred dialog that reports the progress of a storage change and offers an app restart once it
 * succeeds. setProgress accepts "Success", "Failed" or a percentage string. "Success" marks the
 * copy done, clears SynoriaApplication.isChangeStoragePosition and restyles the restart button
 * from the current theme. The back key cancels through ChangeStorageCallBack while the static flag
 * is still set, and the restart button does nothing until success.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.SynoriaApplication;
import com.dorlanor.R;

public class ChangeStorageDialog extends Dialog implements View.OnClickListener {

    private TextView progressText;
    private TextView restartMap;
    private Context mContext;
    private ChangeStorageCallBack callBack;
    private boolean isCopySuccess = false;
    /**
     * The context must be an Activity, because initView casts it to get the window manager.
     */
    public ChangeStorageDialog(Context ctx, ChangeStorageCallBack changeStorageCallBack) {
        super(ctx, R.style.customDialog);
        mContext = ctx;
        initView();
        this.callBack=changeStorageCallBack;
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.change_storage_dialog_layout, null);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);

        final WindowManager m = ((Activity) mContext).getWindowManager();
        final Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        this.getWindow().setAttributes(p);
        progressText = (TextView) view.findViewById(com.synoria.buz.R.id.progress_text);
        // Progress text starts at the sCompleted string followed by " 0%".
        progressText.setText(mContext.getString(R.string.sCompleted)+" 0%");
        restartMap = (TextView) view.findViewById(com.synoria.buz.R.id.restart_map);
        restartMap.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(view);
    }

    public  void setProgress(String progress){
        // progress must be non-null, since equals is called on it directly.
        if(progress.equals("Success")){
            isCopySuccess=true;
            SynoriaApplication.isChangeStoragePosition=false;
            progressText.setText(mContext.getString(R.string.sCompleted)+" 100%");
            // The theme's typed array is recycled right after the drawable is read, so it is not
            // used again.
            TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity)mContext);
            restartMap.setBackgroundDrawable(typeArrayed.getDrawable(3));
            typeArrayed.recycle();
        }else if(progress.equals("Failed")){
            progressText.setText(mContext.getString(R.string.sFailed));
        }else {
            // A plain percentage such as "42" shows the sCompleted string plus " 42%". "100" is
            // skipped, so 100% appears only when "Success" arrives.
            if(!progress.equals("100"))
            progressText.setText(mContext.getString(R.string.sCompleted)+" "+progress+"%");
        }
    }

    /**
     * Reapplies full display width with wider padding of 100; any failure, such as a non-Activity
     * context, is silently ignored.
     */
    public void setWindow(Context ctx){
        try {
            Window  window = this.getWindow();
            window.getDecorView().setPadding(100, 0, 100, 0);
            window.setWindowAnimations(R.style.dialogAnim);

            final WindowManager m = ((Activity) ctx).getWindowManager();
            final Display d = m.getDefaultDisplay();

            WindowManager.LayoutParams p = this.getWindow().getAttributes();
            p.width = d.getWidth();
            this.getWindow().setAttributes(p);
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.buz.R.id.restart_map:

                if(isCopySuccess){
                    restartApplication();
                }

                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the storage change is still running, back notifies the callback and clears the
        // flag. Back after success also returns false. In both cases Dialog's own back handling is
        // skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(SynoriaApplication.isChangeStoragePosition){
                if(callBack!=null){
                    callBack.cancel();
                }
                SynoriaApplication.isChangeStoragePosition=false;
                return false;
            }else if(isCopySuccess){
               return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface ChangeStorageCallBack{
        void cancel();
    }

    private void restartApplication(){
        // The top window is told to quit and cleared before the launch intent for this package is
        // started with FLAG_ACTIVITY_CLEAR_TOP.
        if (SynoriaApplication.m_topWnd != null) { SynoriaApplication.m_topWnd.QuitApplication();SynoriaApplication.m_topWnd = null;}
        Intent mStartActivity = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mStartActivity);
    }
}
