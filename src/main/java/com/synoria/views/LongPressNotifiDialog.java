/*
 * Shows a bottom-anchored dialog, as wide as the screen, with a title and five action views:
 * delete, cancel, delete all, mark read and mark all read. Each click, including one on the title,
 * passes the clicked view's id to a callback supplied through showDelDialog. The caller works out
 * the action from that id. Callers can relabel or hide views by id once the constructor has set
 * the content.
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

public class LongPressNotifiDialog   extends  Dialog  implements  View.OnClickListener{

    private NotificationDialogCallback delCallback;


    public  LongPressNotifiDialog(Context context,String title) {
        super(context, R.style.customDialog);
        init(context, title);
    }

    public void init(Context context,String titlestring) {
        // The layout is inflated without a parent and set as the whole content, so the window
        // itself supplies the bottom gravity, zero padding and full width.
        View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.long_press_notification_dialog_view, null);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Matching the window width to the display width, together with the zero decor padding,
        // makes the sheet span edge to edge.
        lp.width =  display.getWidth();
        getWindow().setAttributes(lp);
        setContentView(view);
        TextView title=(TextView)view.findViewById(R.id.title_tv);
        title.setText(titlestring);
        title.setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.del_view).setOnClickListener(this);
        view.findViewById(R.id.cancel_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.delete_all_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.marked_as_read_view).setOnClickListener(this);
        view.findViewById(com.synoria.buz.R.id.mark_all_as_read_view).setOnClickListener(this);


    }

    /**
     * Looks the id up in the dialog's content, so it must name a view in the inflated layout. An
     * unknown id yields null and the setText call throws.
     */
    public  void  setTextViewText(int id,CharSequence name){
        TextView textView =(TextView)findViewById(id);
        textView.setText(name);
    }



    /**
     * The callback is stored before the dialog is shown, so clicks are reported only after this
     * call. Before it, onClick has no callback and clicks are silently dropped.
     */
    public void showDelDialog(NotificationDialogCallback callback) {
        delCallback = callback;
        this.show();
    }

    /**
     * Every id given must exist in the layout, or the lookup returns null and hiding it throws. An
     * empty argument list does nothing.
     */
    public  void  setGoneView(int... ids){
        for(int id:ids){
            View v=findViewById(id);
            v.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        if (null != delCallback) {
            delCallback.onClickBack(v.getId());
        }

    }

    public interface NotificationDialogCallback {
        void onClickBack(int id);
    }


}
