/*
 * Shows a centered confirmation dialog whose text is the sSwitchStorageTip string formatted with
 * the given position, and reports which button was tapped. Only the three-argument constructor
 * stores the context, callback and position and then builds the view; the other two constructors
 * just pass through to Dialog and leave it empty. Both the cancel and confirm buttons go to the
 * one onClick, which forwards the tapped view id to the callback. onClick does not dismiss the
 * dialog, so the caller must do that.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlanor.R;

public class ConfirmChangeStorageDialog extends Dialog implements View.OnClickListener{

	
	/**
	 * Receives the id of the tapped button; implementers compare it with the cancel and confirm
	 * ids.
	 */
	public interface ConfirmDialogCallBack
	{
		public void onClick(int viewId);
	}
	private Context mContext;
	
	private ConfirmDialogCallBack callBack;
	private String position;
	/**
	 * mContext and position must be assigned before initView, because it inflates with the context
	 * and formats the tip with position.
	 */
	public ConfirmChangeStorageDialog(Context context,String position,ConfirmDialogCallBack callBack) {
		super(context, R.style.customDialog);
		mContext = context;
		this.callBack = callBack; 
 		this.position = position;
		initView();
	}

	public ConfirmChangeStorageDialog(Context context, int theme) {
		super(context,theme);
	}

	protected ConfirmChangeStorageDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Inflates the layout and sets up the window: centered, full display width, 50-pixel side
	 * padding, and canceled by a touch outside. It then binds the tip text and both buttons. The
	 * context must be an Activity, since it is cast to reach the WindowManager.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.confirm_change_storage_layout, null);
		Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(50, 0, 50, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager wm = ((Activity) mContext).getWindowManager();
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
		this.setContentView(view);
		TextView text = (TextView)findViewById(com.synoria.buz.R.id.confirm_text);
		// The position string fills the format placeholder of sSwitchStorageTip.
		String content = String.format(mContext.getString(R.string.sSwitchStorageTip), position);
		text.setText(content);
 		this.findViewById(R.id.cancel).setOnClickListener(this);
		this.findViewById(com.synoria.buz.R.id.confirm).setOnClickListener(this);
	 }
	
	/**
	 * Reapplies full-width sizing with wider 100-pixel side padding. Any exception, such as a
	 * non-Activity context failing the cast, is swallowed, so the window keeps whatever was
	 * applied before the failure.
	 */
	public void setWindow(Context ctx)
	{
		try {
			Window window = this.getWindow();
	        window.getDecorView().setPadding(100, 0, 100, 0);
	        window.setWindowAnimations(R.style.dialogAnim);
	        WindowManager wm = ((Activity) ctx).getWindowManager();
	        Display display = wm.getDefaultDisplay();
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	        lp.width = display.getWidth();
	        this.getWindow().setAttributes(lp);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {

		// With no callback, taps do nothing.
		if(callBack != null)
		{
			callBack.onClick(v.getId());
		}
	}
	

}
