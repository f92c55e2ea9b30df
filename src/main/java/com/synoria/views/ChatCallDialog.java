/*
 * A centred, full-width dialog with video-call and voice-call views. Clicks on either view are
 * forwarded as the view id to an OnDialogClickListener, and a click with no listener set is
 * ignored.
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

public class ChatCallDialog extends Dialog implements View.OnClickListener {

    private OnDialogClickListener onDialogClickListener;

    public ChatCallDialog(Context ctx) {
        super(ctx, R.style.customDialog);
        init(ctx);
    }

    public void init(Context context) {

        View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_chat_call_view, null);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(100, 0, 100, 0);
        window.setWindowAnimations(R.style.dialogAnim);

        // The context must be an Activity, or this cast throws.
        final WindowManager m = ((Activity) context).getWindowManager();
        final Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        this.getWindow().setAttributes(p);

        this.setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        clickListener(view);
    }

    private void clickListener(View view) {
        // Listeners are attached to the inflated view directly, so they work whether or not the
        // dialog has been shown.
        view.findViewById(com.synoria.buz.R.id.video_call).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.voice_call).setOnClickListener(this);
    }

    public void setOnDialogClickListener(OnDialogClickListener dialogClickListener) {
        this.onDialogClickListener = dialogClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onDialogClickListener != null) {
            // The caller tells video from voice by comparing vId against the two layout ids.
            onDialogClickListener.onClick(v.getId());
        }
    }

    public interface OnDialogClickListener {
        void onClick(int vId);
    }
}
