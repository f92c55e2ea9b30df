/*
 * A dialog anchored to the bottom of the screen at full display width, holding a bring-back view
 * and a cancel view. Both clicks go to one NotificationDialogCallback with the clicked view's id.
 * showDelDialog sets that callback and then shows the dialog.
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

public class BringBackUserDialog extends Dialog implements View.OnClickListener{

    private NotificationDialogCallback delCallback;

    public BringBackUserDialog(Context ctx){
        super(ctx,R.style.customDialog);
        init(ctx);
    }

    public void init(Context ctx){
        // The layout comes from com.synoria.buz.R while cancel_view comes from com.dorlanor.R,
        // so both resource packages must define these ids.
        View view = LayoutInflater.from(ctx).inflate(com.synoria.buz.R.layout.bring_back_user_dialog_view, null);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);

        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
        final WindowManager m = ((Activity) ctx).getWindowManager();
        final Display d = m.getDefaultDisplay();

        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        // The window width is set to the full display width, and the decor padding is set to zero
        // above.
        p.width = d.getWidth();
        this.getWindow().setAttributes(p);
        this.setContentView(view);

        view.findViewById(com.synoria.buz.R.id.bring_back_user_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
    }

    public void showDelDialog(NotificationDialogCallback dealClickCallback){
        this.delCallback = dealClickCallback;
        BringBackUserDialog.this.show();
    }


    public static interface NotificationDialogCallback{
        void onClickBack(int vid);
    }

    /**
     * Works only after the constructor has set the content view; an id that is not a TextView
     * makes the cast throw.
     */
    public void setTextViewText(int viewId, CharSequence str) {
        TextView tv = (TextView) findViewById(viewId);
        tv.setText(str);
    }

    @Override
    public void onClick(View v) {
        // A click made before showDelDialog has set a callback is ignored.
        if(delCallback != null){
            delCallback.onClickBack(v.getId());
        }
    }
}
