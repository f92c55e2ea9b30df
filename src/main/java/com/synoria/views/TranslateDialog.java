/*
 * Shows a given text in a centered, animated dialog with a scrolling text view, and closes the
 * dialog when the cancel view is tapped. The constructor stores the text before it calls init.
 * init inflates the layout and sets it as the content before initView looks up the title view, so
 * that lookup can find the inflated view.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlanor.R;

public class TranslateDialog   extends Dialog implements View.OnClickListener {
	
	private String text;
	
	public TranslateDialog(Context context,String text){
		super(context,R.style.customDialog);
		this.text = text;
		// The text must be assigned before this call, because initView reads it to fill the title
		// view.
		init(context);
	}
	
	public void init(Context context){
		View v = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.dialog_translate_view, null);
		Window w = this.getWindow();
		w.setGravity(Gravity.CENTER);
		w.getDecorView().setPadding(0, 0, 0, 0);
		w.setWindowAnimations(R.style.dialogAnim);
		// The context must be an Activity, or this cast throws a ClassCastException.
		WindowManager m = ((Activity)context).getWindowManager();
		m.getDefaultDisplay();
	    setContentView(v);
	    initView(v);
	}
	
	private void initView(View v){
		TextView txt = (TextView) findViewById(R.id.title_tv);
		txt.setText(text);
		txt.setMovementMethod(new ScrollingMovementMethod());
		clickListener(v);
	}
	
	private void clickListener(View v){
		v.findViewById(R.id.cancel_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.cancel_view:
			this.dismiss();
			break;
		}
	}

}
