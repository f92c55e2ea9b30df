/*
 * Shows a full-width dialog at the bottom of the screen with rename, delete, delete-all and cancel
 * rows. showDelDialog sets the title and the callback, then shows the dialog. Each tap on a row
 * goes to the callback as the id of the tapped view. The dialog never dismisses itself, so the
 * callback decides what each id does, cancel included.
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

public class RenameDelDialog extends Dialog implements
        View.OnClickListener {


    private TextView titleTv;

    private RenameDelDialogCallback delCallback;

    public RenameDelDialog(Context context) {
        super(context,R.style.customDialog);
        init(context);
    }

    /**
     * The context must be an Activity, because its WindowManager supplies the screen width that
     * the dialog window is stretched to.
     */
    public void init(Context context) {
        View shareView=LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.rename_del_dialog_view, null);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setWindowAnimations(R.style.dialogAnim);
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        this.getWindow().setAttributes(p);
        this.setContentView(shareView);

        titleTv = (TextView) shareView.findViewById(R.id.title_tv);


        shareView.findViewById(com.synoria.buz.R.id.rename_view).setOnClickListener(this);
        shareView.findViewById(com.synoria.buz.R.id.del_view).setOnClickListener(this);
        shareView.findViewById(com.synoria.buz.R.id.del_all_view).setOnClickListener(this);
        shareView.findViewById(R.id.cancel_view).setOnClickListener(this);

    }

    /**
     * Each call replaces the previous callback, so only the most recent caller receives row
     * clicks.
     */
    public void showDelDialog(String title,RenameDelDialogCallback delCallback){
        this.delCallback=delCallback;
        titleTv.setText(title);
        show();
    }

    @Override
    public void onClick(View view) {
        if(null!=delCallback){
            delCallback.onClickBack(view.getId());
        }
    }


    public interface RenameDelDialogCallback{
        void onClickBack(int resId);
    }

}
