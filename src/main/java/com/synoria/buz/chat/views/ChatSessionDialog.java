/*
 * Shows a bottom-anchored, full-width confirmation sheet with delete and cancel rows, passing the
 * tapped row's view id to the listener set through setOnDialogClickListener. The window is
 * configured before the layout is inflated, and the context must be an Activity because initWindow
 * casts it.
 */
package com.synoria.buz.chat.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.synoria.buz.R;

public class ChatSessionDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDialogClickListener onDialogClickListener;

    public ChatSessionDialog(Context context) {
        super(context,R.style.customDialog);
        this.context = context;
        initWindow();
        init();
    }

    public void initWindow(){
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity)context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Display width plus zeroed decor padding makes the sheet span the full screen width.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }


    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.del_session_dialog_view, null);
        setContentView(view);
        LinearLayout delView = (LinearLayout)findViewById(R.id.del_view);
        LinearLayout cancelView = (LinearLayout)findViewById(R.id.cancel_view);

        delView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Called without a null check, so the listener has to be registered before either row is
        // tapped; the caller tells delete from cancel by the id.
        onDialogClickListener.onDialogClick(v.getId());
    }

    public interface OnDialogClickListener{
        void onDialogClick(int id);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
        this.onDialogClickListener = onDialogClickListener;
    }

}
