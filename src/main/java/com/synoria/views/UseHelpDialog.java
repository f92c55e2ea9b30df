/*
 * Shows a full-screen, non-cancellable help dialog whose ViewFlipper pages advance on either arrow
 * control and which closes on a third control. The constructor builds the dialog, shows it and
 * records the help page as opened, so callers only need to construct it.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.synoria.utils.SettingUtil;
import com.dorlanor.R;

public class UseHelpDialog extends Dialog implements View.OnClickListener{

	private Context mContext;
	private ViewFlipper viewFlipper;
	/**
	 * context must be an Activity, because initView casts it to read the display metrics.
	 */
	public UseHelpDialog(Context context) {
		super(context, R.style.cus_translucent_dialog_style);
		setCancelable(false);
		mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.view_use_help, null);
		viewFlipper = (ViewFlipper) view.findViewById(com.synoria.buz.R.id.view_flipper);
		view.findViewById(com.synoria.buz.R.id.help_down).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.help_up).setOnClickListener(this);
		view.findViewById(com.synoria.buz.R.id.help_click).setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();
        Activity activity =(Activity) context;
        WindowManager wm = activity.getWindowManager();
	    wm.getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    // Sized to the display's pixel width and height as reported by the Activity's window
	    // manager.
	    addContentView(view, new ViewGroup.LayoutParams(width,height));

	    
	    show();
	    
	    // Recorded as soon as the dialog is shown, whether or not the user goes through the pages.
	    SettingUtil.getInstance().setIsOpenHelpPage(true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// help_down and help_up both call showNext, so either one moves forward and wraps to the
		// first page after the last.
		case com.synoria.buz.R.id.help_down:
			viewFlipper.showNext();
			break;
        case com.synoria.buz.R.id.help_up:
        	viewFlipper.showNext();
        	break;
          case com.synoria.buz.R.id.help_click:
        	  dismiss();
        	break;
		default:
			break;
		}
	}
}
