/*
 * Centered dialog offering share targets (map, booking, trip, buz) and a cancel row. Each click
 * passes the tapped view's id to the listener given to setOnDialogClickListener. The constructor
 * sets up the window before inflating the content, and the context must be an Activity.
 */
package com.synoria.chat.views;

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

public class ShareAppDialog extends Dialog implements View.OnClickListener {
	private OnDialogClickListener onDialogClickListener;
	private Context context;
	
	public ShareAppDialog(Context context) {
		super(context, R.style.customDialog);
		this.context = context;
		initWindow();
		init();
	}
	
    /**
     * Unlike the bottom sheets, the window is centered and the decor view gets 50 px of padding on
     * the left and right, so the content sits inset within a window as wide as the display.
     */
    public void initWindow(){
    	Window window = getWindow();
    	window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }
	
	private void init(){
		View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_share_app, null);
		setContentView(view);
		// These lookups run after setContentView, so the views exist; each of the five rows uses
		// this dialog as its click listener.
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.map).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.booking).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.trip).setOnClickListener(this);
		findViewById(com.synoria.buz.R.id.buz).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A listener must be set before any tap; the dialog leaves dismissal to it.
		onDialogClickListener.onDialogClick(v.getId());
	}

	public interface OnDialogClickListener{
		void onDialogClick(int id);
	}
	
	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
		this.onDialogClickListener = onDialogClickListener;
	}
	
}
