/*
 * Shows a bottom-anchored, full-width dialog with five tappable options and forwards the id of the
 * tapped one to a DialogCallBackInterface. The constructor inflates and lays out the view. The
 * callback is set only through show(DialogCallBackInterface), so after plain show() taps have no
 * effect. The dialog never dismisses itself on a tap.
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

import com.synoria.map.DialogCallBackInterface;
import com.dorlanor.R;

/**
 * 定制被拍照对话框
 */
public class CustomCameraDialog extends Dialog implements View.OnClickListener
{
    
	DialogCallBackInterface callBackInterface;
	private Context mContext;
	/**
	 * init runs before mContext is assigned, which is why it receives the context as a parameter.
	 */
	public CustomCameraDialog(Context context)
	{
		super(context, R.style.customDialog);
		init(context);
		mContext = context;
	}

	private void init(Context context)
	{
		View view = LayoutInflater.from(context).inflate(
				com.synoria.buz.R.layout.map_camera_dialog, null);
		// Window settings are applied before setContentView; the context must be an Activity for
		// the cast in setWindow.
		setWindow(context);
		setContentView(view);
		View more = view.findViewById(com.synoria.buz.R.id.layoutMapphoto);
		View stampImage = view.findViewById(com.synoria.buz.R.id.layoutMaptext);
		// All five views share this dialog as their listener, so the callback tells them apart
		// only by view id.
		View cancle = view.findViewById(com.synoria.buz.R.id.layoutMapAlbum);
		cancle.setOnClickListener(this);
		more.setOnClickListener(this);
		stampImage.setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.layoutSnapshot).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.layoutSnapchat).setOnClickListener(this);
	}
	
	
	 /**
	  * Stores the callback before showing, replacing any earlier one.
	  */
	 public void show(DialogCallBackInterface callBackInterface) 
	 {
		this.callBackInterface = callBackInterface;
		show();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(callBackInterface != null)
			callBackInterface.dialogClickId(id);
		
	}
	/**
	 * Bottom gravity, zero decor padding and full display width make the sheet span edge to edge.
	 */
	public void setWindow(Context ctx)
	{
		Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager wm = ((Activity) ctx).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
	}
	
	
	
}
