/*
 * Shows a bottom-anchored, full-width sheet of chat-background actions and reports which row was
 * tapped. The constructor sizes the window, inflates the layout, and shows the two delete rows
 * only when there is something to delete: the current background path is a file, or the background
 * directory has at least one entry. Each tapped view's id is handed unchanged to the listener set
 * through setOnDialogClickListener.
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
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;

import java.io.File;

public class ChatBackgroundDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDialogClickListener onDialogClickListener;
    private String backpath;

    /**
     * context must be an Activity, because initWindow casts it to reach the window manager.
     */
    public ChatBackgroundDialog(Context context,String backpath) {
        super(context,R.style.customDialog);
        this.context = context;
        this.backpath = backpath;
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
        // Matching the display width, together with the zeroed decor padding, lets the sheet span
        // the screen edge to edge.
        p.width = d.getWidth();
        getWindow().setAttributes(p);
    }

    private void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.editbackground_dialog, null);
        setContentView(view);
        TextView set_tv = (TextView)findViewById(R.id.set_tv);
        LinearLayout set_all = (LinearLayout)findViewById(R.id.set_all);
        LinearLayout delete_ll = (LinearLayout)findViewById(R.id.delete_ll);
        LinearLayout delete_all = (LinearLayout)findViewById(R.id.delete_all);
        LinearLayout cancel_ll = (LinearLayout)findViewById(R.id.cancel_ll);

        set_tv.setOnClickListener(this);
        set_all.setOnClickListener(this);
        delete_ll.setOnClickListener(this);
        delete_all.setOnClickListener(this);
        cancel_ll.setOnClickListener(this);
        String backdirPath = Tools.getChatBackgroundPath(context);
        File backdirFile = new File(backdirPath);
       // Shows the single-delete row when FileUtils.isFile accepts backpath; otherwise the row
       // keeps the visibility set in the layout.
       if (FileUtils.isFile(backpath)){
           delete_ll.setVisibility(View.VISIBLE);
       }
        // The delete-all row appears only for an existing directory with at least one entry, e.g.
        // two saved backgrounds give length 2 and show it.
        if (backdirFile.isDirectory()&&backdirFile.listFiles().length>0){
            delete_all.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // There is no null check here, so a listener must be set before any row is tapped.
        onDialogClickListener.onDialogClick(v.getId());
    }

    public interface OnDialogClickListener{
        void onDialogClick(int id);
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
        this.onDialogClickListener = onDialogClickListener;
    }

}
