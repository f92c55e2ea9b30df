/*
 * Bottom-anchored, full-width dialog with a title, a share row and a cancel row. The constructor
 * sizes the window first and then inflates the content. A click on either row passes its view id
 * to the listener given to setOnDialogClickListener. The context must be an Activity because the
 * window setup casts it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.R;

public class GroupSetDialog extends Dialog implements View.OnClickListener {
	private OnDialogClickListener onDialogClickListener;
	private Context context;
	private TextView title;
	
	public GroupSetDialog(Context context) {
		super(context, R.style.customDialog);
		this.context = context;
		initWindow();
		init();
	}
	
    /**
     * Pins the window to the bottom with no decor padding and sets its width to the display width
     * in pixels.
     */
    public void initWindow(){
    	Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
    }
	
	/**
	 * The rows are looked up through the dialog after setContentView, which is why that call comes
	 * first; before it the lookups find no views.
	 */
	private void init(){
		View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_group_set, null);
		setContentView(view);
		LinearLayout del_view = (LinearLayout) this.findViewById(com.synoria.buz.R.id.share);
		LinearLayout cancel_view= (LinearLayout) this.findViewById(R.id.cancel);
		title = (TextView) this.findViewById(R.id.title);
		del_view.setOnClickListener(this);
		cancel_view.setOnClickListener(this);
	}
	
	/**
	 * Takes a string resource id, whereas the overload below takes literal text; both need init to
	 * have found the title view.
	 */
	public void setTitleText(int resid){
		title.setText(resid);
	}
	
	public void setTitleText(String titleStr){
		title.setText(titleStr);
	}

	@Override
	public void onClick(View v) {
		// There is no null check, so a listener must be set before the user can tap; dismissing is
		// left to the listener.
		onDialogClickListener.onDialogClick(v.getId());
	}

	public interface OnDialogClickListener{
		void onDialogClick(int id);
	}
	
	public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener){
		this.onDialogClickListener = onDialogClickListener;
	}
	
}
