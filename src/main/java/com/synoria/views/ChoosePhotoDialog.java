/*
 * Shows a full-width dialog anchored to the bottom of the screen with camera, gallery and cancel
 * choices. showDialog stores the listener and then shows the dialog. A camera or gallery click
 * passes that button's view id to the listener, if one is set, and then dismisses, while cancel
 * only dismisses.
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

public class ChoosePhotoDialog extends Dialog implements View.OnClickListener{
	
	private ChosePhoteListener chooseListener;
	
	public ChoosePhotoDialog(Context context) {
		super(context,R.style.customDialog);
		init(context);
	}
	
	private void init(Context context){
		View view=LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.item_popupwindows, null);
		Window win=getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setWindowAnimations(R.style.dialogAnim);
		// The context must be an Activity for this cast; its display width sets the dialog width.
		WindowManager m=((Activity)context).getWindowManager();
		Display d=m.getDefaultDisplay();
		WindowManager.LayoutParams p=getWindow().getAttributes();
		p.width=d.getWidth();
		getWindow().setAttributes(p);
		setContentView(view);
		view.findViewById(com.synoria.buz.R.id.fromCamera).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.fromGallery).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.item_popupwindows_cancel).setOnClickListener(this);
	}
	
	public void showDialog(ChosePhoteListener cListener){
		chooseListener=cListener;
		show();
		
		
	}

	@Override
	public void onClick(View view) {
		// Any other id falls through without dismissing.
		switch(view.getId()){
			case com.synoria.buz.R.id.fromCamera:
				if(chooseListener!=null){
					chooseListener.onClick(view.getId());
				}
				dismiss();
				break;
			case com.synoria.buz.R.id.fromGallery:
				if(chooseListener!=null){
					chooseListener.onClick(view.getId());
				}
				dismiss();
				break;
			case com.synoria.buz.R.id.item_popupwindows_cancel:
				dismiss();
				break;
			default:
				break;
		}
	}
	
	/**
	 * resId receives the view id of the camera or gallery button that was clicked.
	 */
	public interface ChosePhoteListener{
		public void onClick(int resId);
	}

}
